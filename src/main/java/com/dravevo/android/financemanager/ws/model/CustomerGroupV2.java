package com.dravevo.android.financemanager.ws.model;

/**
 * Customer group create/edit payload, also the element of UserV2.customerGroupList.
 */
public class CustomerGroupV2 {

	private long id;
	private String name;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

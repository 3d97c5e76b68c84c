/*
 * Holds one customer group as received by sync: id, name and audit fields, with plain accessors.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Customer group row of the sync payload and the local table.
 */
public class SyncCustomerGroupV2 implements Serializable {

	private long id;
	private String name;
	/**
	 * Unlike CustomerGroupV2, this adds createdBy and two Date fields; the Dates are stored and
	 * returned by reference.
	 */
	private String createdBy;
	private Date createdTime;
	private Date lastModifiedTime;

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
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Date getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
}

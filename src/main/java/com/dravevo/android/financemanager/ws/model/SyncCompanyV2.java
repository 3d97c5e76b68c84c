/*
 * Holds the company record delivered by sync, with contact and audit fields but without the two
 * SMS flags that CompanyV2 carries, so those settings cannot be read from this type.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Company of the sync payload, written to the local company table.
 */
public class SyncCompanyV2 implements Serializable {

	/**
	 * As a Serializable class with no declared serialVersionUID, its stream identity follows its
	 * field layout, so changing fields stops older serialized copies from reading back.
	 */
	private long id;
	private String name;
	private String address;
	private String emailId;
	private String mobileNo;
	private String phoneNo;
	/**
	 * Audit fields: the creator as a String and two Dates that are stored and returned by
	 * reference.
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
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

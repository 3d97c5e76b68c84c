/*
 * Holds one customer as received by sync and kept locally: identity, contact, group and audit
 * fields. The group appears twice, as customerGroupId and as customerGroup text, and nothing here
 * keeps the two in step.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Customer row of the sync payload and the local customer table. customerGroup is the group name.
 */
public class SyncCustomerV2 implements Serializable {

	/**
	 * Serializable with no declared serialVersionUID, so changing the fields changes the derived
	 * identifier, and older serialized copies no longer read back.
	 */
	private long id;
	private String name;
	private String aadharNo;
	private String address;
	/**
	 * customerGroup and customerGroupId have separate setters; a writer must set both, or the two
	 * can disagree.
	 */
	private String customerGroup;
	private long customerGroupId;
	/**
	 * customerNo is distinct from id, just as accountNo is distinct from id in SyncAccountV2.
	 */
	private long customerNo;
	/**
	 * Unlike CustomerV2, this type has no referee, alternate contact or remarks fields, so those
	 * values do not arrive through it.
	 */
	private String emailId;
	private String mobileNo;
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
	public String getAadharNo() {
		return aadharNo;
	}
	public void setAadharNo(String aadharNo) {
		this.aadharNo = aadharNo;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCustomerGroup() {
		return customerGroup;
	}
	public void setCustomerGroup(String customerGroup) {
		this.customerGroup = customerGroup;
	}
	public long getCustomerGroupId() {
		return customerGroupId;
	}
	public void setCustomerGroupId(long customerGroupId) {
		this.customerGroupId = customerGroupId;
	}
	public long getCustomerNo() {
		return customerNo;
	}
	public void setCustomerNo(long customerNo) {
		this.customerNo = customerNo;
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

/*
 * Carries the customer fields sent on create or edit: identity, contact details, referee details,
 * remarks and the group id. Each field is a plain getter and setter pair with no checks, so
 * validation must happen before values reach it.
 */
package com.dravevo.android.financemanager.ws.model;

/**
 * Customer create/edit payload. id stays 0 for a new customer.
 */
public class CustomerV2 {

	private long id;
	private String name;
	/**
	 * aadharNo is a String, so leading zeros and any separators are kept exactly as entered.
	 */
	private String aadharNo;
	private String address;
	private String mobileNo;
	/**
	 * alternateContactNo sits beside mobileNo with no rule linking the two; either may be null.
	 */
	private String alternateContactNo;
	private String emailId;
	/**
	 * The three referee fields are independent, and any of them may be null while the others are
	 * set.
	 */
	private String refereeName;
	private String refereeAddress;
	private String refereeContactNo;
	/**
	 * remarks is free text with no length limit imposed here.
	 */
	private String remarks;
	/**
	 * Refers to a customer group by id alone, with no group name; it stays 0 when never set,
	 * because long fields start at 0.
	 */
	private long customerGroupId;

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
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getAlternateContactNo() {
		return alternateContactNo;
	}
	public void setAlternateContactNo(String alternateContactNo) {
		this.alternateContactNo = alternateContactNo;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public String getRefereeName() {
		return refereeName;
	}
	public void setRefereeName(String refereeName) {
		this.refereeName = refereeName;
	}
	public String getRefereeAddress() {
		return refereeAddress;
	}
	public void setRefereeAddress(String refereeAddress) {
		this.refereeAddress = refereeAddress;
	}
	public String getRefereeContactNo() {
		return refereeContactNo;
	}
	public void setRefereeContactNo(String refereeContactNo) {
		this.refereeContactNo = refereeContactNo;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public long getCustomerGroupId() {
		return customerGroupId;
	}
	public void setCustomerGroupId(long customerGroupId) {
		this.customerGroupId = customerGroupId;
	}
}

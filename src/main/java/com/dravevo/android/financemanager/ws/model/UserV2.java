/*
 * Carries one user record as a plain mutable bean with no validation. Until a setter runs, each
 * field holds its Java default: 0 for id and null for the rest.
 */
package com.dravevo.android.financemanager.ws.model;

import java.util.List;

/**
 * User create/edit payload. password is only sent, never shown.
 */
public class UserV2 {

	/**
	 * This is a primitive long, so an unset id reads as 0, not null.
	 */
	private long id;
	private String userName;
	private String password;
	private String name;
	private String mobileNo;
	private String emailId;
	private RoleType roleType;
	private List<CustomerGroupV2> customerGroupList;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public RoleType getRoleType() {
		return roleType;
	}
	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}
	/**
	 * Returns the stored list reference itself, so changes made through it also change this
	 * object.
	 */
	public List<CustomerGroupV2> getCustomerGroupList() {
		return customerGroupList;
	}
	/**
	 * Keeps the caller's list as given, and accepts null.
	 */
	public void setCustomerGroupList(List<CustomerGroupV2> customerGroupList) {
		this.customerGroupList = customerGroupList;
	}
}

/*
 * Holds one user as received by sync and kept locally: login name, user number, role, personal and
 * contact details, and audit fields, through plain getters and setters.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * User row of the sync payload and the local users table.
 */
public class SyncUsersV2 implements Serializable {

	private long id;
	/**
	 * userName and name are two separate strings, and no rule here links them.
	 */
	private String userName;
	/**
	 * userNo is a separate number from id.
	 */
	private long userNo;
	/**
	 * RoleType declares Owner first and Agent second, so ordinal() gives 0 for Owner and 1 for
	 * Agent; reordering that enum would change any value stored or matched by ordinal.
	 */
	private RoleType roleType;
	private String name;
	private String mobileNo;
	private String emailId;
	private String createdBy;
	private Date createdTime;
	private Date lastModifiedTime;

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
	public long getUserNo() {
		return userNo;
	}
	public void setUserNo(long userNo) {
		this.userNo = userNo;
	}
	public RoleType getRoleType() {
		return roleType;
	}
	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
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

/*
 * Carries one login session as a plain mutable bean. Every setter stores its argument unchecked,
 * so null or empty values reach whoever reads them later.
 */
package com.dravevo.android.financemanager.ws.model;

/**
 * Login reply of /auth/login, also kept in the local oauth table. tenantId is a numeric string.
 */
public class UserAuthV2 {

	/**
	 * The tests compare this with String equality, for example "1002".equals(...), so two
	 * spellings of the same number count as different tenants.
	 */
	private String tenantId;
	private String userName;
	private String name;
	private String company;
	/**
	 * The tests send this back as the token query parameter when they call the server directly.
	 */
	private String token;
	private RoleType roleType;
	/**
	 * Reads 0 until a setter runs.
	 */
	private int rolePermissions;

	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public RoleType getRoleType() {
		return roleType;
	}
	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}
	public int getRolePermissions() {
		return rolePermissions;
	}
	public void setRolePermissions(int rolePermissions) {
		this.rolePermissions = rolePermissions;
	}
}

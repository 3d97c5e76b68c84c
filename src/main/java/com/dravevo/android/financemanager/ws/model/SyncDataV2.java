/*
 * Bundles, for users, accounts, customers and customer groups, a list of full objects and a
 * separate List<Long>, plus one company and one sync status, in a mutable Serializable holder.
 * Every field starts null and no setter checks its input, so a missing list and an empty one stay
 * distinct for whoever reads it.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this holder succeeds only if each stored list, its elements, the company
 * and the status are Serializable too.
 */
public class SyncDataV2 implements Serializable{




	/**
	 * Each object list sits beside a List<Long> for the same entity; the class stores the two
	 * independently and never relates them.
	 */
	private  List<SyncUsersV2> usersList;
	private  List<Long> usersDeleteList;
	private  SyncCompanyV2 company;
	
	
	private  List<SyncAccountV2> accountList;
	private  List<Long> accountDeleteList;
	private  List<SyncCustomerV2> customerList;
	private  List<Long> customerDeleteList;
	
	private List<SyncCustomerGroupV2> customerGroupList;
	private List<Long> customerGroupDeleteList;
	private SyncStatusV2 syncStatus;
	

	public SyncCompanyV2 getCompany() {
		return company;
	}
	public void setCompany(SyncCompanyV2 company) {
		this.company = company;
	}
	public List<SyncCustomerGroupV2> getCustomerGroupList() {
		return customerGroupList;
	}
	public void setCustomerGroupList(List<SyncCustomerGroupV2> customerGroupList) {
		this.customerGroupList = customerGroupList;
	}
	public List<Long> getCustomerGroupDeleteList() {
		return customerGroupDeleteList;
	}
	public void setCustomerGroupDeleteList(List<Long> customerGroupDeleteList) {
		this.customerGroupDeleteList = customerGroupDeleteList;
	}
	public SyncStatusV2 getSyncStatus() {
		return syncStatus;
	}
	public void setSyncStatus(SyncStatusV2 syncStatus) {
		this.syncStatus = syncStatus;
	}
	/**
	 * Returns the stored reference, not a copy, so changes made through it show up in this object;
	 * every list getter and setter here behaves the same way.
	 */
	public List<SyncUsersV2> getUsersList() {
		return usersList;
	}
	public void setUsersList(List<SyncUsersV2> usersList) {
		this.usersList = usersList;
	}
	public List<Long> getUsersDeleteList() {
		return usersDeleteList;
	}
	public void setUsersDeleteList(List<Long> usersDeleteList) {
		this.usersDeleteList = usersDeleteList;
	}
	public List<SyncCustomerV2> getCustomerList() {
		return customerList;
	}
	public void setCustomerList(List<SyncCustomerV2> customerList) {
		this.customerList = customerList;
	}
	public List<Long> getCustomerDeleteList() {
		return customerDeleteList;
	}
	public void setCustomerDeleteList(List<Long> customerDeleteList) {
		this.customerDeleteList = customerDeleteList;
	}
	public List<SyncAccountV2> getAccountList() {
		return accountList;
	}
	public void setAccountList(List<SyncAccountV2> accountList) {
		this.accountList = accountList;
	}
	public List<Long> getAccountDeleteList() {
		return accountDeleteList;
	}
	public void setAccountDeleteList(List<Long> accountDeleteList) {
		this.accountDeleteList = accountDeleteList;
	}

}

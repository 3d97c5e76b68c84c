/*
 * Holds one account as exchanged in sync and kept locally, including open and close dates, amounts
 * and audit fields. Serializable lets a whole account be passed in a Bundle or Intent extra.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Account row of the sync payload and the local account table. closeDate is null while open.
 */
public class SyncAccountV2 implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
	 * or retyping a field changes it, and copies serialized before the change no longer read back.
	 */
	private long id;
	/**
	 * accountNo is a separate number from id, so code that looks up accounts must use the right
	 * one.
	 */
	private long accountNo;
	private Date openDate;
	private AccountType accountType;
	private long customerId;
	private int tenure;
	/**
	 * closeDate is the only marker here of whether an account is open; no separate flag duplicates
	 * it.
	 */
	private Date closeDate;
	/**
	 * installmentAmount stays a long, unlike balance and total below.
	 */
	private long installmentAmount;
	/**
	 * balance and total are doubles, while AccountTypeSummary keeps totals as longs, so moving a
	 * value into it needs an explicit cast that drops any fraction, for example 1500.75 becomes
	 * 1500.
	 */
	private double balance;
	private double total;
	private String createdBy;
	private Date createdTime;
	private Date lastModifiedTime;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(long accountNo) {
		this.accountNo = accountNo;
	}
	public Date getOpenDate() {
		return openDate;
	}
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}
	public AccountType getAccountType() {
		return accountType;
	}
	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}
	public long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}
	public int getTenure() {
		return tenure;
	}
	public void setTenure(int tenure) {
		this.tenure = tenure;
	}
	public Date getCloseDate() {
		return closeDate;
	}
	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}
	public long getInstallmentAmount() {
		return installmentAmount;
	}
	public void setInstallmentAmount(long installmentAmount) {
		this.installmentAmount = installmentAmount;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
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

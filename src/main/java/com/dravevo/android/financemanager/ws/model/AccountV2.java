/*
 * Carries the fields sent when an account is created or edited, as plain getter and setter pairs
 * with no checks.
 */
package com.dravevo.android.financemanager.ws.model;

import java.util.Date;

/**
 * Account create/edit payload. id stays 0 for a new account.
 */
public class AccountV2 {

	private long id;
	private long accountNo;
	private AccountType accountType;
	/**
	 * Links to the owning customer by id only; it stays 0 when never set.
	 */
	private long customerId;
	/**
	 * getOpenDate returns the stored Date object itself, so changing the returned Date changes
	 * this payload.
	 */
	private Date openDate;
	/**
	 * tenure is an int whose unit is not fixed by this class.
	 */
	private int tenure;
	/**
	 * A whole-number amount held as a long, like the long amounts in AccountTypeSummary and
	 * TransactionV2.
	 */
	private long installmentAmount;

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
	public Date getOpenDate() {
		return openDate;
	}
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}
	public int getTenure() {
		return tenure;
	}
	public void setTenure(int tenure) {
		this.tenure = tenure;
	}
	public long getInstallmentAmount() {
		return installmentAmount;
	}
	public void setInstallmentAmount(long installmentAmount) {
		this.installmentAmount = installmentAmount;
	}
}

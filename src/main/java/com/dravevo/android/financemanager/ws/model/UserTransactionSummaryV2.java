/*
 * Mutable holder pairing one UserV2 with five long values: deposit, noOfDeposits, withdraw,
 * noOfWithdraws and balance. It computes nothing, and each number stays 0 until set.
 */
package com.dravevo.android.financemanager.ws.model;

public class UserTransactionSummaryV2 {
	
	private UserV2 user;
	private long deposit;
	private long noOfDeposits;
	private long withdraw;
	private long noOfWithdraws;
	/**
	 * Stored as given, not derived from deposit and withdraw here, so keeping it consistent falls
	 * to the caller.
	 */
	private long balance;
	
	public UserV2 getUser() {
		return user;
	}
	public void setUser(UserV2 user) {
		this.user = user;
	}
	public long getDeposit() {
		return deposit;
	}
	public void setDeposit(long deposit) {
		this.deposit = deposit;
	}
	public long getNoOfDeposits() {
		return noOfDeposits;
	}
	public void setNoOfDeposits(long noOfDeposits) {
		this.noOfDeposits = noOfDeposits;
	}
	public long getWithdraw() {
		return withdraw;
	}
	public void setWithdraw(long withdraw) {
		this.withdraw = withdraw;
	}
	public long getNoOfWithdraws() {
		return noOfWithdraws;
	}
	public void setNoOfWithdraws(long noOfWithdraws) {
		this.noOfWithdraws = noOfWithdraws;
	}
	public long getBalance() {
		return balance;
	}
	public void setBalance(long balance) {
		this.balance = balance;
	}

}

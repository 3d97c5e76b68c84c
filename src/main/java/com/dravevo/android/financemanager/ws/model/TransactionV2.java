/*
 * Holds one transaction on an account: its number, type, amount, resulting balance, payment
 * details, purpose, dates, creator and deletion record. Deletion is a flag plus who, when and why,
 * so a deleted transaction keeps all its other fields. Serializable lets a whole transaction be
 * passed through a Bundle or Intent.
 */
package com.dravevo.android.financemanager.ws.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One account transaction. createdBy is shown in lists, createdUser on printed receipts.
 */
public class TransactionV2 implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape; any field change
	 * breaks reading copies serialized before it.
	 */
	private long id;
	/**
	 * Links to the account by id only.
	 */
	private long accountId;
	private long transactionNo;
	private TransactionType transactionType;
	/**
	 * amount and balance are whole-number longs, unlike the double balance and total in
	 * SyncAccountV2.
	 */
	private long amount;
	/**
	 * balance is stored as given; nothing here recomputes it from amount.
	 */
	private long balance;
	private String particulars;
	/**
	 * paymentMode, referenceDate, referenceNo and bankName are set independently; nothing here
	 * requires the reference fields for any mode.
	 */
	private Mode paymentMode;
	private Date referenceDate;
	private String referenceNo;
	private String bankName;
	private Towards towards;
	/**
	 * transactionDate and createdTime are separate Dates with nothing tying them together; both
	 * are stored and returned by reference.
	 */
	private Date transactionDate;
	/**
	 * createdBy and createdUser are two independent strings, each with its own setter, so each
	 * must be filled separately.
	 */
	private String createdBy;
	private String createdUser;
	private Date createdTime;
	/**
	 * deleted defaults to false; deletedUser, deletedTime and reasonForDeletion are set
	 * independently, and nothing here checks that they agree with the flag.
	 */
	private boolean deleted;
	private String deletedUser;
	private Date deletedTime;
	private String reasonForDeletion;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAccountId() {
		return accountId;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}
	public long getTransactionNo() {
		return transactionNo;
	}
	public void setTransactionNo(long transactionNo) {
		this.transactionNo = transactionNo;
	}
	public TransactionType getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
	public long getBalance() {
		return balance;
	}
	public void setBalance(long balance) {
		this.balance = balance;
	}
	public String getParticulars() {
		return particulars;
	}
	public void setParticulars(String particulars) {
		this.particulars = particulars;
	}
	public Mode getPaymentMode() {
		return paymentMode;
	}
	public void setPaymentMode(Mode paymentMode) {
		this.paymentMode = paymentMode;
	}
	public Date getReferenceDate() {
		return referenceDate;
	}
	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}
	public String getReferenceNo() {
		return referenceNo;
	}
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public Towards getTowards() {
		return towards;
	}
	public void setTowards(Towards towards) {
		this.towards = towards;
	}
	public Date getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreatedUser() {
		return createdUser;
	}
	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
	public Date getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public String getDeletedUser() {
		return deletedUser;
	}
	public void setDeletedUser(String deletedUser) {
		this.deletedUser = deletedUser;
	}
	public Date getDeletedTime() {
		return deletedTime;
	}
	public void setDeletedTime(Date deletedTime) {
		this.deletedTime = deletedTime;
	}
	public String getReasonForDeletion() {
		return reasonForDeletion;
	}
	public void setReasonForDeletion(String reasonForDeletion) {
		this.reasonForDeletion = reasonForDeletion;
	}
}

/*
 * Holds one account type with its total, balance and paid amounts as whole-number longs, through
 * plain getters and setters.
 */
package com.dravevo.android.financemanager.db.model;

import com.dravevo.android.financemanager.ws.model.AccountType;

/**
 * Totals of one account type in whole numbers; paid is total minus balance.
 */
public class AccountTypeSummary {

    private AccountType accountType;
    private long total;
    private long balance;
    /**
     * paid has its own setter; nothing here recomputes it from total and balance, so a writer must
     * set all three consistently.
     */
    private long paid;

    public AccountType getAccountType() {
        return accountType;
    }
    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
    public long getTotal() {
        return total;
    }
    public void setTotal(long total) {
        this.total = total;
    }
    public long getBalance() {
        return balance;
    }
    public void setBalance(long balance) {
        this.balance = balance;
    }
    public long getPaid() {
        return paid;
    }
    public void setPaid(long paid) {
        this.paid = paid;
    }
}

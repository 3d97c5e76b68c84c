/*
 * Serializable holder for the account list filter choices, filled in by
 * AccountFilterDialogFragment and stored through SharedPreferenceHelper. The field defaults
 * describe an unfiltered list, and the dialog's reset relies on them.
 */
package com.dravevo.android.financemanager.account;

import java.io.Serializable;

public class AccountFilterOptions implements Serializable {

    /**
     * Either "All" or the name of an AccountType constant, as offered by the dialog's spinner.
     */
    private String accountType = "All";

    private DueOption dueOption = DueOption.All;

    /**
     * 0 is what the dialog stores when its "All" group entry is chosen.
     */
    private long groupId = 0;

    private boolean applyBalanceFilter = false;

    private long balance = 0;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public DueOption getDueOption() {
        return dueOption;
    }

    public void setDueOption(DueOption dueOption) {
        this.dueOption = dueOption;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public boolean isApplyBalanceFilter() {
        return applyBalanceFilter;
    }

    public void setApplyBalanceFilter(boolean applyBalanceFilter) {
        this.applyBalanceFilter = applyBalanceFilter;
    }
}

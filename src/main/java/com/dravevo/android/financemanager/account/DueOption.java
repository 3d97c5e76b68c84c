/*
 * Choices for filtering accounts by due status: every account, due ones, or overdue.
 */
package com.dravevo.android.financemanager.account;

public enum DueOption {
    All,
    Due,
    Overdue
}

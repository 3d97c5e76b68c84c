/*
 * Two constants, Loan then Pigmy; their order fixes ordinal() values.
 */
package com.dravevo.android.financemanager.ws.model;

public enum AccountType {
    Loan, Pigmy
}

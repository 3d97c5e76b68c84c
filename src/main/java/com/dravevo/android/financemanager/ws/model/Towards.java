/*
 * Seven constants; declaration order sets each constant's ordinal() value.
 */
package com.dravevo.android.financemanager.ws.model;

public enum Towards {
	LoanPayment, Principle,Interest, Penalty, Others, Deposit, Withdraw
}

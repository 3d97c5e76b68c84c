/*
 * Two constants, Dr then Cr; Dr has ordinal 0, Cr 1.
 */
package com.dravevo.android.financemanager.ws.model;

public enum TransactionType {
    Dr, Cr;
}

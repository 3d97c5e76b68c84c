/*
 * Six constants in fixed order; reordering them changes each ordinal() value.
 */
package com.dravevo.android.financemanager.ws.model;

public enum Mode {
    Cash,Cheque,NEFT,IMPS,UPI,Other
}

/*
 * Sort orders offered for the account list, ascending or descending.
 */
package com.dravevo.android.financemanager.account;

public enum AccountSort {
    CustomerNo_Asc,
    CustomerNo_Desc,

    Name_Asc,
    Name_Desc,

    AccountNo_Asc,
    AccountNo_Desc,

    Balance_Asc,
    Balance_Desc,
}

/*
 * Sort orders for the customer list: customer number or name, each ascending or descending.
 */
package com.dravevo.android.financemanager.customer;

public enum CustomerSort {
    CustomerNo_Asc,
    CustomerNo_Desc,
    Name_Asc,
    Name_Desc
}

/*
 * The ordinal of each constant is its bit position in PermissionHelper, so reordering or inserting
 * constants changes every stored permission value.
 */
package com.dravevo.android.financemanager.util;

public enum Permissions {
    Dummy,
    Customer_Create,
    Customer_Update,
    Customer_Delete,
    Account_Create,
    Account_Update,
    Account_Delete,
    Transaction_Delete,
    Transaction_IssueLoan,
    Transaction_WithdrawPigmy,
    Customer_Group,

    Users,
    Company,


}

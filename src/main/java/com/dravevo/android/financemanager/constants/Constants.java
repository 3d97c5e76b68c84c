/*
 * Holds the shared-preference file names and the keys stored in them for printer, account and
 * customer settings, plus an offline message and a logging switch.
 */
package com.dravevo.android.financemanager.constants;

public class Constants
{
    /**
     * All fields here are public static but not final, so any code can reassign them at runtime.
     */
    public static String SHARED_PREF_PRINTER_SETTINGS = "PrinterSettings.pref";
    public static String CASH_DEVICE = "CASH_DEVICE";
    public static String PRINTER_TYPE = "PRINTER_TYPE";
    
    public static String SHARED_PREF_ACCOUNT_SETTINGS = "AccountSettings.pref";
    public static String ACC_FILTER_ACCOUNT_TYPE = "ACC_FILTER_ACCOUNT_TYPE";
    public static String ACC_FILTER_DUE_OPTION = "ACC_FILTER_DUE_OPTION";
    public static String ACC_FILTER_CUSTOMER_GROUP = "ACC_FILTER_CUSTOMER_GROUP";
    public static String ACC_FILTER_APPLY_BALANCE_FILTER = "ACC_FILTER_APPLY_BALANCE_FILTER";
    public static String ACC_FILTER_BALANCE = "ACC_FILTER_BALANCE";
    public static String ACC_SORT = "ACC_SORT";
    
    public static String SHARED_PREF_CUSTOMER_SETTINGS = "CustomerSettings.pref";
    public static String CUSTOMER_FILTER_CUSTOMER_GROUP = "CUSTOMER_FILTER_CUSTOMER_GROUP";
    public static String CUSTOMER_SORT = "CUSTOMER_SORT";
    
    public static String NO_NETWORK_MSG = "You are offline";
    
    /**
     * Being non-final, this switch can be turned off at runtime as well as here.
     */
    public static boolean LOGGING = true;
}

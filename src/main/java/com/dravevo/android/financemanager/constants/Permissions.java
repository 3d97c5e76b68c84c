/*
 * Permission strings are built as "<area>:<action>", e.g. COMPANY_UPDATE is "Company:update". All
 * are compile-time constants, so callers get the values inlined when compiled. Areas group a base
 * name with view, create, update and delete actions, plus a few extras such as reset password,
 * settings and cancel.
 */
package com.dravevo.android.financemanager.constants;

public class Permissions
{
    public static final String SMS = "SMS";
    /**
     * SMS_CUSTOM becomes "SMS:custom SMS"; the action part may contain spaces.
     */
    public static final String SMS_CUSTOM = SMS + ":custom SMS";
    public static final String SMS_SAVE_SETTINGS = SMS + ":save settings";
    
    public static final String COMPANY = "Company";
    public static final String COMPANY_VIEW = COMPANY + ":view";
    public static final String COMPANY_UPDATE = COMPANY + ":update";
    
    /**
     * Device permissions use the "Company" area, so DEVICE_VIEW and COMPANY_VIEW are the same
     * string "Company:view", as are DEVICE_UPDATE and COMPANY_UPDATE.
     */
    public static final String DEVICE = "Company";
    public static final String DEVICE_VIEW = DEVICE + ":view";
    public static final String DEVICE_CREATE = DEVICE + ":create";
    public static final String DEVICE_UPDATE = DEVICE + ":update";
    public static final String DEVICE_DELETE = DEVICE + ":delete";
    
    /**
     * Employee permissions use the area "User", e.g. EMPLOYEE_RESET_PASSWORD is "User:reset
     * password".
     */
    public static final String EMPLOYEE = "User";
    public static final String EMPLOYEE_VIEW = EMPLOYEE + ":view";
    public static final String EMPLOYEE_CREATE = EMPLOYEE + ":create";
    public static final String EMPLOYEE_UPDATE = EMPLOYEE + ":update";
    public static final String EMPLOYEE_DELETE = EMPLOYEE + ":delete";
    public static final String EMPLOYEE_RESET_PASSWORD = EMPLOYEE + ":reset password";
    public static final String EMPLOYEE_SETTING = EMPLOYEE + ":settings";
    
    public static final String ROLE = "Role";
    public static final String ROLE_VIEW = ROLE + ":view";
    public static final String ROLE_CREATE = ROLE + ":create";
    public static final String ROLE_UPDATE = ROLE + ":update";
    public static final String ROLE_DELETE = ROLE + ":delete";
    
    /**
     * The customer area string is "OldCustomer", so CUSTOMER_VIEW is "OldCustomer:view".
     */
    public static final String CUSTOMER = "OldCustomer";
    public static final String CUSTOMER_VIEW = CUSTOMER + ":view";
    public static final String CUSTOMER_CREATE = CUSTOMER + ":create";
    public static final String CUSTOMER_UPDATE = CUSTOMER + ":update";
    public static final String CUSTOMER_DELETE = CUSTOMER + ":delete";
    
    /**
     * Receipt defines create, update, delete and cancel but no view string.
     */
    public static final String RECEIPT = "Receipt";
    public static final String RECEIPT_CREATE = RECEIPT + ":create";
    public static final String RECEIPT_UPDATE = RECEIPT + ":update";
    public static final String RECEIPT_DELETE = RECEIPT + ":delete";
    public static final String RECEIPT_CANCEL = RECEIPT + ":cancel";
    
    public static final String BILL = "Bill";
    public static final String BILL_VIEW = BILL + ":view";
    public static final String BILL_CREATE = BILL + ":create";
    public static final String BILL_UPDATE = BILL + ":update";
    public static final String BILL_DELETE = BILL + ":delete";
    
    /**
     * The area itself contains a space, giving values such as "Bill Collector:view".
     */
    public static final String BILL_COLLECTOR = "Bill Collector";
    public static final String BILL_COLLECTOR_VIEW = BILL_COLLECTOR + ":view";
    public static final String BILL_COLLECTOR_CREATE = BILL_COLLECTOR + ":create";
    public static final String BILL_COLLECTOR_UPDATE = BILL_COLLECTOR + ":update";
    public static final String BILL_COLLECTOR_DELETE = BILL_COLLECTOR + ":delete";
    
    public static final String REPORTS = "Reports";
    public static final String REPORTS_VIEW = REPORTS + ":view";
    
    public static final String PLACES = "Places";
    public static final String PLACES_VIEW = PLACES + ":view";
    public static final String PLACES_CREATE = PLACES + ":create";
    public static final String PLACES_UPDATE = PLACES + ":update";
    public static final String PLACES_DELETE = PLACES + ":delete";
    
    public static final String CHANNEL = "Channel";
    public static final String CHANNEL_VIEW = CHANNEL + ":view";
    public static final String CHANNEL_CREATE = CHANNEL + ":create";
    public static final String CHANNEL_UPDATE = CHANNEL + ":update";
    public static final String CHANNEL_DELETE = CHANNEL + ":delete";
    
    public static final String PACKAGE = "Package";
    public static final String PACKAGE_VIEW = PACKAGE + ":view";
    public static final String PACKAGE_CREATE = PACKAGE + ":create";
    public static final String PACKAGE_UPDATE = PACKAGE + ":update";
    public static final String PACKAGE_DELETE = PACKAGE + ":delete";
    
    /**
     * "SMSBill" is its own area, separate from "SMS", so SMSBILL_CREATE is "SMSBill:create".
     */
    public static final String SMSBILL = "SMSBill";
    public static final String SMSBILL_CREATE = SMSBILL + ":create";
    public static final String SMSBILL_UPDATE = SMSBILL + ":update";
    public static final String SMSBILL_DELETE = SMSBILL + ":delete";
}

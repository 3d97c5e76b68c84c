/*
 * Date ranges the summary screen can filter its report by.
 */
package com.dravevo.android.financemanager.summary;

public enum ReportDateFilter {
    Today,
    Yesterday,
    This_Week,
    This_Month,
    Custom
}

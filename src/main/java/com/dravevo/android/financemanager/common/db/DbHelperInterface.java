/*
 * Database name and schema version for the SQLite store, plus space-prefixed type and collation
 * fragments that join into column definitions.
 */
package com.dravevo.android.financemanager.common.db;

public interface DbHelperInterface {
	 // Database Version
    public static final int DATABASE_VERSION = 1;
 
    // Database Name
    public static final String DATABASE_NAME = "finance_manager.db";
    
    public static final String COMMA_SEP = ",";
    public static final String TEXT_TYPE = " TEXT";
    public static final String INT_TYPE = " INTEGER";
    public static final String REAL_TYPE = " REAL";
    public static final String CASE_INSENSITIVE = " COLLATE NOCASE";
}

package com.dravevo.android.financemanager.common.db;

/**
 * Column names for bookkeeping fields shared by tables; the two time columns hold milliseconds.
 */
public interface AbstractBaseColumns {

	 /**
	    * Internal field: tenant name.
	*/
	 public static final String _TENANT_NAME = "_tenant_name";

	 /**
	    * Internal field: created by.
	    */
	 public static final String _CREATED_BY = "_createdBy";

	 /**
	    * Internal field: Created time of the record in milliseconds.
	    */
	 public static final String _CREATED_TIME = "_createdTime";

	 /**
	    * Internal field: Last modified time of the record in milliseconds.
	    */
	 public static final String _LAST_MODIFIED_TIME = "_lastModifiedTime";

 }

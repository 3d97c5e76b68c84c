/*
 * Names the tables and columns that DbHelper and SyncStatusHelper build their SQL from, with one
 * nested class per table. Each class adds its own TABLE_NAME and COL_ constants to the _ID and
 * _COUNT names it gets from BaseColumns, while the create statements write _id and _tenant_name as
 * literal text. Because these strings go straight into the schema, changing one only takes effect
 * on existing installs after DATABASE_VERSION is raised and onUpgrade rebuilds the tables.
 */
package com.dravevo.android.financemanager.db;

import android.provider.BaseColumns;

import com.dravevo.android.financemanager.common.db.AbstractBaseColumns;

/**
 * The <code>TableContract</code> basically represents the table structure
 */
public final class TableContract {

    public static abstract class Users implements BaseColumns, AbstractBaseColumns {
        public static final String TABLE_NAME = "users";

        public static final String COL_USER_NAME = "user_name";
        public static final String COL_USER_NO = "user_no";
        public static final String COL_NAME = "name";
        public static final String COL_EMAIL_ID = "email_id";
        public static final String COL_MOBILE_NO = "mobile_no";
        public static final String COL_ROLE_TYPE = "role_type";
    }

    public static abstract class Company implements BaseColumns, AbstractBaseColumns {
        public static final String TABLE_NAME = "company";

        public static final String COL_NAME = "name";
        public static final String COL_ADDRESS = "address";
        /**
         * Company column names are in camel case, unlike the underscore names of the users and
         * customer tables that hold the same kinds of data.
         */
        public static final String COL_EMAIL_ID = "emailId";
        public static final String COL_MOBILE_NO = "mobileNo";
        public static final String COL_PHONE_NO = "phoneNo";
    }

    public static abstract class CustomerGroup implements BaseColumns, AbstractBaseColumns {
        /**
         * The customer group table is named mso, so SQL has to go through this constant rather
         * than the class name.
         */
        public static final String TABLE_NAME = "mso";

        public static final String COL_NAME = "name";
    }

    public static abstract class Customer implements BaseColumns, AbstractBaseColumns {
        public static final String TABLE_NAME = "customer";

        public static final String COL_AADHAR_NO = "aadhar_no";
        public static final String COL_ADDRESS = "address";
        public static final String COL_CUSTOMER_GROUP = "customer_group";
        public static final String COL_CUSTOMER_GROUP_ID = "customer_group_id";
        public static final String COL_CUSTOMER_NO = "customer_no";
        public static final String COL_EMAIL_ID = "email_id";
        public static final String COL_MOBILE_NO = "mobile_no";
        public static final String COL_NAME = "name";
    }

    public static abstract class Account implements BaseColumns, AbstractBaseColumns {
        public static final String TABLE_NAME = "account";

        public static final String COL_ACCOUNT_NO = "account_no";
        public static final String COL_OPEN_DATE = "open_date";
        public static final String COL_ACCOUNT_TYPE = "account_type";
        public static final String COL_CUSTOMER_ID = "customer_id";
        public static final String COL_TENURE = "tenure";
        public static final String COL_CLOSE_DATE = "close_date";
        public static final String COL_INSTALLMENT_AMOUNT = "installment_amount";
        public static final String COL_BALANCE = "balance";
        public static final String COL_TOTAL = "total";
    }

    public static abstract class OAuth implements BaseColumns, AbstractBaseColumns {
        public static final String TABLE_NAME = "oauth";

        /**
         * Holds the text TRUE or FALSE, written by DbHelper.saveOAuth and setDefaultUser and
         * matched exactly by getDefaultOAuth.
         */
        public static final String COL_DEFAULT_USER = "default_user";
        /**
         * Uses the same text as Users.COL_USER_NAME, but the users table compares it with NOCASE
         * and the oauth table does not.
         */
        public static final String COL_USER_NAME = "user_name";
        public static final String COL_NAME = "name";
        public static final String COL_COMPANY = "company";
        public static final String COL_TOKEN = "token";
        public static final String COL_ROLE_TYPE = "role_type";
        public static final String COL_ROLE_PERMISSIONS = "role_permissions";

    }

    public static abstract class SyncStatus implements BaseColumns, AbstractBaseColumns {
        public static final String TABLE_NAME = "sync_status";

        /**
         * Apart from the tenant column, this is the only column of sync_status, and unlike most
         * other columns it is named in camel case.
         */
        public static final String COL_LAST_SYNC_TIME = "lastSyncTime";
    }
}

/*
 * Defines the SQLite schema for the app's per-tenant tables and reads and writes the stored logins
 * in the oauth table. The framework calls onCreate on a new database and onUpgrade or onDowngrade
 * when the version differs, and both of those drop every table and rebuild it empty. Each public
 * method that touches the oauth table opens its own database handle and closes it in a finally
 * block, so a method that first looks up a row finishes that lookup before it opens the handle it
 * writes with. Rows in different tables are tied together only by the _tenant_name text, which
 * deleteOAuth and clearSyncData use to remove one tenant's data from every table.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravevo.android.financemanager.common.db.DbHelperInterface;
import com.dravevo.android.financemanager.db.TableContract.Account;
import com.dravevo.android.financemanager.db.TableContract.Company;
import com.dravevo.android.financemanager.db.TableContract.Customer;
import com.dravevo.android.financemanager.db.TableContract.CustomerGroup;
import com.dravevo.android.financemanager.db.TableContract.OAuth;
import com.dravevo.android.financemanager.db.TableContract.SyncStatus;
import com.dravevo.android.financemanager.db.TableContract.Users;
import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>DbHelper</code> is used to handle the creation of tables and
 * querying to the required tables/views.
 * <p/>
 * OAuth related methods are directly handled in this class.
 */
public class DbHelper extends SQLiteOpenHelper implements DbHelperInterface {

    /**
     * SQL statements to create tables/views
     */
    public static final String SQL_CREATE_OAUTH = "CREATE TABLE " + OAuth.TABLE_NAME + " ("
            + "_tenant_name TEXT,"
            + OAuth.COL_USER_NAME + " TEXT,"
            + OAuth.COL_NAME + " TEXT,"
            + OAuth.COL_COMPANY + " TEXT,"
            + OAuth.COL_TOKEN + " TEXT,"
            + OAuth.COL_ROLE_TYPE + " TEXT,"
            + OAuth.COL_ROLE_PERMISSIONS + " INTEGER,"
            + OAuth.COL_DEFAULT_USER + " TEXT"
            + " )";

    /**
     * Users, company, customer group, customer and account all begin with the same five columns:
     * an integer _id primary key, the tenant text and three audit columns. COLLATE NOCASE on the
     * name columns makes = comparisons and ORDER BY on them ignore ASCII letter case.
     */
    public static final String SQL_CREATE_USERS = "CREATE TABLE " + Users.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY,"
            + "_tenant_name TEXT,"
            + "_createdBy TEXT,"
            + "_createdTime INTEGER,"
            + "_lastModifiedTime INTEGER,"
            + Users.COL_USER_NAME + " TEXT COLLATE NOCASE,"
            + Users.COL_USER_NO + " INTEGER,"
            + Users.COL_NAME + " TEXT COLLATE NOCASE,"
            + Users.COL_EMAIL_ID + " TEXT,"
            + Users.COL_MOBILE_NO + " TEXT,"
            + Users.COL_ROLE_TYPE + " TEXT"
            + " )";

    public static final String SQL_CREATE_COMPANY = "CREATE TABLE " + Company.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY,"
            + "_tenant_name TEXT,"
            + "_createdBy TEXT,"
            + "_createdTime INTEGER,"
            + "_lastModifiedTime INTEGER,"
            + Company.COL_NAME + " TEXT COLLATE NOCASE,"
            + Company.COL_ADDRESS + " TEXT,"
            + Company.COL_EMAIL_ID + " TEXT,"
            + Company.COL_MOBILE_NO + " TEXT,"
            + Company.COL_PHONE_NO + " TEXT"
            + " )";

    public static final String SQL_CREATE_CUSTOMER_GROUP = "CREATE TABLE " + CustomerGroup.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY,"
            + "_tenant_name TEXT,"
            + "_createdBy TEXT,"
            + "_createdTime INTEGER,"
            + "_lastModifiedTime INTEGER,"
            + CustomerGroup.COL_NAME + " TEXT COLLATE NOCASE"
            + " )";

    /**
     * The group is stored twice, as name text and as an integer id, and there is no foreign key
     * between this table and the group table.
     */
    public static final String SQL_CREATE_CUSTOMER = "CREATE TABLE " + Customer.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY,"
            + "_tenant_name TEXT,"
            + "_createdBy TEXT,"
            + "_createdTime INTEGER,"
            + "_lastModifiedTime INTEGER,"
            + Customer.COL_AADHAR_NO + " TEXT COLLATE NOCASE,"
            + Customer.COL_ADDRESS + " TEXT COLLATE NOCASE,"
            + Customer.COL_CUSTOMER_GROUP + " TEXT COLLATE NOCASE,"
            + Customer.COL_CUSTOMER_GROUP_ID + " INTEGER,"
            + Customer.COL_CUSTOMER_NO + " INTEGER,"
            + Customer.COL_EMAIL_ID + " TEXT COLLATE NOCASE,"
            + Customer.COL_MOBILE_NO + " TEXT,"
            + Customer.COL_NAME + " TEXT COLLATE NOCASE"
            + " )";

    /**
     * Balance and total are REAL, while the installment amount and the date columns are INTEGER.
     * customer_id has no foreign key, so deleting a customer row leaves its account rows in place.
     */
    public static final String SQL_CREATE_ACCOUNT = "CREATE TABLE " + Account.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY,"
            + "_tenant_name TEXT,"
            + "_createdBy TEXT,"
            + "_createdTime INTEGER,"
            + "_lastModifiedTime INTEGER,"
            + Account.COL_ACCOUNT_NO + " INTEGER,"
            + Account.COL_OPEN_DATE + " INTEGER,"
            + Account.COL_ACCOUNT_TYPE + " TEXT,"
            + Account.COL_CUSTOMER_ID + " INTEGER,"
            + Account.COL_TENURE + " INTEGER,"
            + Account.COL_CLOSE_DATE + " INTEGER,"
            + Account.COL_INSTALLMENT_AMOUNT + " INTEGER,"
            + Account.COL_BALANCE + " REAL,"
            + Account.COL_TOTAL + " REAL"
            + " )";


    /**
     * Has no _id column. It holds at most one row per tenant as long as
     * SyncStatusHelper.updateSyncStatus is its only writer, because that method updates an
     * existing row instead of inserting a second one. The time is declared REAL and read back with
     * getLong.
     */
    public static final String SQL_CREATE_SYNC_STATUS = "CREATE TABLE " + SyncStatus.TABLE_NAME + " ("
            + "_tenant_name TEXT,"
            + SyncStatus.COL_LAST_SYNC_TIME + " REAL"
            + " )";

    /**
     * SQL statements to delete tables
     */
    public static final String SQL_DROP_TABLE_OAUTH = "DROP TABLE IF EXISTS " + OAuth.TABLE_NAME;
    /**
     * IF EXISTS lets these statements run on a database where a table was never created, so
     * onUpgrade does not stop with an error partway through the drops.
     */
    public static final String SQL_DROP_TABLE_USERS = "DROP TABLE IF EXISTS " + Users.TABLE_NAME;
    public static final String SQL_DROP_TABLE_COMPANY = "DROP TABLE IF EXISTS " + Company.TABLE_NAME;

    public static final String SQL_DROP_TABLE_CUSTOMER_GROUP = "DROP TABLE IF EXISTS " + CustomerGroup.TABLE_NAME;
    public static final String SQL_DROP_TABLE_CUSTOMER = "DROP TABLE IF EXISTS " + Customer.TABLE_NAME;
    public static final String SQL_DROP_TABLE_ACCOUNT = "DROP TABLE IF EXISTS " + Account.TABLE_NAME;

    public static final String SQL_DROP_TABLE_SYNC_STATUS = "DROP TABLE IF EXISTS " + SyncStatus.TABLE_NAME;


    /**
     * DATABASE_NAME and DATABASE_VERSION are not declared in this class and come from a supertype.
     * Raising the version makes the next open call onUpgrade, which wipes all local data.
     */
    public DbHelper(Context context) {
        // context, db name, cursorFactory, version
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates all seven tables with no rows. SQLiteOpenHelper runs onCreate inside a
        // transaction, so a failing statement leaves no partial schema behind.
        db.execSQL(SQL_CREATE_OAUTH);
        db.execSQL(SQL_CREATE_USERS);
        db.execSQL(SQL_CREATE_COMPANY);
        db.execSQL(SQL_CREATE_CUSTOMER_GROUP);
        db.execSQL(SQL_CREATE_CUSTOMER);
        db.execSQL(SQL_CREATE_ACCOUNT);

        //other tables
        db.execSQL(SQL_CREATE_SYNC_STATUS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table, including logins and sync status, and then rebuilds an empty schema.
        // Any version change therefore signs out all users and, because no sync row is left, makes
        // the next sync start from last sync time 0.
        db.execSQL(SQL_DROP_TABLE_OAUTH);
        db.execSQL(SQL_DROP_TABLE_USERS);
        db.execSQL(SQL_DROP_TABLE_COMPANY);
        db.execSQL(SQL_DROP_TABLE_CUSTOMER_GROUP);
        db.execSQL(SQL_DROP_TABLE_CUSTOMER);
        db.execSQL(SQL_DROP_TABLE_ACCOUNT);

        //other tables
        db.execSQL(SQL_DROP_TABLE_SYNC_STATUS);

        //now recreate
        onCreate(db);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A downgrade is treated exactly like an upgrade. Moving to a lower version also wipes all
        // tables, instead of throwing as the framework does by default.
        onUpgrade(database, oldVersion, newVersion);
    }

    //***************************************************************************

    public void saveOAuth(UserAuthV2 oAuth) {
        // The existing row is looked up before the writable handle is opened, because getOAuth
        // closes the database it used in its own finally block.
        UserAuthV2 originalOAuth = getOAuth(oAuth.getTenantId(), oAuth.getUserName());
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("_tenant_name", oAuth.getTenantId());
            cv.put(OAuth.COL_NAME, oAuth.getName());
            cv.put(OAuth.COL_COMPANY, oAuth.getCompany());
            cv.put(OAuth.COL_TOKEN, oAuth.getToken());
            // The role type must not be null. It is stored by its enum constant name so that fill
            // can turn it back into a RoleType with RoleType.valueOf.
            cv.put(OAuth.COL_ROLE_TYPE, oAuth.getRoleType().name());
            cv.put(OAuth.COL_ROLE_PERMISSIONS, oAuth.getRolePermissions());
            cv.put(OAuth.COL_USER_NAME, oAuth.getUserName());

            // On update cv has no default_user, so the existing flag is left as it is; only a
            // newly inserted row is made the default, after the flag is cleared on every other row.
            if (originalOAuth != null) { //update
                //whereclause
                String selection = "_tenant_name = ? AND " + OAuth.COL_USER_NAME + " = ?";
                // The "" + prefix turns the tenant id into text. A null id becomes the string
                // "null" rather than a null bind argument, which Android rejects.
                String[] selectionArgs = {"" + oAuth.getTenantId(), oAuth.getUserName()};

                // update returns the number of rows it changed. A result of 0 is only logged and
                // is not reported to the caller.
                long status = db.update(OAuth.TABLE_NAME, cv, selection, selectionArgs);
                if (status <= 0) {
                    Log.d("SYNC", "Failed to update oAuth; status: " + status);
                }
            } else { //insert
                // Clearing the flag on every row before the insert keeps at most one row marked
                // TRUE. For example, saving login A and then login B leaves A as FALSE and B as
                // TRUE.
                ContentValues notDefault = new ContentValues();
                notDefault.put(OAuth.COL_DEFAULT_USER, "FALSE");
                db.update(OAuth.TABLE_NAME, notDefault, null, null);
                cv.put(OAuth.COL_DEFAULT_USER, "TRUE");
                // insert returns the new rowid, or -1 when it fails. A failure is only logged and
                // the method still returns normally.
                long status = db.insert(OAuth.TABLE_NAME, null, cv);
                if (status <= 0) {
                    Log.d("SYNC", "Failed to insert oAuth; status: " + status);
                }
            }

        } finally {
            closeDB(db);
        }

    }

    /**
     * Marks one login as the default in two steps: it sets every row to FALSE, then sets only the
     * row matching the tenant id and user name to TRUE. If no row matches that pair, every row
     * ends up FALSE and getDefaultOAuth then returns null.
     */
    public void setDefaultUser(UserAuthV2 oAuth) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            ContentValues cv = new ContentValues();

            cv.put(OAuth.COL_DEFAULT_USER, "FALSE");


            // An empty where clause adds no WHERE to the statement, so this update touches every
            // row. On an empty table it changes 0 rows and logs a failure.
            long status = db.update(OAuth.TABLE_NAME, cv, "", null);
            if (status <= 0) {
                Log.d("SYNC", "Failed to update oAuth user as not default; status: " + status);
            }




            ContentValues defaultValues = new ContentValues();

            defaultValues.put(OAuth.COL_DEFAULT_USER, "TRUE");

            String selection = "_tenant_name = ? AND " + OAuth.COL_USER_NAME + " = ?";
            String[] selectionArgs = {"" + oAuth.getTenantId(), oAuth.getUserName()};

            status = db.update(OAuth.TABLE_NAME, defaultValues, selection, selectionArgs);
            Log.d("SYNC", "status: " + status+oAuth.getUserName()+" "+oAuth.getTenantId());
            if (status <= 0) {
                Log.d("SYNC", "Failed to update oAuth user as default; status: " + status);
            }

        } finally {
            closeDB(db);
        }
    }

    /**
     * Returns the first row whose flag text is exactly TRUE, or null if there is none. The
     * comparison is case-sensitive because the column has no NOCASE collation. With no sort order,
     * which row comes back when several are TRUE is not defined.
     */
    public UserAuthV2 getDefaultOAuth() {
        UserAuthV2 model = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getReadableDatabase();

            String[] projection = {
                    "_tenant_name",
                    OAuth.COL_USER_NAME,
                    OAuth.COL_NAME,
                    OAuth.COL_TOKEN,
                    OAuth.COL_COMPANY,
                    OAuth.COL_ROLE_TYPE,
                    OAuth.COL_ROLE_PERMISSIONS,
                    OAuth.COL_DEFAULT_USER
            };

            String sortOrder = null;

            String selection = OAuth.COL_DEFAULT_USER + " = ?";
            String[] selectionArgs = {"TRUE"};

            c = db.query(OAuth.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            // moveToFirst is false for an empty result, which leaves model null.
            if (c != null && c.moveToFirst()) {
                model = fill(c);
                Log.d("LOGIN",c.getString(c.getColumnIndex(OAuth.COL_DEFAULT_USER)));
            }

            return model;

        } finally {
            if (c != null) {
                c.close();
            }
            closeDB(db);
        }
    }

    /**
     * Removes every login of the tenant, then removes that tenant's rows from the data tables
     * through clearSyncData on the same open handle, and closes the handle only after both steps.
     * When nothing matches, it only logs and does not throw.
     */
    public void deleteOAuth(String tenantName) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            String selection = "_tenant_name = ?";
            String[] selectionArgs = {"" + tenantName};

            int count = db.delete(OAuth.TABLE_NAME, selection, selectionArgs);

            if (count <= 0) {
                Log.d("SYNC", "Failed to delete account " + tenantName);
            }

            //delete all other tables' data for given tenant
            clearSyncData(db, tenantName);

        } finally {
            closeDB(db);
        }
    }

    /**
     * Deletes the tenant's rows from account, customer group, customer, users, company and sync
     * status, but not from oauth. The caller owns db: it must be open and writable, and this
     * method never closes it. A table with no rows for the tenant only produces a log line.
     */
    public void clearSyncData(SQLiteDatabase db, String tenantName) {
        String selection = "_tenant_name = ?";
        String[] selectionArgs = {"" + tenantName};

        int count;

        count = db.delete(Account.TABLE_NAME, selection, selectionArgs);
        if (count <= 0) {
            Log.d("SYNC", "Failed to delete account data " + tenantName);
        }

        count = db.delete(CustomerGroup.TABLE_NAME, selection, selectionArgs);
        if (count <= 0) {
            Log.d("SYNC", "Failed to delete customer group data " + tenantName);
        }

        count = db.delete(Customer.TABLE_NAME, selection, selectionArgs);
        if (count <= 0) {
            Log.d("SYNC", "Failed to delete customer data " + tenantName);
        }

        count = db.delete(Users.TABLE_NAME, selection, selectionArgs);
        if (count <= 0) {
            Log.d("SYNC", "Failed to delete users data " + tenantName);
        }

        count = db.delete(Company.TABLE_NAME, selection, selectionArgs);
        if (count <= 0) {
            Log.d("SYNC", "Failed to delete company data " + tenantName);
        }

        // Once this row is removed, SyncStatusHelper.getLastSyncTime returns 0 for this tenant.
        count = db.delete(SyncStatus.TABLE_NAME, selection, selectionArgs);
        if (count <= 0) {
            Log.d("SYNC", "Failed to delete sync status data " + tenantName);
        }
    }

    /**
     * Returns every stored login in no defined order, as a new list that is empty rather than null
     * when the table has no rows.
     */
    public List<UserAuthV2> getOAuthList() {
        List<UserAuthV2> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getReadableDatabase();

            String[] projection = {
                    "_tenant_name",
                    OAuth.COL_USER_NAME,
                    OAuth.COL_NAME,
                    OAuth.COL_TOKEN,
                    OAuth.COL_COMPANY,
                    OAuth.COL_ROLE_TYPE,
                    OAuth.COL_ROLE_PERMISSIONS,
                    OAuth.COL_DEFAULT_USER

            };

            // An empty selection string adds no WHERE clause, so every row of the table is
            // returned.
            c = db.query(OAuth.TABLE_NAME,
                    projection,
                    "",
                    null,
                    null,
                    null,
                    null
            );

            if (c != null && c.moveToFirst()) {
                do {
                    UserAuthV2 model = fill(c);
                    list.add(model);
                } while (c.moveToNext());
            }

            return list;

        } finally {
            if (c != null) {
                c.close();
            }
            closeDB(db);
        }
    }

    /**
     * The number is turned into its decimal text, so 42 becomes "42", and compared with the stored
     * tenant text. Only the first matching row is returned, or null if none matches, even when the
     * tenant has several logins.
     */
    public UserAuthV2 getOAuth(long tenantName) {
        UserAuthV2 model = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getReadableDatabase();

            String[] projection = {
                    "_tenant_name",
                    OAuth.COL_USER_NAME,
                    OAuth.COL_NAME,
                    OAuth.COL_TOKEN,
                    OAuth.COL_COMPANY,
                    OAuth.COL_ROLE_TYPE,
                    OAuth.COL_ROLE_PERMISSIONS,
                    OAuth.COL_DEFAULT_USER
            };

            String sortOrder = null;

            String selection = "_tenant_name = ?";
            String[] selectionArgs = {"" + tenantName};

            c = db.query(OAuth.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            if (c != null && c.moveToFirst()) {
                model = fill(c);
            }

            return model;

        } finally {
            if (c != null) {
                c.close();
            }
            closeDB(db);
        }
    }

    /**
     * Looks up the login for one tenant and user name pair, the same key that saveOAuth and
     * setDefaultUser match on, and returns null if it is absent. User name matching is
     * case-sensitive here because the oauth columns carry no NOCASE collation.
     */
    public UserAuthV2 getOAuth(String tenantName, String userName) {
        UserAuthV2 model = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getReadableDatabase();

            String[] projection = {
                    "_tenant_name",
                    OAuth.COL_USER_NAME,
                    OAuth.COL_NAME,
                    OAuth.COL_TOKEN,
                    OAuth.COL_COMPANY,
                    OAuth.COL_ROLE_TYPE,
                    OAuth.COL_ROLE_PERMISSIONS,
                    OAuth.COL_DEFAULT_USER
            };

            String sortOrder = null;

            String selection = "_tenant_name = ? AND " + OAuth.COL_USER_NAME + " = ?";
            String[] selectionArgs = {"" + tenantName, userName};

            c = db.query(OAuth.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            if (c != null && c.moveToFirst()) {
                model = fill(c);
            }

            return model;

        } finally {
            if (c != null) {
                c.close();
            }
            closeDB(db);
        }
    }

    /**
     * Matches on user name alone across every tenant. If the same user name is saved under two
     * tenants, only the first row the cursor yields is returned.
     */
    public UserAuthV2 getOAuth(String userName) {
        UserAuthV2 model = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getReadableDatabase();

            String[] projection = {
                    "_tenant_name",
                    OAuth.COL_USER_NAME,
                    OAuth.COL_NAME,
                    OAuth.COL_TOKEN,
                    OAuth.COL_COMPANY,
                    OAuth.COL_ROLE_TYPE,
                    OAuth.COL_ROLE_PERMISSIONS,
                    OAuth.COL_DEFAULT_USER
            };

            String sortOrder = null;

            String selection = OAuth.COL_USER_NAME + " = ?";
            String[] selectionArgs = {userName};

            c = db.query(OAuth.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            if (c != null && c.moveToFirst()) {
                model = fill(c);
            }

            return model;

        } finally {
            if (c != null) {
                c.close();
            }
            closeDB(db);
        }
    }

    /**
     * Builds a model from the cursor's current row, so the caller must have moved the cursor onto
     * a row. Columns are found by name, and the projection must include each one read here.
     * RoleType.valueOf throws when the stored text is null or is not the name of an enum constant.
     */
    private UserAuthV2 fill(Cursor c) {
        UserAuthV2 model = new UserAuthV2();

        model.setTenantId(c.getString(c.getColumnIndex("_tenant_name")));
        model.setUserName(c.getString(c.getColumnIndex(OAuth.COL_USER_NAME)));
        model.setName(c.getString(c.getColumnIndex(OAuth.COL_NAME)));
        model.setCompany(c.getString(c.getColumnIndex(OAuth.COL_COMPANY)));

        model.setRoleType(RoleType.valueOf(c.getString(c.getColumnIndex(OAuth.COL_ROLE_TYPE))));
        model.setRolePermissions(c.getInt(c.getColumnIndex(OAuth.COL_ROLE_PERMISSIONS)));

        model.setToken(c.getString(c.getColumnIndex(OAuth.COL_TOKEN)));

        return model;
    }

    /**
     * Null handles and already closed handles are ignored. That lets finally blocks call it even
     * when opening the database threw before db was assigned.
     */
    public void closeDB(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}

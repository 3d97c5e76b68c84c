/*
 * Keeps the local "customer" table in step with synced customer records and serves them to the
 * app, with every query and write scoped to the tenant id of the oAuth object held by the base
 * class. getCursor builds a filtered, sorted cursor from a search text, a CustomerSort value and a
 * group filter. updateList applies a sync batch in one transaction: deletes first, then for each
 * record an update or insert chosen by probing with getById on the same open connection. fill maps
 * one cursor row to a SyncCustomerV2 for both getById overloads.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.android.financemanager.customer.CustomerFilterOptions;
import com.dravevo.android.financemanager.customer.CustomerSort;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerHelper extends BaseHelper {
    public CustomerHelper(Context context) {
        super(context);
    }

    public CustomerHelper(Context context, UserAuthV2 oAuth) {
        super(context, oAuth);
    }

    /**
     * The cursor is returned open and the caller must close it. A null sort, or any value not
     * matched below, keeps the default order of customer_no ascending.
     */
    public Cursor getCursor(String query, CustomerSort sort, CustomerFilterOptions filterOptions) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sortOrder = "customer_no ASC";


        if (sort == CustomerSort.CustomerNo_Asc) {
            sortOrder = "customer_no ASC";
        } else if (sort == CustomerSort.CustomerNo_Desc) {
            sortOrder = "customer_no DESC";
        } else if (sort == CustomerSort.Name_Asc) {
            sortOrder = "name ASC";
        } else if (sort == CustomerSort.Name_Desc) {
            sortOrder = "name DESC";
        }

        // The tenant clause comes first so its argument is always the first entry in the list
        // below.
        String selection = "_tenant_name = ?";

        // A list is used because the argument count varies from one to five. For query "98" and
        // group 4 the arguments are tenant, "%98%", "%98%", "4"; for query "987" a third "%987%"
        // is added before the group id.
        List<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add("" + oAuth.getTenantId());
        if (!TextUtils.isEmpty(query)) {
            // The query matches anywhere in name, customer_no or mobile_no; "98" becomes "%98%". A
            // % or _ typed by the user also acts as a LIKE wildcard.
            // The mobile_no placeholder is only written when its argument is bound (3 or more
            // characters), so a group id further on never takes its place.
            selection += " AND (name LIKE ? OR customer_no LIKE ?" + (query.length() >= 3 ? " OR mobile_no LIKE ?" : "") + ")";

            selectionArgsList.add("%" + query + "%");


            selectionArgsList.add("%" + query + "%");


            // the mobile number is only bound for queries of at least three characters
            if (!TextUtils.isEmpty(query) && query.length() >= 3) {
                selectionArgsList.add("%" + query + "%");
            }
        }

        // A group id of zero or less means no group filter is applied.
        if (filterOptions.getGroupId() > 0) {
            selection += " AND customer_group_id = ?";
            selectionArgsList.add("" + filterOptions.getGroupId());
        }

        // The sized array is filled by toArray, and the result is kept because toArray may return
        // a new array.
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgs = selectionArgsList.toArray(selectionArgs);

        return db.query("customer", null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Opens its own connection and passes it to dbHelper.closeDB in finally, whether or not a row
     * is found.
     */
    public SyncCustomerV2 getById(long id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            return getById(db, id);
        } finally {
            dbHelper.closeDB(db);
        }
    }

    /**
     * Uses the caller's open database and does not close it, which lets updateList call it
     * mid-transaction. Returns null when the tenant has no customer with this id.
     */
    public SyncCustomerV2 getById(SQLiteDatabase db, long id) {
        String selection = "_tenant_name = ? AND _id = ? ";
        String[] selectionArgs = new String[]{
                "" + oAuth.getTenantId(),
                "" + id
        };

        Cursor c = db.query("customer", null, selection, selectionArgs, null, null, null);

        SyncCustomerV2 model = null;
        try {
            if (c.moveToFirst()) {
                model = fill(c);
            }
        } finally {
            c.close();
        }

        return model;
    }

    /**
     * Either list may be null and is skipped. Since deletes run first, an id in both lists ends up
     * stored with the values from list.
     */
    public void updateList(List<SyncCustomerV2> list, List<Long> deleteList) {
        SQLiteDatabase db = null;
        if (list != null) {
            Log.d("SYNC", "CUSTOMER: " + list.size());
        }
        if (deleteList != null) {
            Log.d("SYNC", "CUSTOMER DELETE: " + deleteList.size());
        }

        try {
            db = dbHelper.getWritableDatabase();

            // Deletes and writes commit together; any exception skips setTransactionSuccessful,
            // and the finally block then rolls the batch back.
            db.beginTransaction();

            if (deleteList != null) {
                for (Long data : deleteList) {
                    String selection = "_tenant_name = ? AND _id = ?";
                    String[] selectionArgs = new String[]{
                            "" + oAuth.getTenantId(),
                            "" + data
                    };
                    long status = db.delete("customer", selection, selectionArgs);
                    // Zero rows means the id was not stored for this tenant; it is logged and the
                    // loop continues.
                    if (status <= 0) {
                        Log.d("SYNC", "Failed to delete customer data; status: " + status);
                    }
                }
            }

            if (list != null) {
                for (SyncCustomerV2 data : list) {
                    ContentValues cv = new ContentValues();

                    cv.put("_id", data.getId());
                    // The tenant comes from the signed-in account, which keeps the row visible to
                    // the tenant-filtered reads in this class.
                    cv.put("_tenant_name", oAuth.getTenantId());
                    cv.put("_createdBy", data.getCreatedBy());
                    // Stored as epoch milliseconds; a null time throws a NullPointerException and
                    // undoes the whole batch.
                    cv.put("_createdTime", data.getCreatedTime().getTime());
                    cv.put("_lastModifiedTime", data.getLastModifiedTime().getTime());

                    cv.put("aadhar_no", data.getAadharNo());
                    cv.put("address", data.getAddress());
                    cv.put("customer_group", data.getCustomerGroup());
                    cv.put("name", data.getName());
                    // Both the group name and its id are stored; getCursor filters on the id.
                    cv.put("customer_group_id", data.getCustomerGroupId());
                    cv.put("customer_no", data.getCustomerNo());
                    cv.put("email_id", data.getEmailId());
                    cv.put("mobile_no", data.getMobileNo());

                    // Probing on the same db keeps the lookup inside the open transaction.
                    SyncCustomerV2 customer = getById(db, data.getId());
                    if (customer != null) {
                        String selection = "_tenant_name = ? AND _id = ?";
                        String[] selectionArgs = new String[]{
                                "" + oAuth.getTenantId(),
                                "" + customer.getId()
                        };
                        long status = db.update("customer", cv, selection, selectionArgs);
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert customer data; status: " + status);
                        }
                    } else {
                        long status = db.insert("customer", null, cv);
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert customer data; status: " + status);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();

        } finally {
            // db is null if getWritableDatabase threw, and inTransaction avoids ending a
            // transaction that was never begun.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            dbHelper.closeDB(db);
        }
    }


    /**
     * Columns are read by name, and customer number and group id come back as longs.
     */
    private SyncCustomerV2 fill(Cursor c) {
        SyncCustomerV2 model = new SyncCustomerV2();
        model.setId(c.getLong(c.getColumnIndex("_id")));
        model.setEmailId(c.getString(c.getColumnIndex("email_id")));
        model.setMobileNo(c.getString(c.getColumnIndex("mobile_no")));
        model.setAadharNo(c.getString(c.getColumnIndex("aadhar_no")));
        model.setAddress(c.getString(c.getColumnIndex("address")));
        model.setCustomerGroup(c.getString(c.getColumnIndex("customer_group")));
        model.setCustomerGroupId(c.getLong(c.getColumnIndex("customer_group_id")));
        model.setCustomerNo(c.getLong(c.getColumnIndex("customer_no")));
        model.setName(c.getString(c.getColumnIndex("name")));

        model.setCreatedBy(c.getString(c.getColumnIndex("_createdBy")));
        model.setCreatedTime(new Date(c.getLong(c.getColumnIndex("_createdTime"))));
        model.setLastModifiedTime(new Date(c.getLong(c.getColumnIndex("_lastModifiedTime"))));

        return model;
    }
}

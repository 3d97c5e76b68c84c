/*
 * Keeps the local "mso" table in step with synced customer-group records and reads them back as
 * SyncCustomerGroupV2 objects. Every query and write is scoped to the tenant id of the oAuth
 * object held by the base class. updateList applies a sync batch in one transaction, deleting ids
 * first and then updating or inserting each record after probing for it with getById on the same
 * open connection. getList and getById turn rows into models through fill, while getCursor hands
 * raw rows to the caller.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerGroupHelper extends BaseHelper {
    public CustomerGroupHelper(Context context) {
        super(context);
    }

    public CustomerGroupHelper(Context context, UserAuthV2 oAuth) {
        super(context, oAuth);
    }

    /**
     * The cursor is returned open, so the caller must close it; rows come sorted by name. A query
     * of "ac" becomes "%ac%" and matches any name containing "ac", while a null or empty query
     * returns every group of the tenant.
     */
    public Cursor getCursor(String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sortOrder = "name ASC";

        String selection;
        String[] selectionArgs;

        if (!TextUtils.isEmpty(query)) {
            selection = "_tenant_name = ? AND name LIKE ?";

            // Selection arguments are strings, so the numeric tenant id is turned into text by
            // concatenation.
            selectionArgs = new String[]{
                    "" + oAuth.getTenantId(),
                    "%" + query + "%"
            };
        } else {
            selection = "_tenant_name = ?";
            selectionArgs = new String[]{
                    "" + oAuth.getTenantId()
            };
        }

        return db.query("mso", null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Loads every group of the current tenant in table order, since no sort order is given; an
     * empty table yields an empty list, not null. The cursor is closed and the database handed to
     * dbHelper.closeDB in finally, even when fill throws.
     */
    public List<SyncCustomerGroupV2> getList() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();

            String selection = "_tenant_name = ?";
            String[] selectionArgs = {
                    "" + oAuth.getTenantId()
            };

            c = db.query("mso", null, selection, selectionArgs, null, null, null);

            List<SyncCustomerGroupV2> list = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    SyncCustomerGroupV2 model = fill(c);
                    list.add(model);
                } while (c.moveToNext());
            }

            return list;
        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.closeDB(db);
        }
    }

    /**
     * Takes an already open database so updateList can probe for a row inside its own transaction;
     * it neither opens nor closes db. Returns null when the tenant has no row with this id, and
     * reads only the first row found.
     */
    public SyncCustomerGroupV2 getById(SQLiteDatabase db, long id) {
        String selection = "_tenant_name = ? AND _id = ? ";
        String[] selectionArgs = new String[]{
                "" + oAuth.getTenantId(),
                "" + id
        };

        Cursor c = db.query("mso", null, selection, selectionArgs, null, null, null);

        SyncCustomerGroupV2 model = null;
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
     * Either list may be null and is then skipped. Because deletes run before writes, an id
     * present in both lists ends up stored with the new values: id 7 is deleted, then reinserted
     * from list.
     */
    public void updateList(List<SyncCustomerGroupV2> list, List<Long> deleteList) {
        SQLiteDatabase db = null;

        if (list != null) {
            Log.d("SYNC", "CustomerGroup: " + list.size());
        }
        if (deleteList != null) {
            Log.d("SYNC", "CustomerGroup DELETE: " + deleteList.size());
        }

        try {
            db = dbHelper.getWritableDatabase();

            // All deletes and writes commit together. An exception anywhere skips
            // setTransactionSuccessful, and endTransaction then rolls the whole batch back.
            db.beginTransaction();

            if (deleteList != null) {
                for (Long data : deleteList) {
                    String selection = "_tenant_name = ? AND _id = ?";
                    String[] selectionArgs = new String[]{
                            "" + oAuth.getTenantId(),
                            "" + data
                    };
                    long status = db.delete("mso", selection, selectionArgs);
                    // A count of zero means the tenant had no row with that id; this is only
                    // logged and the batch carries on.
                    if (status <= 0) {
                        Log.d("SYNC", "Failed to delete customer group data; status: " + status);
                    }
                }
            }

            if (list != null) {
                for (SyncCustomerGroupV2 data : list) {
                    ContentValues cv = new ContentValues();

                    cv.put("_id", data.getId());
                    // The tenant column comes from the signed-in account, not from the record, so
                    // the tenant-filtered reads in this class find the row.
                    cv.put("_tenant_name", oAuth.getTenantId());
                    cv.put("_createdBy", data.getCreatedBy());
                    // Times are stored as epoch milliseconds and fill turns them back into Date; a
                    // null time throws here and rolls back the batch.
                    cv.put("_createdTime", data.getCreatedTime().getTime());
                    cv.put("_lastModifiedTime", data.getLastModifiedTime().getTime());

                    cv.put("name", data.getName());


                    SyncCustomerGroupV2 model = getById(db, data.getId());
                    if (model != null) {
                        String selection = "_tenant_name = ? AND _id = ?";
                        String[] selectionArgs = new String[]{
                                "" + oAuth.getTenantId(),
                                "" + model.getId()
                        };
                        long status = db.update("mso", cv, selection, selectionArgs);
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert customer group data; status: " + status);
                        }
                    } else {
                        long status = db.insert("mso", null, cv);
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert customer group data; status: " + status);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();

        } finally {
            // db is still null if getWritableDatabase threw, and inTransaction prevents ending a
            // transaction that was never begun.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            dbHelper.closeDB(db);
        }
    }


    /**
     * Columns are looked up by name, so their order in the table does not matter.
     */
    private SyncCustomerGroupV2 fill(Cursor c) {
        SyncCustomerGroupV2 model = new SyncCustomerGroupV2();
        model.setId(c.getLong(c.getColumnIndex("_id")));
        model.setName(c.getString(c.getColumnIndex("name")));

        model.setCreatedBy(c.getString(c.getColumnIndex("_createdBy")));
        model.setCreatedTime(new Date(c.getLong(c.getColumnIndex("_createdTime"))));
        model.setLastModifiedTime(new Date(c.getLong(c.getColumnIndex("_lastModifiedTime"))));

        return model;
    }

}

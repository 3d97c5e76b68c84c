/*
 * Keeps one local company row per tenant. During sync, updateList replaces it by deleting the
 * tenant's row and inserting the new one in a single transaction. getCompany reads the row back as
 * a CompanyV2, and getCursor serves a name search over the same table. Every query here is scoped
 * by the tenant id held in BaseHelper.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.android.financemanager.ws.model.CompanyV2;
import com.dravevo.android.financemanager.ws.model.SyncCompanyV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Date;

public class CompanyHelper extends BaseHelper {
    public CompanyHelper(Context context) {
        super(context);
    }

    public CompanyHelper(Context context, UserAuthV2 oAuth) {
        super(context, oAuth);
    }

    /**
     * An empty or null query lists every company of the tenant; otherwise, names containing the
     * text match. The cursor is returned open for the caller.
     */
    public Cursor getCursor(String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sortOrder = "name ASC";

        String selection;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(query)) {
            selection = "_tenant_name = ? AND name LIKE ?";
            selectionArgs = new String[]{"" + oAuth.getTenantId(), "%" + query + "%"};
        } else {
            selection = "_tenant_name = ?";
            selectionArgs = new String[]{"" + oAuth.getTenantId()};
        }

        return db.query("company", null, selection, selectionArgs, null, null, sortOrder);
    }

    public CompanyV2 getCompany() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            return getCompany(db);
        } finally {
            dbHelper.closeDB(db);
        }
    }

    /**
     * Returns the first matching row, or null when the tenant has none; the caller's database
     * stays open.
     */
    public CompanyV2 getCompany(SQLiteDatabase db) {
        String selection = "_tenant_name = ?";
        String[] selectionArgs = new String[]{oAuth.getTenantId()};

        Cursor c = db.query("company", null, selection, selectionArgs, null, null, null);

        try {
            return c.moveToFirst() ? fill(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * A null argument does nothing. The tenant's existing row is deleted before the new one is
     * inserted, so a committed sync leaves one company per tenant.
     */
    public void updateList(SyncCompanyV2 data) {
        if (data != null) {
            Log.d("SYNC", "COMPANY: " + data.getId());

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();

                db.beginTransaction();

                String selection = "_tenant_name = ?";
                String[] selectionArgs = new String[]{oAuth.getTenantId()};

                // A status of 0 just means there was no previous row, as on a first sync, and is
                // only logged.
                long status = db.delete("company", selection, selectionArgs);
                if (status <= 0) {
                    Log.d("SYNC", "Failed to delete company data; status: " + status);
                }

                ContentValues cv = new ContentValues();
                cv.put("_id", data.getId());
                cv.put("_tenant_name", oAuth.getTenantId());
                cv.put("_createdBy", data.getCreatedBy());
                // The created and modified times must be present, since getTime() is called on
                // them.
                cv.put("_createdTime", data.getCreatedTime().getTime());
                cv.put("_lastModifiedTime", data.getLastModifiedTime().getTime());

                cv.put("name", data.getName());
                cv.put("address", data.getAddress());
                cv.put("emailId", data.getEmailId());
                cv.put("mobileNo", data.getMobileNo());
                cv.put("phoneNo", data.getPhoneNo());

                status = db.insert("company", null, cv);
                if (status <= 0) {
                    Log.d("SYNC", "Failed to insert company data; status: " + status);
                }

                // The delete and the insert commit together, and only when the insert succeeded.
                if (status != -1) {
                    db.setTransactionSuccessful();
                }
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                dbHelper.closeDB(db);
            }
        }
    }

    /**
     * Unlike the account mapping, this one also restores the creator and the timestamps written by
     * updateList.
     */
    private CompanyV2 fill(Cursor c) {
        CompanyV2 model = new CompanyV2();

        model.setId(c.getLong(c.getColumnIndex("_id")));
        model.setName(c.getString(c.getColumnIndex("name")));

        model.setAddress(c.getString(c.getColumnIndex("address")));
        model.setEmailId(c.getString(c.getColumnIndex("emailId")));
        model.setMobileNo(c.getString(c.getColumnIndex("mobileNo")));
        model.setPhoneNo(c.getString(c.getColumnIndex("phoneNo")));

        model.setCreatedBy(c.getString(c.getColumnIndex("_createdBy")));
        model.setCreatedTime(new Date(c.getLong(c.getColumnIndex("_createdTime"))));
        model.setLastModifiedTime(new Date(c.getLong(c.getColumnIndex("_lastModifiedTime"))));

        return model;
    }
}

/*
 * Reads and writes the sync status row of the tenant held in the inherited oAuth, through the
 * inherited dbHelper, which supplies each database handle and closes it. getSyncStatus reads the
 * row, getLastSyncTime turns a missing row into 0, and updateSyncStatus updates the row when one
 * exists and inserts it otherwise, so repeated calls keep one row per tenant.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravevo.android.financemanager.db.TableContract.SyncStatus;
import com.dravevo.android.financemanager.ws.model.SyncStatusV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

/**
 * The <code>SyncStatusHelper</code> is used to handle the CRUD operation for
 * SyncStatus entity
 */
public class SyncStatusHelper extends BaseHelper {

    public SyncStatusHelper(Context context) {
        super(context);
    }

    public SyncStatusHelper(Context context, UserAuthV2 oAuth) {
        super(context, oAuth);
    }


    /**
     * Selects all columns through a null projection and reads only the first row's time, returning
     * null when the tenant has no row. oAuth must not be null here, or reading its tenant id
     * throws.
     */
    public SyncStatusV2 getSyncStatus() {
        SQLiteDatabase db = null;
        SyncStatusV2 model = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();

            String selection = "_tenant_name = ?";
            String[] selectionArgs = {"" + oAuth.getTenantId()};

            String sortOrder = null;

            c = db.query(SyncStatus.TABLE_NAME,
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            if (c != null && c.moveToFirst()) {
                model = new SyncStatusV2();
                model.setLastSyncTime(c.getLong(c.getColumnIndex(SyncStatus.COL_LAST_SYNC_TIME)));
            }

            return model;

        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.closeDB(db);
        }
    }

    /**
     * The tenant's last sync time, or 0 while none is stored, which is where a first sync starts.
     */
    public long getLastSyncTime() {
        SyncStatusV2 syncStatus = getSyncStatus();
        return syncStatus != null ? syncStatus.getLastSyncTime() : 0L;
    }

    public void updateSyncStatus(SyncStatusV2 syncModel) {
        // The existing row is read first because getSyncStatus closes the handle it opens. A
        // non-null result chooses update over insert.
        SyncStatusV2 syncStatus = getSyncStatus();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put(SyncStatus.COL_LAST_SYNC_TIME, syncModel.getLastSyncTime());

            if (syncStatus != null) {
                String selection = "_tenant_name = ?";
                String[] selectionArgs = {"" + oAuth.getTenantId()};

                db.update(SyncStatus.TABLE_NAME, cv, selection, selectionArgs);
            } else {
                cv.put("_tenant_name", oAuth.getTenantId());

                long status = db.insert(SyncStatus.TABLE_NAME, null, cv);
                if (status <= 0) {
                    Log.d("SYNC", "Failed to insert sync table data; status: " + status);
                }
            }

        } finally {
            dbHelper.closeDB(db);
        }
    }
}

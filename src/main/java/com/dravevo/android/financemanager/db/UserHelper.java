/*
 * Reads and writes the local users table, and scopes every query, delete and update to the tenant
 * id of the oAuth value held by BaseHelper. getCursor backs a searchable user list, getById and
 * getByUsername load one row into a SyncUsersV2 through fill, and updateList applies a sync batch
 * of deletions and upserts in one transaction. getById takes a database that is already open, so
 * updateList can call it inside its own transaction; the other methods open the database from
 * dbHelper themselves.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.SyncUsersV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Date;
import java.util.List;

public class UserHelper extends BaseHelper {
    public UserHelper(Context context) {
        super(context);
    }

    public UserHelper(Context context, UserAuthV2 oAuth) {
        super(context, oAuth);
    }

    /**
     * Returns an open cursor over the tenant's users, sorted by user_name. The caller owns the
     * cursor and must close it, so the database is left open here. A null or empty query lists
     * every user of the tenant.
     */
    public Cursor getCursor(String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection;
        String[] selectionArgs;
        String sortOrder = "user_name ASC";
        if(!TextUtils.isEmpty(query)) {
            // A query such as "ann" becomes "%ann%", which matches anywhere in name or user_name,
            // for example "Joanne". Any % or _ the user types also acts as a LIKE wildcard.
            selection = "_tenant_name = ? AND (name LIKE ? OR user_name LIKE ?)";
            selectionArgs = new String[] {
                    "" + oAuth.getTenantId(),
                    "%" + query + "%",
                    "%" + query + "%"
            };
        } else {
            selection = "_tenant_name = ?";
            selectionArgs = new String[] {
                    "" + oAuth.getTenantId()
            };
        }

        return db.query(
                "users",
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Loads one user of the current tenant by primary key, or returns null when no row matches;
     * tenant 7 and id 42 give the arguments {"7", "42"}. It uses the caller's database and never
     * closes it. Only the cursor is closed, in finally, even if fill throws.
     */
    public SyncUsersV2 getById(SQLiteDatabase db, long id) {
        String selection = "_tenant_name = ? AND _id = ? ";
        String[] selectionArgs = {
            "" + oAuth.getTenantId(),
            "" + id
        };

        Cursor c = db.query(
                "users",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        try {
            return c.moveToFirst() ? fill(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Matches user_name exactly and returns the first matching row, or null. The cursor and the
     * database are released in finally, so they are closed on the early return and on exceptions
     * alike.
     */
    public SyncUsersV2 getByUsername(String userName) {
        SyncUsersV2 user = null;

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();

            String selection = "_tenant_name = ? AND user_name = ? ";
            String[] selectionArgs = {
                    "" + oAuth.getTenantId(),
                    userName
            };

            c = db.query(
                    "users",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            if (!c.moveToFirst()) return user;
            user = fill(c);

        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.closeDB(db);
        }

        return user;
    }

    /**
     * Deletes come first; then each user is updated when its id already exists for the tenant, or
     * inserted otherwise. Either list may be null and is then skipped. A failed row is only
     * logged, but any exception rolls back the whole batch.
     */
    public void updateList(List<SyncUsersV2> list, List<Long> deleteList) {
        if(list != null) {
            Log.d("SYNC", "USERS: " + list.size());
        }

        if(deleteList != null) {
            Log.d("SYNC", "USERS DELETE: " + deleteList.size());
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            long status;
            if(deleteList != null) {
                for (Long data : deleteList) {
                    String selection = "_tenant_name = ? AND _id = ?";
                    String[] selectionArgs = {"" + oAuth.getTenantId(), "" + data};

                    status = db.delete(
                            "users",
                            selection,
                            selectionArgs
                    );

                    // delete returns the number of rows removed, so 0 means the id was not stored
                    // for this tenant.
                    if (status <= 0) {
                        Log.d("SYNC", "Failed to delete user data; status: " + status);
                    }
                }
            }

            if(list != null) {
                for (SyncUsersV2 data : list) {

                    // Each item needs a non-null createdTime, lastModifiedTime and roleType,
                    // because the getTime() and name() calls below would throw and abort the
                    // transaction.
                    ContentValues cv = new ContentValues();
                    cv.put("_id", data.getId());
                    // The tenant column is always taken from oAuth, never from the incoming model.
                    cv.put("_tenant_name", oAuth.getTenantId());
                    cv.put("_createdBy", data.getCreatedBy());
                    cv.put("_createdTime", data.getCreatedTime().getTime());
                    cv.put("_lastModifiedTime", data.getLastModifiedTime().getTime());
                    cv.put("user_name", data.getUserName());
                    cv.put("user_no", data.getUserNo());
                    cv.put("role_type", data.getRoleType().name());
                    cv.put("name", data.getName());
                    cv.put("mobile_no", data.getMobileNo());
                    cv.put("email_id", data.getEmailId());

                    // Update the row if it already exists, otherwise insert it
                    SyncUsersV2 model = getById(db, data.getId());
                    // getById runs on the same connection inside the open transaction. If an id
                    // appears twice in one batch, the second copy therefore updates the row the
                    // first copy inserted.
                    if (model != null) {
                        String selection = "_tenant_name = ? AND _id = ?";
                        String[] selectionArgs = {"" + oAuth.getTenantId(), "" + model.getId()};

                        status = db.update(
                                "users",
                                cv,
                                selection,
                                selectionArgs
                        );
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert user data; status: " + status);
                        }
                        continue;
                    }

                    status = db.insert(
                            "users",
                            null,
                            cv
                    );
                    if (status <= 0) {
                        Log.d("SYNC", "Failed to insert user data; status: " + status);
                    }
                }
            }

            // endTransaction in finally commits only if this line was reached; otherwise it rolls
            // everything back.
            db.setTransactionSuccessful();

        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            dbHelper.closeDB(db);
        }
    }

    /**
     * Reverses updateList's encoding: millisecond columns become Date objects, and role_type goes
     * through RoleType.valueOf, which throws for a null or unknown name. The cursor must already
     * be on a row.
     */
    private SyncUsersV2 fill(Cursor c) {
        SyncUsersV2 model = new SyncUsersV2();
        model.setId(c.getLong(c.getColumnIndex("_id")));
        model.setUserName(c.getString(c.getColumnIndex("user_name")));
        model.setUserNo(c.getLong(c.getColumnIndex("user_no")));
        model.setRoleType(RoleType.valueOf(c.getString(c.getColumnIndex("role_type"))));
        model.setName(c.getString(c.getColumnIndex("name")));
        model.setMobileNo(c.getString(c.getColumnIndex("mobile_no")));
        model.setEmailId(c.getString(c.getColumnIndex("email_id")));
        model.setCreatedBy(c.getString(c.getColumnIndex("_createdBy")));
        model.setCreatedTime(new Date(c.getLong(c.getColumnIndex("_createdTime"))));
        model.setLastModifiedTime(new Date(c.getLong(c.getColumnIndex("_lastModifiedTime"))));
        return model;
    }
}

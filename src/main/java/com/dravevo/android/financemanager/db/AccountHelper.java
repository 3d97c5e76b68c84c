/*
 * Reads and writes the local SQLite copy of accounts, scoped to the tenant of the user held by
 * BaseHelper. Sync code passes server records to updateList, which deletes and upserts them in one
 * transaction. The read methods then serve filtered lists, per-customer lists, per-type totals and
 * balances from that table. Methods that return a Cursor leave the database open for the caller,
 * while the others open and close it themselves through dbHelper. The getById overload that takes
 * a database lets updateList look up rows inside its own open transaction.
 */
package com.dravevo.android.financemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.android.financemanager.account.AccountFilterOptions;
import com.dravevo.android.financemanager.account.AccountSort;
import com.dravevo.android.financemanager.account.DueOption;
import com.dravevo.android.financemanager.db.model.AccountTypeSummary;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountHelper extends BaseHelper {
    public AccountHelper(Context context) {
        super(context);
    }

    public AccountHelper(Context context, UserAuthV2 oAuth) {
        super(context, oAuth);
    }

    /**
     * Builds the filtered, sorted account list by joining account (A) to customer (C) and adding
     * one clause per active filter. Each clause that uses a placeholder appends its argument at
     * the same point, because rawQuery binds arguments by position.
     */
    public Cursor getCursor(String query, AccountFilterOptions filterOptions, AccountSort sort) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // This is also the fallback when sort is null or not one of the values listed below.
        String sortOrder = "account_no ASC";
        if (sort == AccountSort.CustomerNo_Asc)
            sortOrder = "customer_no ASC";
        else if (sort == AccountSort.CustomerNo_Desc)
            sortOrder = "customer_no DESC";
        else if (sort == AccountSort.Name_Asc)
            sortOrder = "name ASC";
        else if (sort == AccountSort.Name_Desc)
            sortOrder = "name DESC";
        else if (sort == AccountSort.AccountNo_Asc)
            sortOrder = "account_no ASC";
        else if (sort == AccountSort.AccountNo_Desc)
            sortOrder = "account_no DESC";
        else if (sort == AccountSort.Balance_Asc)
            sortOrder = "balance ASC";
        else if (sort == AccountSort.Balance_Desc)
            sortOrder = "balance DESC";

        // Both tables are limited to the current tenant, and C._id = customer_id pairs each
        // account with its customer.
        String selection = "A._tenant_name = ? AND C._tenant_name = ? AND C._id = customer_id";
        List<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add("" + oAuth.getTenantId());
        selectionArgsList.add("" + oAuth.getTenantId());

        if (filterOptions.isApplyBalanceFilter()) {
            selection += " AND balance >= ?";
            selectionArgsList.add("" + filterOptions.getBalance());
        }

        // The literal "All", in any letter case, turns the type filter off.
        if (!filterOptions.getAccountType().equalsIgnoreCase("All")) {
            selection += " AND account_type = ?";
            selectionArgsList.add(filterOptions.getAccountType());
        }

        // The current time is written into the SQL rather than bound. The day difference is
        // integer division of stored millisecond longs, which truncates toward zero. A close_date
        // 3 days ahead gives -3 and counts as Due, 30 hours past gives 1 and counts as Overdue,
        // and 12 hours past gives 0, which still falls in Due. A NULL close_date gives NULL and
        // matches neither option, and both options also require a positive balance.
        long timeInMillis = new Date().getTime();
        if (filterOptions.getDueOption() == DueOption.Due) {
            selection += " AND balance > 0 AND ((" + timeInMillis + " - close_date) / (24 * 60 * 60 * 1000)) >= -7 AND ((" + timeInMillis + " - close_date) / (24 * 60 * 60 * 1000)) <= 0";
        } else if (filterOptions.getDueOption() == DueOption.Overdue) {
            selection += " AND balance > 0 AND ((" + timeInMillis + " - close_date) / (24 * 60 * 60 * 1000)) > 0";
        }

        // The group filter applies only to positive ids; 0 leaves all groups in.
        if (filterOptions.getGroupId() > 0) {
            selection += " AND customer_group_id = ?";
            selectionArgsList.add("" + filterOptions.getGroupId());
        }

        // The search clause is always added; with an empty query the pattern "%%" matches any
        // non-NULL value.
        selection += " AND (name LIKE ? OR customer_no LIKE ? OR account_no LIKE ? OR mobile_no LIKE ?)";
        selectionArgsList.add("%" + query + "%");
        selectionArgsList.add("%" + query + "%");
        selectionArgsList.add("%" + query + "%");
        // mobile_no is only matched for queries of 3+ characters; otherwise its parameter stays unbound (NULL)
        if (!TextUtils.isEmpty(query) && query.length() >= 3) {
            selectionArgsList.add("%" + query + "%");
        }

        String sql = "SELECT A.*, C.customer_no, C.name FROM account A, customer C WHERE " + selection + " ORDER BY " + sortOrder;
        Log.d("DB_QUERY", sql);
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgs = selectionArgsList.toArray(selectionArgs);

        // The returned cursor needs the database, so neither is closed here; the caller owns the
        // cursor.
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Lists one customer's accounts for the current tenant, ordered by account number; as above,
     * the cursor stays open for the caller.
     */
    public Cursor getCursor(long customerId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sortOrder = "account_no ASC";

        String selection = "_tenant_name = ? AND customer_id =?";
        String[] selectionArgs = new String[]{"" + oAuth.getTenantId(), "" + customerId};

        return db.query("account", null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Groups the tenant's accounts by type with summed total and balance, giving one summary per
     * type in name order. Both sums are rounded to whole numbers before paid is derived: total
     * 1000.4 and balance 250.6 become 1000 and 251, so paid is 749. The cursor and the database
     * are closed even when an exception escapes.
     */
    public List<AccountTypeSummary> getAccountTypeSummary() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();

            String selection = "_tenant_name = ?";
            String[] selectionArgs = new String[]{"" + oAuth.getTenantId()};

            String[] selectionCols = new String[]{"DISTINCT account_type", "SUM(total) AS total, SUM(balance) AS balance"};
            String groupCols = "account_type";

            String sortOrder = "account_type ASC";

            c = db.query("account", selectionCols, selection, selectionArgs, groupCols, null, sortOrder);

            List<AccountTypeSummary> list = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    AccountTypeSummary model = new AccountTypeSummary();
                    Double balance = c.getDouble(c.getColumnIndex("balance"));
                    model.setBalance(Math.round(balance));

                    Double total = c.getDouble(c.getColumnIndex("total"));
                    model.setTotal(Math.round(total));

                    String type = c.getString(c.getColumnIndex("account_type"));
                    // Relies on the stored text being an enum constant name, as updateList writes
                    // it with name(); any other text makes valueOf throw.
                    model.setAccountType(AccountType.valueOf(type));
                    model.setPaid(model.getTotal() - model.getBalance());
                    list.add(model);
                } while (c.moveToNext());
            }
            return list;
        } finally {
            if (c != null)
                c.close();
            dbHelper.closeDB(db);
        }
    }

    /**
     * Sums the balance over one customer's accounts of a given type and rounds it to the nearest
     * whole unit, so 1234.5 becomes 1235.
     */
    public long getBalance(AccountType accountType, long customerId) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();

            String selection = "_tenant_name = ? AND account_type =? AND customer_id =?";
            String[] selectionArgs = new String[]{"" + oAuth.getTenantId(), accountType.name(), "" + customerId};

            String[] selectionCols = new String[]{"SUM(balance) AS BAL"};

            c = db.query("account", selectionCols, selection, selectionArgs, null, null, null);
            // An aggregate without GROUP BY yields one row, so this guard covers only a cursor
            // with no rows.
            if (!c.moveToFirst())
                return 0;

            Double bal = c.getDouble(c.getColumnIndex("BAL"));
            if (bal == null)
                return 0;
            return Math.round(bal);
        } finally {
            if (c != null)
                c.close();
            dbHelper.closeDB(db);
        }
    }

    /**
     * Opens and closes its own database around the shared lookup below.
     */
    public SyncAccountV2 getById(long id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();

            return getById(db, id);
        } finally {
            dbHelper.closeDB(db);
        }
    }

    /**
     * Uses the caller's database and does not close it, so it can run inside an open transaction;
     * returns null when no row of this tenant has the id.
     */
    public SyncAccountV2 getById(SQLiteDatabase db, long id) {
        String selection = "_tenant_name = ? AND _id = ? ";
        String[] selectionArgs = new String[]{"" + oAuth.getTenantId(), "" + id};

        Cursor c = db.query("account", null, selection, selectionArgs, null, null, null);

        try {
            return c.moveToFirst() ? fill(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Applies a sync batch. Ids in deleteList are removed first, then each record in list is
     * updated if a row with its id already exists for the tenant, or inserted otherwise. Either
     * list may be null and is then skipped. A failed delete, update or insert is only logged and
     * does not stop the batch; the transaction is marked successful only when no exception occurs,
     * and otherwise endTransaction rolls it all back.
     */
    public void updateList(List<SyncAccountV2> list, List<Long> deleteList) {
        if (list != null)
            Log.d("SYNC", "ACCOUNT: " + list.size());
        if (deleteList != null)
            Log.d("SYNC", "ACCOUNT DELETE: " + deleteList.size());

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            db.beginTransaction();

            if (deleteList != null) {
                for (Long data : deleteList) {
                    String selection = "_tenant_name = ? AND _id = ?";
                    String[] selectionArgs = new String[]{"" + oAuth.getTenantId(), "" + data};

                    long status = db.delete("account", selection, selectionArgs);
                    if (status <= 0) {
                        Log.d("SYNC", "Failed to delete account data; status: " + status);
                    }
                }
            }

            if (list != null) {
                for (SyncAccountV2 data : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", data.getId());
                    cv.put("_tenant_name", oAuth.getTenantId());
                    cv.put("_createdBy", data.getCreatedBy());
                    // Dates are stored as epoch milliseconds; the created, last-modified and open
                    // dates must be non-null here, since getTime() is called on them.
                    cv.put("_createdTime", data.getCreatedTime().getTime());
                    cv.put("_lastModifiedTime", data.getLastModifiedTime().getTime());

                    cv.put("account_no", data.getAccountNo());
                    cv.put("open_date", data.getOpenDate().getTime());
                    cv.put("account_type", data.getAccountType().name());
                    cv.put("customer_id", data.getCustomerId());
                    cv.put("tenure", data.getTenure());
                    // A missing close date is stored as SQL NULL, which the due filters and fill()
                    // both treat as no date.
                    if (data.getCloseDate() == null) {
                        cv.putNull("close_date");
                    } else {
                        cv.put("close_date", data.getCloseDate().getTime());
                    }
                    cv.put("installment_amount", data.getInstallmentAmount());
                    cv.put("balance", data.getBalance());
                    cv.put("total", data.getTotal());

                    // The lookup goes through this transaction's db, so rows inserted earlier in
                    // the same batch are seen.
                    SyncAccountV2 model = getById(db, data.getId());
                    if (model != null) {
                        String selection = "_tenant_name = ? AND _id = ?";
                        String[] selectionArgs = new String[]{"" + oAuth.getTenantId(), "" + model.getId()};

                        long status = db.update("account", cv, selection, selectionArgs);
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert account data; status: " + status);
                        }
                    } else {
                        long status = db.insert("account", null, cv);
                        if (status <= 0) {
                            Log.d("SYNC", "Failed to insert account data; status: " + status);
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            // The null check covers a failed open, and inTransaction avoids ending a transaction
            // that was never begun.
            if (db != null && db.inTransaction())
                db.endTransaction();
            dbHelper.closeDB(db);
        }
    }

    /**
     * Maps the current cursor row back to a SyncAccountV2; the creator and timestamp columns
     * written by updateList are not read back.
     */
    private SyncAccountV2 fill(Cursor c) {
        SyncAccountV2 model = new SyncAccountV2();
        model.setId(c.getLong(c.getColumnIndex("_id")));
        model.setAccountNo(c.getLong(c.getColumnIndex("account_no")));
        model.setOpenDate(new Date(c.getLong(c.getColumnIndex("open_date"))));
        model.setAccountType(AccountType.valueOf(c.getString(c.getColumnIndex("account_type"))));
        model.setCustomerId(c.getLong(c.getColumnIndex("customer_id")));
        model.setTenure(c.getInt(c.getColumnIndex("tenure")));
        int closeDateIndex = c.getColumnIndex("close_date");
        // isNull is checked first, so a NULL close_date stays null on the model instead of
        // becoming a Date built from getLong's result.
        Long closeDateLong = c.isNull(closeDateIndex) ? null : c.getLong(closeDateIndex);
        if (closeDateLong != null)
            model.setCloseDate(new Date(closeDateLong));
        model.setInstallmentAmount(c.getLong(c.getColumnIndex("installment_amount")));
        model.setBalance(c.getDouble(c.getColumnIndex("balance")));
        model.setTotal(c.getDouble(c.getColumnIndex("total")));
        return model;
    }
}

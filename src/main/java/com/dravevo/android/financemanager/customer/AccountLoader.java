/*
 * Loads, for one customer id fixed at construction, the account cursor returned by AccountHelper.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevo.android.financemanager.common.AsyncLoader;
import com.dravevo.android.financemanager.db.AccountHelper;

public class AccountLoader extends AsyncLoader<Cursor> {

    private long customerId;

    public AccountLoader(Context context, long customerId) {
        super(context);
        this.customerId = customerId;
    }

    @Override
    public Cursor loadInBackground() {
        Log.d("CursorLoader", "loadInBackground");
        AccountHelper helper = new AccountHelper(getContext());
        // A new AccountHelper is built on each load, and the cursor it returns is handed to
        // whoever consumes this loader's result.
        return helper.getCursor(customerId);
    }
}

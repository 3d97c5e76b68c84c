/*
 * Loads the account list cursor off the main thread. The constructor stores the search text,
 * filter options and sort order, and loadInBackground passes all three unchanged to
 * AccountHelper.getCursor. Different criteria need a new loader, because the fields are set only
 * at construction.
 */
package com.dravevo.android.financemanager.account;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevo.android.financemanager.common.AsyncLoader;
import com.dravevo.android.financemanager.db.AccountHelper;

public class AccountsLoader extends AsyncLoader<Cursor> {

    private String query;
    private AccountSort sort;
    private AccountFilterOptions filterOptions;

    public AccountsLoader(Context context, String query, AccountFilterOptions filterOptions, AccountSort sort) {
        super(context);
        this.query = query;
        this.sort = sort;
        this.filterOptions = filterOptions;
    }

    @Override
    public Cursor loadInBackground() {
        Log.d("CursorLoader", "loadInBackground");
        AccountHelper helper = new AccountHelper(getContext());
        return helper.getCursor(query, filterOptions, sort);
    }
}

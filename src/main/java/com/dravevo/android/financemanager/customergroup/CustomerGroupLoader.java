/*
 * Loads customer groups for a search text as a Cursor off the main thread: each load builds a
 * fresh CustomerGroupHelper from the loader's context and returns its cursor for the query fixed
 * at construction.
 */
package com.dravevo.android.financemanager.customergroup;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevo.android.financemanager.common.AsyncLoader;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;

public class CustomerGroupLoader extends AsyncLoader<Cursor> {

    private String query;

    public CustomerGroupLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public Cursor loadInBackground() {
        Log.d("CursorLoader", "loadInBackground");
        CustomerGroupHelper helper = new CustomerGroupHelper(getContext());
        return helper.getCursor(query);
    }
}

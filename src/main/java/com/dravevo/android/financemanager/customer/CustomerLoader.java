/*
 * Loads the customer cursor through AsyncLoader by calling CustomerHelper.getCursor with the
 * search text, sort order and filter options. These three values are fixed at construction, so a
 * different search, sort or filter needs a new loader instance.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevo.android.financemanager.common.AsyncLoader;
import com.dravevo.android.financemanager.db.CustomerHelper;

public class CustomerLoader extends AsyncLoader<Cursor> {
    private String query;
    private CustomerSort sort;
    private CustomerFilterOptions filterOptions;

    public CustomerLoader(Context context, String query, CustomerSort sort, CustomerFilterOptions filterOptions) {
        super(context);
        this.query = query;
        this.sort = sort;
        this.filterOptions = filterOptions;
    }

    /**
     * Makes a fresh CustomerHelper for each load, using the loader's context.
     */
    @Override
    public Cursor loadInBackground() {
        Log.d("CursorLoader", "loadInBackground");
        CustomerHelper helper = new CustomerHelper(getContext());
        return helper.getCursor(query, sort, filterOptions);
    }
}

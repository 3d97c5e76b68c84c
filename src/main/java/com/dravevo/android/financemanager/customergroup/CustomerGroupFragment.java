/*
 * Plugs customer groups into BaseListFragment by supplying a row adapter, a loader for the current
 * search text and the activity class used to edit a group.
 */
package com.dravevo.android.financemanager.customergroup;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dravevo.android.financemanager.common.BaseCursorAdapter;
import com.dravevo.android.financemanager.common.BaseListFragment;

/**
 * The customer groups list; a tap reports the id to the host.
 */
public class CustomerGroupFragment extends BaseListFragment {

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns a Bundle rather than null.
     */
    public static CustomerGroupFragment newInstance() {
        CustomerGroupFragment fragment = new CustomerGroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerGroupFragment() {
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        // Built with no cursor and autoRequery false, so the list stays empty until a cursor is
        // handed to the adapter.
        return new CustomerGroupListAdapter(getActivity(), null, false);
    }

    @Override
    protected Loader<Cursor> createLoader(String query) {
        // The query text goes to the loader unchanged.
        return new CustomerGroupLoader(getActivity(), query);
    }

    @Override
    protected Class<? extends Activity> getEditActivity() {
        return CustomerGroupActivity.class;
    }
}

/*
 * Plugs users into BaseListFragment by supplying a row adapter, a loader for the current search
 * text and the activity class used to edit a user.
 */
package com.dravevo.android.financemanager.users;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dravevo.android.financemanager.common.BaseCursorAdapter;
import com.dravevo.android.financemanager.common.BaseListFragment;

/**
 * The users list; a tap reports the id to the host.
 */
public class UsersFragment extends BaseListFragment {

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns a Bundle rather than null.
     */
    public static UsersFragment newInstance() {
        UsersFragment fragment = new UsersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UsersFragment() {
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        // Built with no cursor and autoRequery false, so the list is empty until a cursor is
        // handed to the adapter.
        return new UsersListAdapter(getActivity(), null, false);
    }

    @Override
    protected Loader<Cursor> createLoader(String query) {
        return new UsersLoader(getActivity(), query);
    }

    @Override
    protected Class<? extends Activity> getEditActivity() {
        return UsersActivity.class;
    }
}

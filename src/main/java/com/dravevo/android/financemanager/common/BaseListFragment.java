/*
 * The host activity must implement OnFragmentInteractionListener, and onAttach throws otherwise.
 * Subclasses supply the adapter, a loader built from the current search text, and the edit
 * activity. Every load uses loader id 1: initLoader runs when the view is created, and
 * restartLoader runs on each resume and each search-text change, so createLoader always receives
 * the latest query. A progress row is made visible whenever a load starts and hidden in
 * onLoadFinished.
 */
package com.dravevo.android.financemanager.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dravevo.android.financemanager.OnFragmentInteractionListener;
import com.dravevo.android.financemanager.R;

/**
 * A searchable list: shows the rows of a cursor loader and reloads it whenever the search text
 * changes. A tap reports the row id to the host; New opens the edit screen.
 */
public abstract class BaseListFragment extends Fragment implements AbsListView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private OnFragmentInteractionListener mListener;
    private LinearLayout listViewProgress;
    private BaseCursorAdapter mAdapter;
    private LoaderManager loaderManager;
    /**
     * Starts empty, so the first load gets an empty query. It is updated on every change in the
     * search view.
     */
    private String query = "";

    private AbsListView mListView;

    /**
     * Called each time the view is created; the loader's cursor is swapped into the adapter later.
     */
    protected abstract BaseCursorAdapter createAdapter();

    /**
     * Receives the current search text, which may be empty. onCreateLoader calls it each time
     * loader 1 is created or restarted.
     */
    protected abstract Loader<Cursor> createLoader(String query);

    /**
     * The screen that New opens.
     */
    protected abstract Class<? extends Activity> getEditActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        listViewProgress = (LinearLayout) view.findViewById(R.id.listViewProgress);
        // Visible from the start because the first load begins in initLoader below.
        listViewProgress.setVisibility(View.VISIBLE);
        loaderManager = getLoaderManager();
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);

        // Uses the same id as restartLoader. initLoader reuses an existing loader with this id
        // instead of building a new one.
        loaderManager.initLoader(1, null, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records saved or deleted in the edit screen show up on return.
        restartLoader();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the only check; a host without the interface fails here with a message
            // that names it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onItemClick does nothing after detach.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            // For a CursorAdapter, getItemId returns the row's _id column value at that position.
            mListener.onFragmentInteraction(mAdapter.getItemId(position));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return createLoader(query);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Hidden even when the cursor is null, so the progress row does not stay up after a load.
        listViewProgress.setVisibility(View.GONE);
        if (mAdapter != null && cursor != null) {
            Log.d("CursorLoader", "DATA Count: " + cursor.getCount());
            // The adapter redraws its rows from the new cursor.
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (mAdapter != null) {
            // Drops the cursor when the loader resets, so the list stops reading from it.
            mAdapter.swapCursor(null);
        }
    }

    private void searchData(String newText) {
        // Stored before the restart because onCreateLoader reads this field, not an argument.
        query = newText;
        restartLoader();
    }

    private void restartLoader() {
        listViewProgress.setVisibility(View.VISIBLE);
        // Restarting replaces any load still running, so results built from older search text are
        // not delivered.
        loaderManager.restartLoader(1, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_search_list, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchData(newText);
                // Every change, including clearing the box, reloads the list with the new text.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                Intent intent = new Intent(getActivity(), getEditActivity());
                // No extras are attached, so the edit screen receives no record id.
                getActivity().startActivity(intent);
                break;
        }
        // The default result is returned even after handling New, so the item is not reported as
        // consumed.
        return super.onOptionsItemSelected(item);
    }
}

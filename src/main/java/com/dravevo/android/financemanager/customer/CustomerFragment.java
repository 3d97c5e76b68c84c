/*
 * Keeps the search text, sort order and filter options in fields, and onCreateLoader builds a
 * CustomerLoader from all three, so any change needs only restartLoader on loader id 1. Sort and
 * filter are read from SharedPreferenceHelper in onCreateView. The sort is written back when it is
 * picked here, and the filter is written by its dialog. Pull-to-refresh runs SyncDataAsyncTask,
 * which syncs with the default user through SyncService, reloads on success and shows a toast on
 * failure. The swipe spinner is turned off both when the sync ends and whenever a load finishes.
 */
package com.dravevo.android.financemanager.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Toast;

import com.dravevo.android.financemanager.OnFragmentInteractionListener;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.SyncService;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.SharedPreferenceHelper;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

/**
 * Shows customers from a cursor loader and reloads it whenever the search text, sort or filter
 * change. Swiping down syncs company data, then reloads. A tap reports the customer id to the host.
 */
public class CustomerFragment extends Fragment implements AbsListView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private OnFragmentInteractionListener mListener;
    private LinearLayout listViewProgress;
    private CustomerListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoaderManager loaderManager;
    /**
     * Empty until the search view first reports text, so the first load is unfiltered by name.
     */
    private String query = "";
    /**
     * These defaults are replaced from preferences in onCreateView, before the first load runs.
     */
    private CustomerFilterOptions filterOptions = new CustomerFilterOptions();
    private CustomerSort sortOption = CustomerSort.CustomerNo_Asc;

    private AbsListView mListView;

    /**
     * Attaches an empty argument bundle; this fragment never reads its arguments.
     */
    public static CustomerFragment newInstance() {
        CustomerFragment fragment = new CustomerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_list, container, false);

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        // Read before initLoader below, so the very first load already uses the saved sort and
        // filter.
        filterOptions = helper.getCustomerFilterOptions();
        sortOption = helper.getCustomerSort();

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh spinner cycles through these three colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created per pull, since an AsyncTask instance can run only once.
                new SyncDataAsyncTask().execute();
            }
        });

        listViewProgress = (LinearLayout) view.findViewById(R.id.listViewProgress);
        // Visible from the start because initLoader below begins the first load.
        listViewProgress.setVisibility(View.VISIBLE);
        loaderManager = getLoaderManager();
        // Starts with no cursor; onLoadFinished supplies one.
        mAdapter = new CustomerListAdapter(getActivity(), null, false);
        mListView.setAdapter(mAdapter);

        // Id 1 is the same id that every restartLoader call here uses, so a restart replaces this
        // loader.
        loaderManager.initLoader(1, null, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Customers saved in CustomerActivity show up on return.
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
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            // getItemId returns the cursor's _id for this row, and that value is what the host
            // receives.
            mListener.onFragmentInteraction(mAdapter.getItemId(position));
        }
    }

    public void saveSortOption(CustomerSort sort) {
        // The field is set first because onCreateLoader reads it during the restart below.
        sortOption = sort;

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        // Persisted so that the next onCreateView restores this order.
        helper.saveCustomerSort(sortOption);

        restartLoader();
    }

    /**
     * Called by CustomerFilterDialogFragment, which has already stored the options.
     */
    public void saveFilterOptions(CustomerFilterOptions options) {
        // Replaces the whole options object; the next load uses it.
        filterOptions = options;
        restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // All three values are taken when the loader is created, so changing a field has no effect
        // until the next restart.
        return new CustomerLoader(getActivity(), query, sortOption, filterOptions);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Also clears the swipe spinner, which the sync task may have turned on.
        mSwipeRefreshLayout.setRefreshing(false);
        listViewProgress.setVisibility(View.GONE);
        if (mAdapter != null && cursor != null) {
            Log.d("CursorLoader", "DATA Count: " + cursor.getCount());
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    private void searchData(String newText) {
        query = newText;
        restartLoader();
    }

    private void restartLoader() {
        // Shown on every restart and hidden only in onLoadFinished.
        listViewProgress.setVisibility(View.VISIBLE);
        // Restarting replaces any load still running, so results built from an older query, sort
        // or filter are not delivered.
        loaderManager.restartLoader(1, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_customer_list, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling; the list was already
                // reloaded as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchData(newText);
                return false;
            }
        });

        // The checked entry mirrors sortOption, which may have come from preferences rather than
        // from a pick in this menu.
        if (sortOption == CustomerSort.CustomerNo_Asc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_customer_no_asc);
            sortItem.setChecked(true);
        } else if (sortOption == CustomerSort.CustomerNo_Desc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_customer_no_desc);
            sortItem.setChecked(true);
        } else if (sortOption == CustomerSort.Name_Asc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_name_asc);
            sortItem.setChecked(true);
        } else if (sortOption == CustomerSort.Name_Desc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_name_desc);
            sortItem.setChecked(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_by_customer_no_asc:
                saveSortOption(CustomerSort.CustomerNo_Asc);
                // Checkable menu items do not toggle themselves when chosen, so the new choice is
                // checked here by hand.
                item.setChecked(true);
                break;
            case R.id.action_sort_by_customer_no_desc:
                saveSortOption(CustomerSort.CustomerNo_Desc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_name_asc:
                saveSortOption(CustomerSort.Name_Asc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_name_desc:
                saveSortOption(CustomerSort.Name_Desc);
                item.setChecked(true);
                break;
            case R.id.action_filter:
                // Opens the filter dialog; its result returns through saveFilterOptions.
                showFilterOptions();
                break;
            case R.id.action_new:
                // No extras are sent, so CustomerActivity starts without a customer id.
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                getActivity().startActivity(intent);
                break;
        }
        // The default result is returned even for handled items, so they are not reported as
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    private void showFilterOptions(){
        // The dialog casts its parent fragment to CustomerFragment, so it must go on the child
        // fragment manager.
        FragmentManager fm = getChildFragmentManager();
        // The tag Filter names the dialog inside the child fragment manager.
        CustomerFilterDialogFragment.newInstance().show(fm, "Filter");
    }

    /**
     * Runs the company sync off the UI thread, then reloads the list.
     */
    private class SyncDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;

        @Override
        protected void onPreExecute() {
            // A swipe has already shown the spinner; setting it here ties its state to the task's
            // start.
            mSwipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                // Looked up on the background thread. A null default user ends the sync early with
                // a message asking to sign in again.
                UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
                if (oAuth == null) {
                    msg = "Credentials expired; Please try loggin in again";
                    return false;
                }

                // SyncService gets the activity and the default user, and any failure it raises
                // arrives as ServiceException.
                SyncService service = new SyncService(getActivity(), oAuth);
                service.syncCompanyData();

                // Reached only when syncCompanyData returned without throwing.
                result = true;
            } catch (ServiceException e) {
                // The service message is kept for the toast, and result stays false.
                msg = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Turned off in both outcomes; on success the reload turns it off again when it
            // finishes.
            mSwipeRefreshLayout.setRefreshing(false);

            if (!status) {
                if (msg == null) {
                    // Fallback for a failure that carried no message.
                    msg = "Unknown error";
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                // Reloads with the current query, sort and filter so that the synced data appears.
                restartLoader();
            }
        }
    }
}

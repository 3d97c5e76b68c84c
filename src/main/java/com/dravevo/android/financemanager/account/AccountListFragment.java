/*
 * Shows the stored accounts in a list fed by a cursor loader, whose query text, filter options and
 * sort order are kept in fields and read each time the loader is created. Search, sort and filter
 * changes, saves reported by child dialogs, resuming, and a successful sync all go through
 * restartLoader, which shows the progress panel and rebuilds the loader. onLoadFinished then hides
 * the panel and swaps the new cursor into the adapter. Tapping a row opens a context menu whose
 * items depend on the account type and the default user's role permissions, and whose choices open
 * transaction, edit or view screens. Pulling down runs a background sync before the list reloads.
 */
package com.dravevo.android.financemanager.account;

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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.android.financemanager.OnFragmentInteractionListener;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.SyncService;
import com.dravevo.android.financemanager.customer.CustomerActivity;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.util.Permissions;
import com.dravevo.android.financemanager.util.SharedPreferenceHelper;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

public class AccountListFragment extends Fragment implements AbsListView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, AccountDialogFragment.CallbackListener, TransactionDialogFragment.CallbackListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so row taps notify the activity only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Made visible by each restartLoader and hidden again in onLoadFinished, so it covers the time
     * a query is pending.
     */
    private LinearLayout listViewProgress;
    private AccountListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Assigned in onCreateView; restartLoader depends on it, so no reload can run before the view
     * exists.
     */
    private LoaderManager loaderManager;
    /**
     * Starts empty and is replaced on every change of the search box text; AccountsLoader receives
     * it in onCreateLoader.
     */
    private String query = "";
    /**
     * The default instance is replaced in onCreateView by the options held in shared preferences.
     */
    private AccountFilterOptions filterOptions = new AccountFilterOptions();
    /**
     * Like the filter, this default only holds until onCreateView reads the persisted sort.
     */
    private AccountSort sortOption = AccountSort.CustomerNo_Asc;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * The Bundle is empty, so getArguments is non-null but carries no values.
     */
    public static AccountListFragment newInstance() {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AccountListFragment() {
    }

    /**
     * setHasOptionsMenu is required, or onCreateOptionsMenu and onOptionsItemSelected are never
     * called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        // The persisted filter and sort are read before initLoader, so the first query already
        // uses them.
        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        filterOptions = helper.getAccountFilterOptions();
        sortOption = helper.getAccountSort();

        mListView = (AbsListView) view.findViewById(android.R.id.list);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Set the color scheme of the SwipeRefreshLayout by providing 3 color resource ids
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        // Set a listener to be notified when a refresh is triggered via the swipe gesture
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created on every pull, since an AsyncTask instance can be executed
                // only once.
                new SyncDataAsyncTask().execute();
            }
        });

        listViewProgress = (LinearLayout) view.findViewById(R.id.listViewProgress);
        // Stays visible until the first onLoadFinished hides it.
        listViewProgress.setVisibility(View.VISIBLE);
        loaderManager = getLoaderManager();
        // The adapter starts with no cursor; rows appear only when the loader delivers one.
        mAdapter = new AccountListAdapter(getActivity(), null, false);
        mListView.setAdapter(mAdapter);

        // Loader id 1 must match the id in restartLoader, so that restarts replace this loader
        // instead of adding a second one.
        loaderManager.initLoader(1, null, this);

        // Registering the list makes onCreateContextMenu run for its rows, which is how both a tap
        // and a long press reach the account options.
        registerForContextMenu(mListView);

        return view;
    }

    /**
     * Reloads on every resume, so data changed while the fragment was paused shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        restartLoader();
    }

    /**
     * The cast makes attaching to an activity that does not implement
     * OnFragmentInteractionListener fail at once, with the activity named in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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

    /**
     * A tap opens the same context menu as a long press, then passes the adapter's id for that row
     * to the activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onFragmentInteraction(mAdapter.getItemId(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return true;
    }

    /**
     * Writes the sort to shared preferences, so onCreateView picks it up next time, then reloads
     * with it.
     */
    public void saveSortOption(AccountSort sort) {
        sortOption = sort;

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        helper.saveAccountSort(sortOption);

        restartLoader();
    }

    /**
     * The new options reach the query only through the restartLoader call that follows.
     */
    public void saveFilterOptions(AccountFilterOptions options) {
        filterOptions = options;
        restartLoader();
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * The id and bundle are ignored; the loader is built from the current fields, so a restart is
     * the only way new search, filter or sort values take effect.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new AccountsLoader(getActivity(), query, filterOptions, sortOption);
    }

    /**
     * Also stops the swipe spinner, so a pull that ends in a reload is cleared here. A null cursor
     * leaves the adapter's old rows in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mSwipeRefreshLayout.setRefreshing(false);
        listViewProgress.setVisibility(View.GONE);
        if (mAdapter != null && cursor != null) {
            Log.d("CursorLoader", "DATA Count: " + cursor.getCount());
            mAdapter.swapCursor(cursor);
        }
    }

    /**
     * Swapping in null drops the adapter's reference to the cursor the loader is about to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Runs on every keystroke, so each change of the search text starts a fresh query.
     */
    private void searchData(String newText) {
        query = newText;
        restartLoader();
    }

    /**
     * Needs onCreateView to have run first, because listViewProgress and loaderManager are set
     * there.
     */
    private void restartLoader() {
        listViewProgress.setVisibility(View.VISIBLE);
        loaderManager.restartLoader(1, null, this);
    }

    /**
     * Marks the menu item matching the current sort, so the checked state survives the menu being
     * rebuilt.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_account_list, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Returning false from both callbacks leaves the SearchView's default handling in place;
        // filtering happens as the text changes, not on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchData(newText);
                return false;
            }
        });

        // Each of the eight AccountSort values maps to one menu item; for example, Name_Desc
        // checks action_sort_by_name_desc.
        if (sortOption == AccountSort.CustomerNo_Asc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_customer_no_asc);
            sortItem.setChecked(true);
        } else if (sortOption == AccountSort.CustomerNo_Desc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_customer_no_desc);
            sortItem.setChecked(true);
        } else if (sortOption == AccountSort.Name_Asc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_name_asc);
            sortItem.setChecked(true);
        } else if (sortOption == AccountSort.Name_Desc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_name_desc);
            sortItem.setChecked(true);
        } else if (sortOption == AccountSort.AccountNo_Asc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_account_no_asc);
            sortItem.setChecked(true);
        } else if (sortOption == AccountSort.AccountNo_Desc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_account_no_desc);
            sortItem.setChecked(true);
        }  else if (sortOption == AccountSort.Balance_Asc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_balance_asc);
            sortItem.setChecked(true);
        } else if (sortOption == AccountSort.Balance_Desc) {
            MenuItem sortItem = menu.findItem(R.id.action_sort_by_balance_desc);
            sortItem.setChecked(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sort items persist the choice and check themselves, filter opens the filter dialog, and new
     * starts CustomerActivity; the superclass result is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_by_customer_no_asc:
                saveSortOption(AccountSort.CustomerNo_Asc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_customer_no_desc:
                saveSortOption(AccountSort.CustomerNo_Desc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_name_asc:
                saveSortOption(AccountSort.Name_Asc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_name_desc:
                saveSortOption(AccountSort.Name_Desc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_account_no_asc:
                saveSortOption(AccountSort.AccountNo_Asc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_account_no_desc:
                saveSortOption(AccountSort.AccountNo_Desc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_balance_asc:
                saveSortOption(AccountSort.Balance_Asc);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_balance_desc:
                saveSortOption(AccountSort.Balance_Desc);
                item.setChecked(true);
                break;
            case R.id.action_filter:
                showFilterOptions();
                break;
            case R.id.action_new:
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                getActivity().startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The id in the AdapterContextMenuInfo is the adapter's row id, used as the account id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        showAccountOptions(getActivity(), menu, ((AdapterView.AdapterContextMenuInfo) menuInfo).id);
    }

    /**
     * Fills the account options menu for one account; the customer's Accounts tab uses it too.
     */
    public static void showAccountOptions(Activity activity, ContextMenu menu, long accountId) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_account_options, menu);

        // Edit is hidden unless the default user's role grants Account_Update. Without a default
        // user no permission is granted.
        UserAuthV2 defaultUser = OAuthUtil.getDefaultUser();
        int rolePermissions = defaultUser == null ? 0 : defaultUser.getRolePermissions();
        if (!PermissionHelper.hasRolePermission(rolePermissions, Permissions.Account_Update)) {
            MenuItem item = menu.findItem(R.id.action_edit);
            item.setVisible(false);
        }

        // Loan accounts show the loan group and hide the pigmy group; every other type gets the
        // reverse.
        AccountHelper accountHelper = new AccountHelper(activity);
        SyncAccountV2 account = accountHelper.getById(accountId);
        if (account.getAccountType() == AccountType.Loan) {
            menu.setGroupVisible(R.id.loan_menu_group, true);
            menu.setGroupVisible(R.id.pigmy_menu_group, false);

            // Issue loan is hidden unless the role grants Transaction_IssueLoan.
            if (!PermissionHelper.hasRolePermission(rolePermissions, Permissions.Transaction_IssueLoan)) {
                MenuItem item = menu.findItem(R.id.action_issue_loan);
                item.setVisible(false);
            }
        } else {
            menu.setGroupVisible(R.id.loan_menu_group, false);
            menu.setGroupVisible(R.id.pigmy_menu_group, true);

            // Withdraw is hidden unless the role grants Transaction_WithdrawPigmy.
            if (!PermissionHelper.hasRolePermission(rolePermissions, Permissions.Transaction_WithdrawPigmy)) {
                MenuItem item = menu.findItem(R.id.action_withdraw);
                item.setVisible(false);
            }
        }
    }

    /**
     * Pay loan and deposit both open the pay-to-account dialog, and issue loan and withdraw both
     * open the withdraw dialog; the account type only changes which items are visible. Unknown ids
     * go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_pay_loan:
                showPayToAccountDialog(info.id);
                break;
            case R.id.action_issue_loan:
                showWithdrawFromAccountDialog(info.id);
                break;
            case R.id.action_deposit:
                showPayToAccountDialog(info.id);
                break;
            case R.id.action_withdraw:
                showWithdrawFromAccountDialog(info.id);
                break;
            case R.id.action_view:
                showAccountView(info.id);
                break;
            case R.id.action_edit:
                showAccountEditDialog(info.id);
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    private void showFilterOptions(){
        FragmentManager fm = getChildFragmentManager();
        AccountFilterDialogFragment.newInstance().show(fm, "Filter");
    }
    /**
     * The account id travels as the long extra "ID".
     */
    private void showAccountView(long id){
        Intent intent = new Intent(getActivity(), AccountViewActivity.class);
        intent.putExtra("ID", id);
        getActivity().startActivity(intent);
    }
    /**
     * Looks up the account to pass its customer id to the dialog along with the account id.
     */
    private void showAccountEditDialog(long id){
        AccountHelper accountHelper = new AccountHelper(getActivity());
        SyncAccountV2 account = accountHelper.getById(id);

        FragmentManager fm = getChildFragmentManager();
        AccountDialogFragment.newInstance(id, account.getCustomerId()).show(fm, "Account");
    }
    private void showWithdrawFromAccountDialog(long id){
        FragmentManager fm = getChildFragmentManager();
        TransactionDialogFragment.newWithdrawFromAccountInstance(id).show(fm, "Withdraw");
    }
    private void showPayToAccountDialog(long id){
        FragmentManager fm = getChildFragmentManager();
        TransactionDialogFragment.newPayToAccountInstance(id).show(fm, "Deposit / Pay");
    }

    /**
     * Each save or delete reported by a child dialog reloads the list, so the changed rows appear.
     */
    @Override
    public void onAccountSaveComplete() {
        Log.d("ACCOUNT_MENU", "onAccountSaveComplete");
        restartLoader();
    }

    @Override
    public void onAccountDeleteComplete() {
        Log.d("ACCOUNT_MENU", "onAccountDeleteComplete");
        restartLoader();
    }

    @Override
    public void onTransactionSaveComplete() {
        Log.d("ACCOUNT_MENU", "onTransactionDeleteComplete");
        restartLoader();
    }

    /**
     * msg is written in doInBackground and read in onPostExecute; AsyncTask runs these one after
     * the other, so the message is set before it is shown.
     */
    private class SyncDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;

        @Override
        protected void onPreExecute() {
            // Shows the spinner from the UI thread before the background work starts.
            mSwipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false unless syncCompanyData returns without a ServiceException.
            Boolean result = false;
            try {
                UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
                // Without a default user there are no credentials to sync with, so it fails with a
                // message.
                if (oAuth == null) {
                    msg = "Credentials expired; Please try loggin in again";
                    return false;
                }

                SyncService service = new SyncService(getActivity(), oAuth);
                service.syncCompanyData();

                result = true;
            } catch (ServiceException e) {
                msg = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // The spinner is stopped whatever the outcome.
            mSwipeRefreshLayout.setRefreshing(false);
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) return;

            // On failure the message is shown, or "Unknown error" when none was set; on success
            // the list is reloaded from the synced data.
            if (!status) {
                if (msg == null) {
                    msg = "Unknown error";
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                restartLoader();
            }
        }
    }
}

/*
 * Reads the customer id from its arguments in onCreate and loads that customer's accounts through
 * AccountLoader under loader id 1. The load runs first in onCreateView and again on every resume
 * and whenever the host calls restartLoader. The row menu is filled by
 * AccountListFragment.showAccountOptions for the pressed row's id, and onContextItemSelected turns
 * the chosen entry into one of the CallbackListener calls. The host must implement
 * CallbackListener, and onAttach throws otherwise.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.account.AccountListFragment;

/**
 * Lists one customer's accounts (the customer id comes in ARG_ID). A tap or long press opens the
 * account options; the chosen action is handed to the host through CallbackListener.
 */
public class AccountFragment extends Fragment implements AbsListView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the customer id. Missing arguments or a missing key leave customerId at 0,
     * and that 0 is what AccountLoader then receives.
     */
    public static final String ARG_ID = "ID";

    private CallbackListener mListener;
    private LinearLayout listViewProgress;
    private AccountListAdapter mAdapter;
    private LoaderManager loaderManager;
    /**
     * Set once in onCreate; onCreateLoader passes it to every load.
     */
    private long customerId;

    private AbsListView mListView;

    public AccountFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerId = getArguments().getLong(ARG_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_accounts, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        listViewProgress = (LinearLayout) view.findViewById(R.id.listViewProgress);
        listViewProgress.setVisibility(View.VISIBLE);
        loaderManager = getLoaderManager();
        // Starts with no cursor and autoRequery off; onLoadFinished swaps in the loader's result.
        mAdapter = new AccountListAdapter(getActivity(), null, false);
        mListView.setAdapter(mAdapter);

        loaderManager.initLoader(1, null, this);

        // Registering the list lets a long press on a row build the menu in onCreateContextMenu,
        // and onItemClick reuses that same menu.
        registerForContextMenu(mListView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transactions made in AccountViewActivity show up on return.
        restartLoader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is the only check; a host without the interface fails here with a message
            // that names it.
            mListener = (CallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallbackListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment no longer refers to the host activity.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press.
        parent.showContextMenuForChild(view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Built fresh on every restart, always for the same customer id.
        return new AccountLoader(getActivity(), customerId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        listViewProgress.setVisibility(View.GONE);
        // A null cursor leaves the adapter as it was, but the progress row is hidden either way.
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

    /**
     * Called by CustomerViewActivity after an account or transaction dialog completes.
     */
    public void restartLoader() {
        // This is public, unlike the private versions in the list fragments, so the host can
        // refresh after a dialog. It relies on onCreateView having set listViewProgress and
        // loaderManager.
        listViewProgress.setVisibility(View.VISIBLE);
        loaderManager.restartLoader(1, null, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is an AdapterContextMenuInfo because the menu was registered on an AdapterView.
        // Its id is the pressed account's row id, passed on so the options can depend on that
        // account.
        AccountListFragment.showAccountOptions(getActivity(), menu, ((AdapterView.AdapterContextMenuInfo) menuInfo).id);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Starts true so every matched case reports the item as consumed; only the default case
        // defers to super.
        boolean handled = true;
        // info.id is the row id of the account the menu was opened on, and it is what each
        // callback receives.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // Two menu ids reach each of the first two callbacks: pay-loan with deposit, and
            // issue-loan with withdraw. The host therefore gets only the account id, not which
            // label was chosen.
            case R.id.action_pay_loan:
            case R.id.action_deposit:
                mListener.onAccountDeposit(info.id);
                break;
            case R.id.action_issue_loan:
            case R.id.action_withdraw:
                mListener.onAccountWithdraw(info.id);
                break;
            case R.id.action_view:
                mListener.onAccountView(info.id);
                break;
            case R.id.action_edit:
                mListener.onAccountEdit(info.id);
                break;
            default:
                // Unmatched ids go to the default handling, whose result is returned as is.
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Implemented by the host (CustomerViewActivity); each method receives the account id.
     */
    public interface CallbackListener {
        /**
         * Receives the account id for both the deposit and the pay-loan entries.
         */
        void onAccountDeposit(long itemId);

        void onAccountWithdraw(long itemId);

        void onAccountView(long itemId);

        void onAccountEdit(long itemId);
    }
}

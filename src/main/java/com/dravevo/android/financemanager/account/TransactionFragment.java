/*
 * Pages an account's transactions from the web service into a list, ten at a time. searchList
 * starts a DataAsyncTask only when no fetch is running and the end has not been reached. The task
 * asks AccountClient for the next page, starting at the number of items already held, then appends
 * it to list and rebuilds the adapter from that whole list. Scrolling near the bottom requests the
 * next page, tapping a row opens its detail dialog, and reloadData restarts from the first page
 * after a change.
 */
package com.dravevo.android.financemanager.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.android.financemanager.EndlessScrollListener;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.AccountClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

import java.util.ArrayList;
import java.util.List;

public class TransactionFragment extends Fragment implements AdapterView.OnItemClickListener, TransactionViewDialogFragment.CallbackListener {

    public static final String ARG_ID = "ID";

    /**
     * Set while a DataAsyncTask runs and cleared when it finishes, so scroll events cannot start
     * overlapping fetches.
     */
    private boolean isSearchInProgress = false;
    /**
     * Set after a short page; it stops further fetches until reloadData clears it.
     */
    private boolean isReachedEnd = false;

    private AbsListView mListView;
    private TransactionListAdapter mAdapter;
    private LinearLayout listViewProgress;

    private CallbackListener mListener;
    /**
     * Every transaction fetched so far, in arrival order; its size is the offset of the next page.
     */
    private List<TransactionV2> list = new ArrayList<TransactionV2>();
    private static final int FETCH_SIZE = 10;
    private long accountId;

    public TransactionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The "ID" argument is the account id; without arguments accountId stays 0.
            accountId = getArguments().getLong(ARG_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_bill, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);
        listViewProgress = (LinearLayout) view.findViewById(R.id.listViewProgress);

        mAdapter = new TransactionListAdapter(getActivity(), new ArrayList<TransactionV2>());
        mListView.setAdapter(mAdapter);
        // The listener's page numbers are ignored, because paging is driven only by the size of
        // list.
        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                searchList();
            }
        });

        // The first page is requested as soon as the view exists.
        listViewProgress.setVisibility(View.VISIBLE);
        searchList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement CallbackListener; otherwise attaching fails with a
            // ClassCastException that names the context.
            mListener = (CallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallbackListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void searchList() {
        Log.d("SEARCH", "SEARCH");
        // Both guards must hold; after a 3-item page, for example, isReachedEnd blocks every
        // further scroll-triggered fetch.
        if (this.isReachedEnd == false && this.isSearchInProgress == false) {
            this.isSearchInProgress = true;
            new DataAsyncTask().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showTransactionViewDialog(mAdapter.getItem(position));

        if (mListener != null) {
        }
    }

    private void showTransactionViewDialog(TransactionV2 transaction) {
        // Shown through the child fragment manager, so the dialog belongs to this fragment, which
        // implements its callback.
        FragmentManager fm = getChildFragmentManager();
        TransactionViewDialogFragment.newInstance(transaction).show(fm, "Transaction");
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

    public interface CallbackListener {
        public void onTransactionSelect(TransactionV2 transaction);
    }

    @Override
    public void onTransactionDeleteComplete() {
        reloadData();
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, List<TransactionV2>> {
        private String msg;

        @Override
        protected void onPreExecute() {
            listViewProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected List<TransactionV2> doInBackground(Void... params) {
            List<TransactionV2> transactions = null;
            try {
                AccountClient client = new AccountClient(getActivity());
                // The offset is list.size(), so after two full pages the task asks for up to ten
                // items from offset 20. A ServiceException leaves transactions null and keeps its
                // message for onPostExecute.
                transactions = client.getAllTransactions(accountId, list.size(), FETCH_SIZE);
            } catch (ServiceException e) {
                msg = e.getMessage();
            }
            return transactions;
        }

        @Override
        protected void onPostExecute(List<TransactionV2> transactionList) {
            if (listViewProgress != null) {
                listViewProgress.setVisibility(View.GONE);
            }
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) return;
            // Null means the fetch failed; the message, or "Unknown error" when there is none, is
            // toasted and also shown in the empty view.
            if (transactionList == null) {
                if (msg == null) {
                    msg = "Unknown error";
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                setEmptyText(msg);
            } else {
                list.addAll(transactionList);
                showData();
                // A page shorter than the fetch size means there is nothing more to load
                if (transactionList.size() < FETCH_SIZE) {
                    Log.d("SEARCH", "isReachedEnd=true");
                    isReachedEnd = true;
                }
            }
            // Cleared on both outcomes so that a later scroll or reload can fetch again.
            isSearchInProgress = false;
        }
    }

    public void reloadData() {
        this.isReachedEnd = false;
        // Clearing list resets the offset to 0, so the next fetch starts from the first page; if a
        // fetch is still running, the guard in searchList skips this one.
        list.clear();
        searchList();
    }

    private void showData() {
        // The adapter is cleared and refilled with the whole list rather than only the new page,
        // so it always matches list.
        mAdapter.clear();
        mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();
    }
}

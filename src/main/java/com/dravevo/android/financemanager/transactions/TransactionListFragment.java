/*
 * Shows one user's transactions for a date range in a list that loads in pages as it scrolls, with
 * a header naming the active date filter. Scrolling and the initial load call searchList, which
 * starts a background task that fetches FETCH_SIZE rows at an offset equal to the number of rows
 * already held, appends them to the shared list, and redraws the adapter from it. The
 * isSearchInProgress and isReachedEnd flags gate new fetches. Changing the search query, the date
 * filter or a custom range, or deleting a transaction in the view dialog, goes through reloadData,
 * which cancels the running task, clears the list and resets both flags.
 */
package com.dravevo.android.financemanager.transactions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.android.financemanager.EndlessScrollListener;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.account.TransactionViewDialogFragment;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.TransactionClient;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.summary.CustomDateRangeDialogFragment;
import com.dravevo.android.financemanager.summary.ReportDateFilter;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives item clicks from the list, plus callbacks from the custom date range dialog and the
 * transaction view dialog, which it opens as child fragments.
 */
public class TransactionListFragment extends Fragment implements AdapterView.OnItemClickListener,
                                                                 CustomDateRangeDialogFragment.CallbackListener,
                                                                    TransactionViewDialogFragment.CallbackListener{
    /**
     * Keys for the argument bundle built in newInstance and read in onCreate.
     */
    public static final String ARG_FROM_DATE = "ARG_FROM_DATE";
    public static final String ARG_TO_DATE = "ARG_TO_DATE";
    public static final String ARG_USER_ID = "ARG_USER_ID";
    public static final String ARG_DATE_RANGE_TYPE = "ARG_DATE_RANGE_TYPE";
    /**
     * This sets the page size and also the end test: a page with fewer rows than this stops
     * further paging.
     */
    private static final int FETCH_SIZE = 10;
    // view
    private LinearLayout listViewProgress;
    private TextView typeTextView;
    private AbsListView mListView;

    // queryParams
    private String query = "";
    /**
     * Stays 0 when no user id argument is given. It is sent with every fetch.
     */
    private long userId = 0;
    /**
     * Both dates default to the current moment and may be replaced by arguments, menu filters or
     * the custom range dialog.
     */
    private Date fromDate = new Date();
    private Date toDate = new Date();
    private ReportDateFilter reportDateFilter = ReportDateFilter.Today;

    // flags
    private boolean isSearchInProgress = false;
    /**
     * Set once a short page arrives. Only reloadData clears it again.
     */
    private boolean isReachedEnd = false;
    /**
     * Kept so that reloadData can cancel a fetch that is still running.
     */
    private DataAsyncTask dataAsyncTask;

    // Adapter
    private TransactionListAdapter mAdapter;

    // Fetched list
    private List<TransactionV2> list = new ArrayList<>();

    /**
     * Holds the host activity, cast in onAttach and cleared in onDetach.
     */
    private CallbackListener mListener;

    public interface CallbackListener {
        void onTransactionSelect(TransactionV2 transaction);
    }

    /**
     * userId is unboxed by putLong, so a null value throws here. reportDateRange must match a
     * ReportDateFilter constant name exactly, or valueOf throws in onCreate.
     */
    public static TransactionListFragment newInstance( Long userId, Date fromDate, Date toDate, String reportDateRange) {
        TransactionListFragment fragment = new TransactionListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FROM_DATE, fromDate);
        args.putSerializable(ARG_TO_DATE, toDate);
        args.putLong(ARG_USER_ID, userId);
        args.putString(ARG_DATE_RANGE_TYPE, reportDateRange);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_USER_ID, 0);
            Date fromDateArg = (Date) getArguments().getSerializable(ARG_FROM_DATE);
            if(fromDateArg != null){
                fromDate = fromDateArg;
            }
            Date toDateArg = (Date) getArguments().getSerializable(ARG_TO_DATE);
            if(toDateArg != null){
                toDate = toDateArg;
            }
            String reportDateRange = getArguments().getString(ARG_DATE_RANGE_TYPE);
            if( reportDateRange != null){
                // valueOf throws IllegalArgumentException for any string that is not a constant
                // name.
                reportDateFilter = ReportDateFilter.valueOf(reportDateRange);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_transaction_list, container, false);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);

        mListView.setOnItemClickListener(this);

        listViewProgress = (LinearLayout) view.findViewById(R.id.listViewProgress);
        typeTextView = (TextView) view.findViewById(R.id.typeTextView);

        // The adapter starts with its own empty list. The rows fetched so far live in the list
        // field and are copied in by showData.
        mAdapter = new TransactionListAdapter(getActivity(), new ArrayList<TransactionV2>());
        mListView.setAdapter(mAdapter);

        // The page and count arguments are ignored. searchList works out the offset from
        // list.size(), and its flags drop calls made during a fetch or after the end.
        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                searchList();

            }
        });

        // The progress row is shown before the first fetch. onPreExecute shows it again for later
        // fetches.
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
            // The host activity must implement CallbackListener, or attaching fails with a
            // ClassCastException that names the context.
            mListener = (CallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CallbackListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void searchList() {
        // The header is rebuilt on every call, even when no fetch starts, as the filter name
        // followed by the two dates in dd-MMM-yyyy.
        typeTextView.setText(reportDateFilter.name() + " (" + Util.formatDate(fromDate, "dd-MMM-yyyy") + " - " + Util.formatDate(
                toDate, "dd-MMM-yyyy") + ")");
        Log.d("SEARCH", "SEARCH");
        // At most one fetch runs at a time. Calls made while a fetch is running, or after a short
        // page, do nothing; reloadData cancels the running one first.
        if( !isReachedEnd && !isSearchInProgress){

            // The flag is set before execute, so scroll events that arrive before the task starts
            // cannot start a second fetch.
            isSearchInProgress =  true;
            dataAsyncTask = new DataAsyncTask();
            dataAsyncTask.execute();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens the detail dialog for the clicked row. The position indexes the adapter's current
        // contents.
        showTransactionViewDialog(mAdapter.getItem(position));
        if (mListener != null) {
        }
    }



    private void showTransactionViewDialog(TransactionV2 transaction){
        // The child fragment manager makes this fragment the parent of the dialog.
        FragmentManager fm = getChildFragmentManager();
        TransactionViewDialogFragment dialog = TransactionViewDialogFragment.newInstance(transaction);
        dialog.show(fm, "Transaction");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_transaction_list, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // SearchView
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newQuery) {
                Toast.makeText(getActivity(), "SUBMIT: " + newQuery, Toast.LENGTH_SHORT).show();
                // The query is saved before reloading because the background task reads the field
                // when it runs. Returning false lets the SearchView carry out its default submit
                // handling.
                query = newQuery;
                reloadData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never filters. Only a submit sets the query.
                return false;
            }
        });

        MenuItem menuItem = menu.findItem(R.id.action_filter_today);
        // When the menu is built, only the Today item is marked checked, and only while that
        // filter is active.
        if(reportDateFilter == ReportDateFilter.Today){
            menuItem.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tapped item is checked before the switch, whichever item it is.
        item.setChecked(true);
        Calendar cal = Calendar.getInstance();
        switch (item.getItemId()) {
            case R.id.action_filter_today:
                reportDateFilter = ReportDateFilter.Today;
                // Both ends are set to the current moment. The range spans a single day only at
                // the date level.
                fromDate = new Date();
                toDate = new Date();
                reloadData();
                break;
            case R.id.action_filter_yesterday:
                reportDateFilter = ReportDateFilter.Yesterday;
                // Both ends are the same instant, one day before now.
                cal.add(Calendar.DATE, -1);
                fromDate = cal.getTime();
                toDate = cal.getTime();
                reloadData();
                break;
            case R.id.action_filter_this_week:
                reportDateFilter = ReportDateFilter.This_Week;
                Calendar currentDate = Calendar.getInstance();
                int firstDayOfWeek = currentDate.getFirstDayOfWeek();
                // Set the start date
                Calendar startDateCal = Calendar.getInstance();
                startDateCal.setTime(currentDate.getTime());
                // This counts the days back to the week's first day. With Sunday first (1) on a
                // Wednesday (4), (4+7-1)%7=3. With Monday first (2) on a Sunday (1), (1+7-2)%7=6.
                // Adding 7 keeps the result from going negative.
                int days = (startDateCal.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7;
                startDateCal.add(Calendar.DAY_OF_MONTH, -days);
                // Set the end date as 6 days after the start date
                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(startDateCal.getTime());
                // The start moves back by whole days and keeps the current time of day. The end is
                // the same time six days later.
                endDateCal.add(Calendar.DAY_OF_MONTH, 6);
                fromDate = startDateCal.getTime();
                toDate = endDateCal.getTime();
                reloadData();
                break;
            case R.id.action_filter_this_month:
                reportDateFilter = ReportDateFilter.This_Month;
                // The day is set to 1 for the start, then to the month's real last day for the
                // end, such as 31 for January or 28 or 29 for February. Both keep the current time
                // of day.
                cal.set(Calendar.DATE, 1);
                fromDate = cal.getTime();
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                toDate = cal.getTime();
                reloadData();
                break;
            case R.id.action_filter_custom:
                // Nothing is reloaded here. The data changes only when the dialog calls back
                // through onSaveCustomDateRange.
                reportDateFilter = ReportDateFilter.Custom;
                showCustomDateRangeDialog();
                break;
            default:
                break;
        }

        // Items handled above still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showCustomDateRangeDialog() {
        FragmentManager fm = getChildFragmentManager();
        CustomDateRangeDialogFragment dialog = CustomDateRangeDialogFragment.newInstance(fromDate, toDate);
        // The dialog's title string is also used as its fragment tag.
        dialog.show(fm, getActivity().getString(R.string.title_activity_custom_date_range));
    }

    /**
     * The text is set only when the list has an empty view and that view is a TextView. A null
     * empty view fails the instanceof test.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onSaveCustomDateRange(Date fromDate, Date toDate) {
        // The dialog's dates replace both ends. reportDateFilter is already Custom from the menu
        // step.
        this.fromDate = fromDate;
        this.toDate = toDate;
        reloadData();
    }

    @Override
    public void onTransactionDeleteComplete() {
        // After a delete, the list is fetched again from the start so the row shows its deleted
        // state.
        reloadData();
    }

    public void reloadData(){
        Log.d("SEARCH", "reloadData: " + isReachedEnd +         " :: " + isSearchInProgress);
        // Resetting the end flag lets paging start again after a short page was seen. A fetch still
        // running for the old filter is cancelled, so its rows are not added.
        if(dataAsyncTask != null) dataAsyncTask.cancel(false);
        // The flag is cleared even though the cancelled task may still be running in the
        // background. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so its
        // result never reaches the list.
        isSearchInProgress = false;
        isReachedEnd = false;
        // Clearing the list makes the next fetch start at offset 0. The adapter still shows the
        // old rows until the new page arrives and showData replaces them.
        list.clear();
        searchList();
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, List<TransactionV2>> {
        /**
         * Set in the background when the client throws a ServiceException, and read in
         * onPostExecute.
         */
        private String msg;
        @Override
        protected void onPreExecute() {
            listViewProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected List<TransactionV2> doInBackground(Void... params) {
            List<TransactionV2> allTransactions = null;
            try {
                TransactionClient client = new TransactionClient(getActivity());
                // The offset is list.size(), so after two full pages the next request starts at
                // 20. The query, user id and dates are read when the task runs, not when it is
                // created.
                allTransactions = client.getAllTransactions(list.size(), FETCH_SIZE, query, userId, fromDate, toDate);
            } catch (ServiceException e){
                // Only ServiceException is caught. It leaves the result null and keeps its
                // message.
                msg = e.getMessage();
            }
            return allTransactions;
        }

        @Override
        protected void onPostExecute(List<TransactionV2> transactionList) {
            if(listViewProgress != null){
                // The progress row is hidden before the activity check, so it goes away even when
                // nothing else is shown.
                listViewProgress.setVisibility(View.GONE);
            }
            // Nothing is shown once the fragment has left its activity.
            if(getActivity() == null) return;

            // A null result means the fetch failed. The message, or "Unknown error", is shown as a
            // toast and as the empty text. isReachedEnd is left unchanged, so later scrolling can
            // try again.
            if(transactionList == null){
                if(msg == null){
                    msg = "Unknown error";
                }
                Toast.makeText(getActivity(),msg,  Toast.LENGTH_SHORT).show();
                setEmptyText(msg);
            }else{
                // New rows are appended to the shared list, then the whole adapter is rebuilt from
                // it.
                list.addAll(transactionList);
                showData();

                // a page shorter than the fetch size means no more data
                if(transactionList.size() < FETCH_SIZE){
                    Log.d("SEARCH", "isReachedEnd=true");
                    isReachedEnd = true;
                }
            }
            // The flag is cleared after either the rows or the error have been shown, which lets
            // the next scroll or reload start a fetch.
            isSearchInProgress = false;

        }


    }



    /**
     * The adapter is emptied and refilled with every fetched row, not just the newest page, so its
     * contents always match the list.
     */
    private void showData(){
        mAdapter.clear();
        mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();

    }

}

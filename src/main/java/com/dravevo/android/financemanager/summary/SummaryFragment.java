/*
 * Shows a paged list of per-user transaction summaries for one date range, and opens a user's
 * transactions when a row is tapped. The range is held in reportDateFilter, fromDate and toDate.
 * Menu items recompute it, or the custom dialog returns it through onSaveCustomDateRange, and each
 * date change goes through reloadData, which resets paging. searchList starts a DataAsyncTask
 * unless one is running or the last page has arrived. The task fetches from offset list.size(),
 * appends the rows to list and copies the whole list into the adapter, and scrolling near the end
 * calls searchList again for the next page.
 */
package com.dravevo.android.financemanager.summary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.dravevo.android.financemanager.OnFragmentInteractionListener;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.UsersClient;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.transactions.TransactionListActivity;
import com.dravevo.android.financemanager.ws.model.UserTransactionSummaryV2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SummaryFragment extends Fragment implements AbsListView.OnItemClickListener, CustomDateRangeDialogFragment.CallbackListener {

    // the fragment initialization parameters
    public static final String ARG_ID = "ID";
    /**
     * Page size; a page that returns fewer rows than this marks the end of the data.
     */
    private static final int FETCH_SIZE = 100;

    private OnFragmentInteractionListener mListener;

    // CallbackListener is invoked when an item in the fragment's list is selected.
    private CallbackListener mListItemListener;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;
    private LinearLayout listViewProgress;
    private TextView typeTextView;

    // The Adapter which handles the data from list item objects
    private List<UserTransactionSummaryV2> list;
    /**
     * The adapter holds its own copy of list, which showData rebuilds after each page.
     */
    private SummaryListAdapter mAdapter;
    /**
     * True from the start of a fetch until its onPostExecute, so searchList will not start a
     * second task in the meantime.
     */
    private boolean isSearchInProgress = false;
    /**
     * Set once a short page arrives; only reloadData clears it.
     */
    private boolean isReachedEnd = false;
    /**
     * Kept so that reloadData can cancel a fetch still running for the previous range.
     */
    private DataAsyncTask asyncTask;

    private ReportDateFilter reportDateFilter;
    private Date fromDate;
    private Date toDate;

    public static SummaryFragment newInstance() {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Until the user picks a filter, the range is Today, with both dates set to the moment of
     * construction.
     */
    public SummaryFragment() {
        list = new ArrayList<>();

        reportDateFilter = ReportDateFilter.Today;
        fromDate = new Date();
        toDate = new Date();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        listViewProgress = (LinearLayout)view.findViewById(R.id.listViewProgress);
        typeTextView = (TextView)view.findViewById(R.id.typeTextView);

        mAdapter = new SummaryListAdapter(getActivity(), new ArrayList<UserTransactionSummaryV2>());
        mListView.setAdapter(mAdapter);

        //pagination
        mListView.setOnScrollListener(new EndlessScrollListener() {
            // page and totalItemsCount are ignored, because the offset comes from list.size();
            // searchList's flags drop calls made while a fetch runs or after the end.
            public void onLoadMore(int page, int totalItemsCount) {
                searchList();
            }
        });

        // The first fetch starts as soon as the view exists.
        listViewProgress.setVisibility(View.VISIBLE);
        searchList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The host activity must implement both this fragment's CallbackListener and
     * OnFragmentInteractionListener; otherwise a ClassCastException names it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListItemListener = (CallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallbackListener");
        }

        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListItemListener = null;
        mListener = null;
    }

    /**
     * Trigger search
     */
    private void searchList() {
        // The header is refreshed on every call, even when no fetch starts. It reads like
        // This_Week (<from> - <to>), using the enum's name with its underscore.
        String mainFilterName = Util.formatDate(fromDate, "dd-MMM-yyyy") + " - " + Util.formatDate(toDate, "dd-MMM-yyyy");
        typeTextView.setText(reportDateFilter.name() + " (" + mainFilterName + ")");

        Log.d("SEARCH", "SEARCH");
        if (!isReachedEnd && !isSearchInProgress) {
            isSearchInProgress = true;
            asyncTask = new DataAsyncTask();
            asyncTask.execute();
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Nothing changes when the list has no empty view or when that view is not a TextView.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only while an activity listener is attached; the intent carries both ends of the
        // range as Date extras, plus the filter's enum name.
        if (null != mListItemListener) {
            // Open the transactions of the selected user for the current date range.
            UserTransactionSummaryV2 model = mAdapter.getItem(position);

            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            intent.putExtra("ARG_USER_ID", model.getUser().getId());
            intent.putExtra("ARG_FROM_DATE", fromDate);
            intent.putExtra("ARG_TO_DATE", toDate);
            intent.putExtra("ARG_DATE_RANGE_TYPE", reportDateFilter.name());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSaveCustomDateRange(Date fromDate, Date toDate) {
        // reportDateFilter was already set to Custom when the dialog opened, so only the dates
        // change here.
        this.fromDate = fromDate;
        this.toDate = toDate;

        reloadData();
    }

    /**
     * Reset list and fetch server data
     */
    public void reloadData() {
        // Resets paging. With the list empty, the next fetch uses offset 0. A fetch still running
        // for the old range is cancelled, so its rows are not added.
        if (asyncTask != null) asyncTask.cancel(false);
        // Cleared by hand because a cancelled AsyncTask gets onCancelled instead of onPostExecute,
        // so the old task never resets this flag; without this line searchList would refuse to
        // start.
        isSearchInProgress = false;
        isReachedEnd = false;
        list.clear();
        searchList();
    }

    /**
     * Clear and add list items
     */
    private void showData() {
        // Rebuilding the adapter from the full list on each page keeps it equal to list.
        mAdapter.clear();
        mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_summary_list, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Only the Today item is marked here, and only while Today is the active filter; other
        // choices are marked when they are selected in onOptionsItemSelected.
        MenuItem menuItem = menu.findItem(R.id.action_filter_today);
        if (reportDateFilter == ReportDateFilter.Today) {
            menuItem.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tapped item is marked before the switch; ids not listed fall through to default
        // without changing the range.
        item.setChecked(true);

        Calendar cal = Calendar.getInstance();

        switch (item.getItemId()) {
            case R.id.action_filter_today: {
                reportDateFilter = ReportDateFilter.Today;

                fromDate = new Date();
                toDate = new Date();
                reloadData();
                break;
            }
            case R.id.action_filter_yesterday: {
                reportDateFilter = ReportDateFilter.Yesterday;

                // Both ends become the same moment, one day before now.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                fromDate = cal.getTime();
                toDate = cal.getTime();

                reloadData();
                break;
            }
            case R.id.action_filter_this_week: {
                reportDateFilter = ReportDateFilter.This_Week;

                Calendar currentDate = Calendar.getInstance();

                int firstDayOfWeek = currentDate.getFirstDayOfWeek();

                Calendar startDateCal = Calendar.getInstance();
                startDateCal.setTime(currentDate.getTime());
                // Steps back to the locale's first day of the week. With Sunday first (1) on a
                // Wednesday (4), days is (4+7-1)%7 = 3, back to Sunday. With Monday first (2) on a
                // Sunday (1), days is (1+7-2)%7 = 6, back to Monday. Adding 7 keeps the value
                // non-negative before the modulo.
                int days = (startDateCal.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek ) % 7;
                startDateCal.add(Calendar.DAY_OF_MONTH, -days);//Parametrized required days of week - back from any day in current week

                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(startDateCal.getTime());
                // The end is six days after the start, and both ends keep the current time of day.
                endDateCal.add(Calendar.DAY_OF_MONTH, 6);

                fromDate = startDateCal.getTime();
                toDate = endDateCal.getTime();

                reloadData();
                break;
            }
            case R.id.action_filter_this_month: {
                reportDateFilter = ReportDateFilter.This_Month;

                // cal starts at now, so both ends keep the current time of day; for example, in a
                // 30-day month toDate falls on day 30.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                fromDate = cal.getTime();

                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                toDate = cal.getTime();

                reloadData();
                break;
            }
            case R.id.action_filter_custom: {
                // Only the filter changes now; the dates change, and the data reloads, when the
                // dialog's Apply calls onSaveCustomDateRange.
                reportDateFilter = ReportDateFilter.Custom;
                showCustomDateRangeDialog();
                break;
            }
            default: {
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void showCustomDateRangeDialog() {
        FragmentManager fm = getChildFragmentManager();
        // The current range pre-fills the dialog, and the child fragment manager makes this
        // fragment the dialog's parent, which the dialog's onAttach falls back to as its callback.
        CustomDateRangeDialogFragment dialog = CustomDateRangeDialogFragment.newInstance(fromDate, toDate);
        dialog.show(fm, getActivity().getString(R.string.title_activity_custom_date_range));
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, List<UserTransactionSummaryV2>> {
        private String msg;

        @Override
        protected void onPreExecute() {
            listViewProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected List<UserTransactionSummaryV2> doInBackground(Void... params) {
            List<UserTransactionSummaryV2> summary;
            // Only ServiceException is caught, and a null result tells onPostExecute that the
            // fetch failed.
            try {
                UsersClient usersClient = new UsersClient(getActivity());
                // The offset is the row count so far: after two full pages list.size() is 200, so
                // the next request asks for up to 100 rows starting at 200.
                summary = usersClient.getSummary(list.size(), FETCH_SIZE, fromDate, toDate);
            } catch (ServiceException e) {
                msg = e.getMessage();
                summary = null;
            }

            return summary;
        }

        @Override
        protected void onPostExecute(List<UserTransactionSummaryV2> transactionList) {
            if (listViewProgress != null) {
                listViewProgress.setVisibility(View.GONE);
            }
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) return;

            // On failure isReachedEnd stays false, so the next scroll or reload tries the same
            // offset again.
            if (transactionList == null){
                if (msg == null) {
                    msg = "Unknown error";
                }

                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                setEmptyText(msg);
            } else {
                list.addAll(transactionList);
                showData();

                // A page shorter than FETCH_SIZE is the last one.
                if (transactionList.size() < FETCH_SIZE) {
                    // For example, 137 rows arrive as pages of 100 and 37, and the second page
                    // ends it; with exactly 100 rows, the second fetch returns 0 rows and ends it.
                    Log.d("SEARCH", "isReachedEnd=true");
                    isReachedEnd = true;
                }
            }
            // Cleared only after the page is appended, so a scroll in the meantime cannot request
            // the same offset twice.
            isSearchInProgress = false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface CallbackListener {
        void onUserSummarySelect(UserTransactionSummaryV2 userSummary);
    }
}

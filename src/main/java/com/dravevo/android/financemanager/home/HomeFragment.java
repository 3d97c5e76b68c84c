/*
 * Shows the home screen. When its view is created, it opens a blocking loading dialog and starts a
 * background task, which syncs company data if the network is up, reads account type summaries
 * from the local database, and adds one bar chart per summary to the host activity's layout. The
 * fragment and the task share the dialog: the task shows it before work starts and dismisses it on
 * completion, and the fragment also dismisses it on detach and on destroy. onAttach requires the
 * host context to implement OnFragmentInteractionListener.
 */
package com.dravevo.android.financemanager.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.dravevo.android.financemanager.OnFragmentInteractionListener;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.SyncService;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.model.AccountTypeSummary;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView before the task starts, because onPreExecute shows it straight away.
     */
    private ProgressDialog progressDialog;

    public HomeFragment() {}

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new sync task starts each time the view is created, after the dialog it uses exists.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        progressDialog = new ProgressDialog(getActivity());

        new SyncDataAsyncTask().execute();

        return view;
    }

    /**
     * Fails fast when the host does not implement the listener, and rethrows the cast failure with
     * a message that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dismisses the dialog so it does not stay on screen once the fragment leaves its activity;
     * onDestroy does the same.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    private ArrayList<BarDataSet> getDataSet() {
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        BarEntry v1e1 = new BarEntry(110.000f, 0);
        valueSet1.add(v1e1);
        BarEntry v1e2 = new BarEntry(40.000f, 1);
        valueSet1.add(v1e2);
        BarEntry v1e3 = new BarEntry(60.000f, 2);
        valueSet1.add(v1e3);
        BarEntry v1e4 = new BarEntry(30.000f, 3);
        valueSet1.add(v1e4);
        BarEntry v1e5 = new BarEntry(90.000f, 4);
        valueSet1.add(v1e5);
        BarEntry v1e6 = new BarEntry(100.000f, 5);
        valueSet1.add(v1e6);

        ArrayList<BarEntry> valueSet2 = new ArrayList<>();
        BarEntry v2e1 = new BarEntry(150.000f, 0);
        valueSet2.add(v2e1);
        BarEntry v2e2 = new BarEntry(90.000f, 1);
        valueSet2.add(v2e2);
        BarEntry v2e3 = new BarEntry(120.000f, 2);
        valueSet2.add(v2e3);
        BarEntry v2e4 = new BarEntry(60.000f, 3);
        valueSet2.add(v2e4);
        BarEntry v2e5 = new BarEntry(20.000f, 4);
        valueSet2.add(v2e5);
        BarEntry v2e6 = new BarEntry(80.000f, 5);
        valueSet2.add(v2e6);

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Brand 1");
        barDataSet1.setColor(Color.rgb(0, 155, 0));
        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "Brand 2");
        barDataSet2.setColors(ColorTemplate.COLORFUL_COLORS);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        return dataSets;
    }

    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();
        xAxis.add("JAN");
        xAxis.add("FEB");
        xAxis.add("MAR");
        xAxis.add("APR");
        xAxis.add("MAY");
        xAxis.add("JUN");
        return xAxis;
    }

    /**
     * Loads the data behind the home charts. doInBackground yields the summaries or null, and msg
     * carries the reason for a null result to onPostExecute, which runs on the UI thread.
     */
    private class SyncDataAsyncTask extends AsyncTask<Void, Void, List<AccountTypeSummary>> {

        /**
         * Set only on failure; a null result with no message is reported as "Unknown error".
         */
        private String msg;

        /**
         * The user cannot cancel the dialog, and it spins until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Returns null when no stored user is found, or when the sync throws ServiceException; in
         * that case the local summaries are not read at all. With no network connection, the sync
         * is skipped and the summaries come from data already stored locally.
         */
        @Override
        protected List<AccountTypeSummary> doInBackground(Void... params) {
            List<AccountTypeSummary> accountTypeSummary = null;

            try {

                UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
                if(oAuth == null) {
                    msg = "Credentials expired; Please try loggin in again";
                    return null;
                }

                if(AndroidUtil.isNetworkConnected()) {
                    SyncService service = new SyncService(getActivity(), oAuth);
                    service.syncCompanyData();
                }

                AccountHelper accountHelper = new AccountHelper(getActivity());
                accountTypeSummary = accountHelper.getAccountTypeSummary();

            } catch (ServiceException e) {
                msg = e.getMessage();
            }

            return accountTypeSummary;
        }

        /**
         * Dismisses the dialog before anything else, so it closes on both success and failure. It
         * then shows a toast or builds the charts.
         */
        @Override
        protected void onPostExecute(List<AccountTypeSummary> list) {

            if (progressDialog != null) progressDialog.dismiss();
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) return;

            if (list == null) {
                if (msg == null) msg = "Unknown error";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {

                // Charts are appended to a LinearLayout looked up in the activity by id, after
                // whatever it already holds.
                LinearLayout homeLayout = (LinearLayout) getActivity().findViewById(R.id.homeRelativeLayout);

                // One bar chart per account type summary
                for (AccountTypeSummary data : list) {

                    Log.d("CHART_VAL", data.getTotal() + ", " + data.getPaid() + ", " + data.getBalance());

                    BarChart chart = new BarChart(getActivity());
                    // setMinimumHeight takes pixels, so this height does not scale with screen
                    // density.
                    chart.setMinimumHeight(500);


                    // Each data set holds a single bar. Total, paid and balance get x values 0, 1
                    // and 2 and their y values from the summary, so the legend shows three
                    // coloured entries.
                    List<BarEntry> totalEntries = new ArrayList<>();
                    totalEntries.add(new BarEntry(0f, data.getTotal()));

                    List<BarEntry> paidEntries = new ArrayList<>();
                    paidEntries.add(new BarEntry(1f, data.getPaid()));

                    List<BarEntry> balanceEntries = new ArrayList<>();
                    balanceEntries.add(new BarEntry(2f, data.getBalance()));


                    BarDataSet totalBarDataSet;
                    BarDataSet paidBarDataSet;
                    BarDataSet balanceBarDataSet;

                    // Only Loan summaries get loan labels; every other account type is labelled
                    // Deposit, Withdraw and Balance.
                    if (data.getAccountType() == AccountType.Loan) {
                        totalBarDataSet = new BarDataSet(totalEntries, "Loan");
                        paidBarDataSet = new BarDataSet(paidEntries, "Paid");
                        balanceBarDataSet = new BarDataSet(balanceEntries, "Balance");
                    } else {
                        totalBarDataSet = new BarDataSet(totalEntries, "Deposit");
                        paidBarDataSet = new BarDataSet(paidEntries, "Withdraw");
                        balanceBarDataSet = new BarDataSet(balanceEntries, "Balance");
                    }

                    totalBarDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.blue));
                    totalBarDataSet.setValueTextSize(14f);

                    paidBarDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.green));
                    paidBarDataSet.setValueTextSize(14f);

                    balanceBarDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.orange));
                    balanceBarDataSet.setValueTextSize(14f);

                    // groupBars places the three single-bar sets side by side as one group
                    // starting at x = 0, replacing the x values set above. With a width of 0.65
                    // and a bar space of 0.02, each slot is 0.67, so the group spans 3 × 0.67 +
                    // 0.06 = 2.07.
                    float groupSpace = 0.06f;
                    float barSpace = 0.02f;
                    float barWidth = 0.65f;

                    BarData barData = new BarData(totalBarDataSet, paidBarDataSet, balanceBarDataSet);
                    // The bar width must be set before groupBars, which reads it from the chart
                    // data to space the bars.
                    barData.setBarWidth(barWidth);

                    chart.setData(barData);
                    chart.groupBars(0f, groupSpace, barSpace);


                    // Axis labels, grid lines and axis lines are all hidden, leaving only the
                    // bars, their values, the legend and the description.
                    chart.getAxisLeft().setDrawLabels(false);
                    chart.getAxisRight().setDrawLabels(false);

                    chart.getXAxis().setDrawLabels(false);

                    chart.getAxisLeft().setDrawGridLines(false);
                    chart.getAxisLeft().setDrawAxisLine(false);
                    chart.getAxisRight().setDrawGridLines(false);
                    chart.getAxisRight().setDrawAxisLine(false);

                    chart.getXAxis().setDrawGridLines(false);
                    chart.getXAxis().setDrawAxisLine(false);

                    chart.getLegend().setEnabled(true);

                    // Values are drawn above the bars, and zoom and scaling gestures are turned
                    // off, so the chart keeps a fixed scale.
                    chart.setDrawValueAboveBar(true);
                    chart.setPinchZoom(false);
                    chart.setDoubleTapToZoomEnabled(false);
                    chart.setScaleEnabled(false);

                    Description description = new Description();
                    // Shows the account type's enum name in upper case, for example LOAN for
                    // AccountType.Loan.
                    description.setText(data.getAccountType().name().toUpperCase());
                    description.setTextSize(18f);
                    chart.setDescription(description);


                    chart.getLegend().setTextSize(16);


                    // Forces a redraw with the new data before the chart is added to the layout.
                    chart.invalidate();

                    homeLayout.addView(chart);
                }
            }
        }
    }
}

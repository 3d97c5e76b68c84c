/*
 * Dialog that lets the user choose a from date and a to date and hands both to a callback. Each
 * date is kept as a Date in the tag of its EditText, while the text shows it as dd-MMM-yyyy.
 * onSave and onSaveInstanceState read only the tags, so a picked date counts only once its tag is
 * updated. Apply passes the two tags to the listener found in onAttach and then dismisses the
 * dialog.
 */
package com.dravevo.android.financemanager.summary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dravevo.android.financemanager.BaseDialogFragment;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.util.AndroidUtil;

import java.util.Date;

public class CustomDateRangeDialogFragment extends BaseDialogFragment {
    /**
     * These keys are shared by the arguments bundle and the saved state, which is why onCreateView
     * can read the dates from either one.
     */
    private static final String ARG_FROM_DATE = "ARG_FROM_DATE";
    private static final String ARG_TO_DATE = "ARG_TO_DATE";

    private EditText fromDateEditText;
    private EditText toDateEditText;
    private Button applyButton;

    private CallbackListener mListener;

    /**
     * Factory method to obtain an instance of CustomDateRangeDialogFragment from outside the class
     * @return A new instance of fragment CustomDateRangeDialogFragment.
     */
    public static CustomDateRangeDialogFragment newInstance(Date fromDate, Date toDate) {
        CustomDateRangeDialogFragment frag = new CustomDateRangeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FROM_DATE, fromDate);
        args.putSerializable(ARG_TO_DATE, toDate);
        frag.setArguments(args);
        return frag;
    }

    public CustomDateRangeDialogFragment() {
        // Empty constructor is required for BaseDialogFragment
        // Use newInstance instead as a best practice
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_custom_date_range_selection, container);
        getDialog().setTitle(R.string.title_activity_custom_date_range);

        // Both arguments are expected to come from newInstance. A missing date reaches
        // Util.formatDate as null. After recreation the dates picked before it come back, to
        // match the restored text.
        Bundle dates = savedInstanceState != null ? savedInstanceState : getArguments();
        Date fromDate = (Date)dates.getSerializable(ARG_FROM_DATE);
        Date toDate = (Date)dates.getSerializable(ARG_TO_DATE);

        fromDateEditText = rootView.findViewById(R.id.fromDateEditText);
        fromDateEditText.setText(Util.formatDate(fromDate, "dd-MMM-yyyy"));
        fromDateEditText.setTag(fromDate);
        // Each field passes itself to openDatePicker, from BaseDialogFragment, so the picker acts
        // on the field that was tapped.
        fromDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openDatePicker(fromDateEditText);
            }
        });

        toDateEditText = rootView.findViewById(R.id.toDateEditText);
        toDateEditText.setText(Util.formatDate(toDate, "dd-MMM-yyyy"));
        toDateEditText.setTag(toDate);
        toDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openDatePicker(toDateEditText);
            }
        });

        markRequiredFields();

        applyButton = rootView.findViewById(R.id.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSave();
            }
        });

        return rootView;
    }

    /**
     * The activity is tried first. When it does not implement CallbackListener, the parent
     * fragment is used instead; that covers SummaryFragment, which shows this dialog on its child
     * fragment manager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (CallbackListener) context;
        } catch (ClassCastException e) {
            //try to get callback from parentFrag
            try {
                mListener = (CallbackListener) getParentFragment();
            } catch (ClassCastException parentCastException) {
                throw new ClassCastException(context.toString() + " must implement CallbackListener");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_FROM_DATE, (Date) fromDateEditText.getTag());
        outState.putSerializable(ARG_TO_DATE, (Date) toDateEditText.getTag());
    }

    @Override
    public void onDelete() {}

    /**
     * Full width with content height; setCancelable(false) stops back presses and outside touches
     * from closing the dialog, so here it is closed by Apply.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
        }
    }

    private void markRequiredFields() {
        AndroidUtil.setRequiredField(fromDateEditText);
        AndroidUtil.setRequiredField(toDateEditText);
    }

    /**
     * Pass the selected date range to the listener and close the dialog
     */
    private void onSave() {
        // The listener is called before dismiss, with the two tag values as they stand, null
        // included.
        Date fromDate = (Date)fromDateEditText.getTag();
        Date toDate = (Date)toDateEditText.getTag();

        mListener.onSaveCustomDateRange(fromDate, toDate);
        dismiss();
    }

    /**
     * Implemented by the host activity or, failing that, by the parent fragment that shows this
     * dialog.
     */
    public interface CallbackListener {
        void onSaveCustomDateRange(Date fromDate, Date toDate);
    }
}

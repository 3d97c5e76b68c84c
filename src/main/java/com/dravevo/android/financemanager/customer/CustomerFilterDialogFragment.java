/*
 * Shows a dialog for choosing which customer group the customer list is filtered by. onCreateView
 * builds the spinner from the stored groups, with an "All" entry placed first, and preselects the
 * group saved in shared preferences. Apply and Reset each write a CustomerFilterOptions to
 * preferences, hand it to the parent CustomerFragment, and then dismiss the dialog. Group id 0 is
 * what gets saved for "All". Both handlers cast getParentFragment to CustomerFragment, so the
 * dialog must be shown from that fragment's child fragment manager.
 */
package com.dravevo.android.financemanager.customer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dravevo.android.financemanager.BaseDialogFragment;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;
import com.dravevo.android.financemanager.util.SharedPreferenceHelper;
import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;

import java.util.ArrayList;
import java.util.List;

public class CustomerFilterDialogFragment extends BaseDialogFragment {

    /**
     * The saved options, read in onCreateView only to pick the initial spinner position; onReset
     * replaces them with defaults.
     */
    private CustomerFilterOptions model;
    private Spinner groupSpinner;
    /**
     * Group at index i appears at spinner position i+1, because "All" occupies position 0.
     */
    List<SyncCustomerGroupV2> groupList;
    ArrayAdapter<String> groupAdapter;
    private Button resetButton;
    private Button applyButton;

    public static CustomerFilterDialogFragment newInstance() {
        CustomerFilterDialogFragment frag = new CustomerFilterDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_customer_filter_options, container);
        getDialog().setTitle(R.string.title_activity_filter);

        groupSpinner = (Spinner) view.findViewById(R.id.groupSpinner);

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        this.model = helper.getCustomerFilterOptions();

        this.resetButton = (Button) view.findViewById(R.id.resetButton);
        this.applyButton = (Button) view.findViewById(R.id.applyButton);

        List<String> groupArray = new ArrayList<String>();
        // Kept at position 0 so that onSave can treat position 0 as no group, stored as id 0.
        groupArray.add("All");

        CustomerGroupHelper customerGroupHelper = new CustomerGroupHelper(getActivity());
        groupList = customerGroupHelper.getList();
        // Stays 0 ("All") when the saved id matches no listed group, for example a saved 0 or a
        // group no longer in the list.
        int selectedGroupPosition = 0;
        for (int i=0; i < groupList.size(); i++) {
            SyncCustomerGroupV2 group = groupList.get(i);
            groupArray.add(group.getName());
            // Example: if the saved id is 7 and the third group (i=2) has id 7, the spinner opens
            // at position 3.
            if (group.getId() == model.getGroupId()) {
                selectedGroupPosition = i+1;
            }
        }
        groupAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, groupArray);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setSelection(selectedGroupPosition);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReset();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        return view;
    }

    @Override
    public void onDelete() {}

    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Makes the dialog span the full screen width, while its height follows the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps the spinner position back to a group id. Position 0 gives -1 and so id 0. Position 3
     * gives index 2 in groupList. The result is saved to preferences before the parent is told,
     * then the dialog closes.
     */
    private void onSave() {

        int groupPosition = groupSpinner.getSelectedItemPosition() - 1;
        long groupId = 0;
        if (groupPosition >= 0) {
            groupId = groupList.get(groupPosition).getId();
        }

        CustomerFilterOptions model = new CustomerFilterOptions();
        model.setGroupId(groupId);
        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        helper.saveCustomerFilterOptions(model);

        // Throws ClassCastException if the host fragment is not a CustomerFragment.
        CustomerFragment fragment = (CustomerFragment) this.getParentFragment();
        fragment.saveFilterOptions(model);

        this.dismiss();
    }

    /**
     * Ignores the spinner and stores default options, with group 0, in both preferences and the
     * parent.
     */
    private void onReset() {
        this.model = new CustomerFilterOptions();
        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        helper.saveCustomerFilterOptions(this.model);

        CustomerFragment fragment = (CustomerFragment) this.getParentFragment();
        fragment.saveFilterOptions(this.model);

        this.dismiss();
    }

}

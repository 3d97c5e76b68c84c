/*
 * Lets the user choose how the account list is filtered and stores that choice. When the view is
 * created, the last saved AccountFilterOptions are read through SharedPreferenceHelper. They
 * preselect the account type, due option and customer group spinners and fill the balance checkbox
 * and field. Apply builds a fresh options object from the widgets and Reset uses a default one;
 * both write it back through SharedPreferenceHelper, pass it to the parent AccountListFragment
 * through saveFilterOptions and close the dialog. The group spinner and groupList are offset by
 * one, because spinner position 0 is the added "All" entry.
 */
package com.dravevo.android.financemanager.account;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravevo.android.financemanager.BaseDialogFragment;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;
import com.dravevo.android.financemanager.util.SharedPreferenceHelper;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;

import java.util.ArrayList;
import java.util.List;

public class AccountFilterDialogFragment extends BaseDialogFragment {

    private Spinner accountTypeSpinner;
    private Spinner dueOptionSpinner;
    private Spinner groupSpinner;
    private Button resetButton;
    private Button applyButton;
    private CheckBox applyBalanceFilterCheckBox;
    private EditText balanceEditText;
    /**
     * Options read from preferences while the view is built and used only to preselect the
     * widgets; onSave builds its own object instead, and onReset replaces this one with defaults.
     */
    private AccountFilterOptions model;
    ArrayAdapter<String> accountTypeAdapter;
    ArrayAdapter<String> dueOptionAdapter;
    ArrayAdapter<String> groupAdapter;
    /**
     * Groups loaded from CustomerGroupHelper in onCreateView. Index i here is spinner position i +
     * 1, and onSave reads it back by that offset, so this must stay the list the spinner was built
     * from.
     */
    List<SyncCustomerGroupV2> groupList;

    public AccountFilterDialogFragment() {}

    /**
     * The arguments bundle is empty; the dialog takes all of its starting state from preferences
     * in onCreateView.
     */
    public static AccountFilterDialogFragment newInstance() {
        AccountFilterDialogFragment frag = new AccountFilterDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_account_filter_options, container);

        getDialog().setTitle(R.string.title_activity_filter);

        accountTypeSpinner = (Spinner) view.findViewById(R.id.accountTypeSpinner);
        dueOptionSpinner = (Spinner) view.findViewById(R.id.dueOptionsSpinner);
        groupSpinner = (Spinner) view.findViewById(R.id.groupSpinner);
        balanceEditText = (EditText) view.findViewById(R.id.balanceEditText);

        applyBalanceFilterCheckBox = (CheckBox) view.findViewById(R.id.applyBalanceFilterCheckBox);
        // Keeps the balance field editable only while the checkbox is ticked.
        applyBalanceFilterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                balanceEditText.setEnabled(applyBalanceFilterCheckBox.isChecked());
            }
        });

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        model = helper.getAccountFilterOptions();

        resetButton = (Button) view.findViewById(R.id.resetButton);
        applyButton = (Button) view.findViewById(R.id.applyButton);

        applyBalanceFilterCheckBox.setChecked(model.isApplyBalanceFilter());
        // Also set directly, because setChecked notifies the listener only when the checked state
        // actually changes.
        balanceEditText.setEnabled(model.isApplyBalanceFilter());
        // The field always receives a number, even when the balance filter is off; default options
        // give "0".
        balanceEditText.setText("" + model.getBalance());

        List<String> accountTypeArray = new ArrayList<>();
        accountTypeArray.add("All");
        accountTypeArray.add(AccountType.Loan.name());
        accountTypeArray.add(AccountType.Pigmy.name());

        accountTypeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, accountTypeArray);
        accountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        // Positions are fixed by the list above: 0 All, 1 Loan, 2 Pigmy. The saved type is matched
        // ignoring case, and an unmatched value makes no setSelection call.
        if (model.getAccountType().equalsIgnoreCase("All")) {
            accountTypeSpinner.setSelection(0);
        } else if (model.getAccountType().equalsIgnoreCase(AccountType.Loan.name())) {
            accountTypeSpinner.setSelection(1);
        } else if (model.getAccountType().equalsIgnoreCase(AccountType.Pigmy.name())) {
            accountTypeSpinner.setSelection(2);
        }

        List<String> dueOptionArray = new ArrayList<>();
        dueOptionArray.add(DueOption.All.name());
        dueOptionArray.add(DueOption.Due.name());
        dueOptionArray.add(DueOption.Overdue.name());

        dueOptionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dueOptionArray);
        dueOptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dueOptionSpinner.setAdapter(dueOptionAdapter);
        // The ordinal is used as the position, which holds only while this list follows the
        // declaration order of DueOption.
        dueOptionSpinner.setSelection(model.getDueOption().ordinal());


        List<String> groupArray = new ArrayList<>();
        groupArray.add("All");
        CustomerGroupHelper customerGroupHelper = new CustomerGroupHelper(getActivity());
        groupList = customerGroupHelper.getList();
        // Position 0 is "All"; it stays selected when the saved group id matches no loaded group.
        int selectedGroupPosition = 0;
        for (int i = 0; i < groupList.size(); i++) {
            SyncCustomerGroupV2 group = groupList.get(i);
            groupArray.add(group.getName());
            if (group.getId() == model.getGroupId()) {
                // Shifted by one for the "All" entry, so a match at groupList index 2 selects
                // position 3.
                selectedGroupPosition = i + 1;
            }
        }
        groupAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, groupArray);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setSelection(selectedGroupPosition);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReset();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        });

        return view;
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null)
        {

            // Widens the dialog window to the parent's width while its height still fits the
            // content; getDialog can return null, so it is checked first.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Validates the balance text, turns each widget back into an AccountFilterOptions value and
     * persists it before notifying the parent.
     */
    private void onSave() {

        String balanceStr = balanceEditText.getText().toString();

        // An empty balance blocks saving even when the balance filter is unchecked; the error is
        // shown on the field and nothing is stored.
        if(TextUtils.isEmpty(balanceStr)) {

            balanceEditText.setError("required");
            balanceEditText.requestFocus();
            return;
        }

        String accountTypeStr = accountTypeSpinner.getSelectedItem().toString();
        // The spinner items are DueOption names, so valueOf maps the selected text straight back
        // to its constant.
        DueOption dueOption = DueOption.valueOf(dueOptionSpinner.getSelectedItem().toString());
        long groupId = 0;

        // Undoes the "All" offset: position 0 gives -1 and leaves groupId at 0, while position 3
        // gives groupList index 2.
        int groupPosition = groupSpinner.getSelectedItemPosition() - 1;
        if (groupPosition >= 0) {
            groupId = groupList.get(groupPosition).getId();
        }

        // This local object shadows the field, so the options shown when the dialog opened are
        // left untouched.
        AccountFilterOptions model = new AccountFilterOptions();
        model.setGroupId(groupId);
        model.setAccountType(accountTypeStr);
        model.setDueOption(dueOption);
        model.setApplyBalanceFilter(applyBalanceFilterCheckBox.isChecked());
        model.setBalance(Long.parseLong(balanceStr));

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        // Stored first so the next opening of this dialog shows the same choices; the cast after
        // this requires the dialog to be shown as a child of AccountListFragment.
        helper.saveAccountFilterOptions(model);

        ((AccountListFragment)getParentFragment()).saveFilterOptions(model);
        dismiss();
    }

    /**
     * Restores the defaults without reading the widgets or checking the balance field, then takes
     * the same save, notify and dismiss steps as onSave.
     */
    private void onReset() {

        model = new AccountFilterOptions();
        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        helper.saveAccountFilterOptions(model);

        ((AccountListFragment)getParentFragment()).saveFilterOptions(model);
        dismiss();
    }
}

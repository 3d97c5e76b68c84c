/*
 * Shows a customer's email, address and Aadhaar number, read by id from the local CustomerHelper
 * store. onCreate takes the id from the fragment arguments, defaulting to 0 without them, and
 * onCreateView reads the record and fills the three text views on each view creation.
 */
package com.dravevo.android.financemanager.customer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;

public class CustomerDetailsFragment extends Fragment {

    public static final String ARG_ID = "ID";

    private long modelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets the fragment add its own items to the host activity's options menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            modelId = getArguments().getLong(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_details, container, false);
        CustomerHelper helper = new CustomerHelper(getActivity());
        // The record is read directly while the view is built, not through a loader, so each view
        // creation runs the query again.
        SyncCustomerV2 customer = helper.getById(modelId);
        TextView emailIdTextView = (TextView)view.findViewById(R.id.emailIdTextView);
        TextView addressTextView = (TextView)view.findViewById(R.id.addressTextView);
        TextView aadharNoTextView = (TextView)view.findViewById(R.id.aadharNoTextView);
        emailIdTextView.setText(customer.getEmailId());
        addressTextView.setText(customer.getAddress());
        aadharNoTextView.setText(customer.getAadharNo());
        return view;
    }

    public void updateData() {
    }
}

/*
 * Lists device types for a device whose address arrives in the launching intent, and returns the
 * chosen type with that address to the caller. The result starts as RESULT_CANCELED, so backing
 * out reports no choice. A tap stores the tapped text as DEVICE_TYPE, puts DEVICE_ADDRESS back,
 * and finishes with RESULT_OK using the launching intent as the result data.
 */
package com.dravevo.android.financemanager.pairprinter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.android.financemanager.BaseViewActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.Constants;

public class DeviceTypesActivity extends BaseViewActivity {

    private ArrayAdapter<String> deviceTypeArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_types);
        setResult(RESULT_CANCELED);

        deviceTypeArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView deviceTypeListView = (ListView) findViewById(R.id.deviceTypesListView);
        deviceTypeListView.setAdapter(deviceTypeArrayAdapter);
        deviceTypeListView.setOnItemClickListener(listItemClickListener);

        // CASH_DEVICE is the only entry, so every successful result carries that type.
        deviceTypeArrayAdapter.add(Constants.CASH_DEVICE);
    }

    @Override
    public void onDelete() {

    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String deviceType = ((TextView) v).getText().toString();
            // Reads the address from the launching intent's extras, which must be present for the
            // tap to succeed.
            String deviceAddress = getIntent().getExtras().getString(DeviceActivity.DEVICE_ADDRESS);
            getIntent().putExtra(DeviceActivity.DEVICE_TYPE, deviceType);
            getIntent().putExtra(DeviceActivity.DEVICE_ADDRESS, deviceAddress);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    };

}

/*
 * Lets the user pick Bluetooth printers and store one as the default cash-device printer in the
 * printer-settings SharedPreferences. onCreate sets up two lists. The first holds bonded printers,
 * rebuilt by populatePairedDevices from getBondedDevices and the stored address. The second holds
 * unbonded printers found by discovery, which broadcastReceiver fills as ACTION_FOUND broadcasts
 * arrive. Tapping a bonded row opens showPrompt to save it as the default or test it, and tapping
 * a found row opens showPairPrinterPrompt to pair and save it. Pairing, testing and unpairing run
 * in AsyncTasks that share progressDialog and report by toast.
 */
package com.dravevo.android.financemanager.pairprinter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseViewActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.printer.PairService;
import com.dravevo.android.financemanager.constants.Constants;
import com.dravevo.android.financemanager.constants.PrinterType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceActivity extends BaseViewActivity {

    private static final String TAG = DeviceActivity.class.getSimpleName();
    /**
     * Intent extra keys for a device's address and type. DeviceTypesActivity reads the address
     * under DEVICE_ADDRESS and returns both, and onActivityResult reads them back.
     */
    public static String DEVICE_ADDRESS = "device_address";
    public static String DEVICE_TYPE = "device_type";
    /**
     * Request codes that onActivityResult switches on to tell returning activities apart. In this
     * class only REQUEST_ENABLE_BT is passed to startActivityForResult.
     */
    private static final int INTENT_SELECT_DEVICE_TYPE_REQUEST = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int PAIR_DEVICE_REQUEST = 3;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Both adapters hold rows of the form name\naddress, and the paired list may add a third line
     * marking the stored cash device. Either list may instead hold a single-line placeholder,
     * which the click listeners skip because it has no newline.
     */
    private ArrayAdapter<String> pairedDevicesArrayAdapter;
    private ArrayAdapter<String> newDevicesArrayAdapter;

    private Button scanButton;
    private Button unPairAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An optional MESSAGE extra from the launching intent is shown once as a short toast.
        String msg = getIntent().getStringExtra("MESSAGE");
        if (msg != null) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        // getDefaultAdapter returns null when the hardware has no Bluetooth. All the adapter, list
        // and button setup below is then skipped, so onDestroy must test the same null before
        // touching the receiver.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Context context = new ContextWrapper(getBaseContext());
        String path = context.getFilesDir().getAbsolutePath();

        // Bluetooth is not supported on this device
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        } else {

            // Enabling is only requested here. Setup continues without waiting, and the answer
            // arrives under REQUEST_ENABLE_BT in onActivityResult.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            // Initialize the button to perform device discovery
            scanButton = (Button) findViewById(R.id.button_scan);
            // A scan first refreshes the bonded list, then restarts discovery and hides the
            // button. The receiver shows the button again on ACTION_DISCOVERY_FINISHED, so the
            // button cannot start a second scan while one is running.
            scanButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    populatePairedDevices();
                    doDiscovery();
                    v.setVisibility(View.GONE);
                }
            });

            unPairAllButton = (Button) findViewById(R.id.unPairAll);
            unPairAllButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removing every bond runs off the main thread. The task shows the progress
                    // dialog and rebuilds the bonded list when it is done.
                    new UnPairAllAsyncTask().execute();
                }
            });

            //enable discovery mode
            if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300); // 300 seconds
                startActivity(discoverableIntent);
            }

            //when device is in discovery mode, discover the nearby bluetooth enabled devices
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The same receiver is registered once per action. The single unregisterReceiver call
            // in onDestroy removes both registrations.
            this.registerReceiver(broadcastReceiver, filter);
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            this.registerReceiver(broadcastReceiver, filter);

            // Set up the ListView for already paired devices
            pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

            ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
            pairedListView.setAdapter(pairedDevicesArrayAdapter);
            pairedListView.setOnItemClickListener(listItemClickListener);

            // Filled at once so bonded printers appear without a scan. The new-devices list stays
            // empty until discovery adds rows.
            populatePairedDevices();

            newDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

            // Find and set up the ListView for newly discovered devices
            ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
            newDevicesListView.setAdapter(newDevicesArrayAdapter);
            newDevicesListView.setOnItemClickListener(newDeviceslistItemClickListener);
        }
    }

    /**
     * Overrides the base hook with no action, since this screen has nothing to delete.
     */
    @Override
    public void onDelete() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            // Unregister broadcast listeners (only registered when bluetooth is available)
            this.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears earlier results, shows the scanning title and the new-devices heading, then restarts
     * discovery. A running scan is cancelled before startDiscovery so the results come from one
     * fresh pass. Found devices arrive asynchronously through broadcastReceiver.
     */
    private void doDiscovery() {
        //clear discovered devices
        newDevicesArrayAdapter.clear();
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Request discover bluetooth devices
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Handles the two actions registered in onCreate. ACTION_FOUND adds an unbonded device to the
     * new list only when isSupportedPrinter accepts its name, and the adapter does no duplicate
     * check. ACTION_DISCOVERY_FINISHED restores the title and scan button, and inserts the
     * none_found placeholder if nothing was added.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    Log.d("UNPAIRED DEVICE", device.getName() + " " + device.getAddress());
                    if (isSupportedPrinter(device.getName())) {
                        newDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                    }
                } else {
                    Log.d("PAIRED DEVICE", device.getName() + " " + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                scanButton.setVisibility(View.VISIBLE);
                // The count is zero when no supported printer was seen, for example when a scan
                // finds only headsets. The list then shows a single placeholder row, which the
                // click listener ignores.
                if (newDevicesArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    newDevicesArrayAdapter.add(noDevices);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Discovery is cancelled first so an active scan stops before the options dialog
            // opens.
            bluetoothAdapter.cancelDiscovery();

            // Entries are "name\naddress", with an optional third line "Cash Device". Index 1 of
            // the split is always the address, e.g. "BTP-R580\n00:11:22:33:44:55\nCash Device"
            // gives "00:11:22:33:44:55". A placeholder row has no address and is ignored.
            String address = ((TextView) v).getText().toString();
            if (address.indexOf("\n") == -1) return;
            address = address.split("\n")[1];
            // Opens the default/test options for this bonded printer, always with CASH_DEVICE as
            // the type.
            showPrompt(address, Constants.CASH_DEVICE);
        }
    };

    /**
     * Rows are parsed as in the bonded list, so "BTP-R580\n00:11:22:33:44:55" gives the address
     * and the none_found placeholder is skipped. The chosen device is then offered for pairing
     * rather than testing.
     */
    private AdapterView.OnItemClickListener newDeviceslistItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            bluetoothAdapter.cancelDiscovery();

            String address = ((TextView) v).getText().toString();
            if (address.indexOf("\n") == -1) return;
            address = address.split("\n")[1];
            showPairPrinterPrompt(address, Constants.CASH_DEVICE);
        }
    };

    /**
     * Accepts any device whose name is null. Otherwise it matches by case-insensitive substring
     * against five fragments. For example, "MyBTP-200" lowercases to "mybtp-200", contains "btp"
     * and passes, while "Headset X" contains none of them and is rejected.
     */
    private boolean isSupportedPrinter(String name) {
        return name == null
                || name.toLowerCase().indexOf("silbt") !=-1
                || name.toLowerCase().indexOf("btp") !=-1
                || name.toLowerCase().indexOf("anthermal") !=-1
                || name.toLowerCase().indexOf("cie-dyno") !=-1
                || name.toLowerCase().indexOf("lspl") !=-1;
    }

    /**
     * Builds a dialog with a note, a printer-type spinner and two buttons. Set As Default saves
     * the address and chosen type through changeDefaultPrinter without contacting the device. Test
     * shows the progress dialog and runs PairAsyncTask, which only reports the outcome and
     * refreshes the list, leaving saved settings as they were.
     */
    public void showPrompt(String address, String deviceType) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("OPTIONS");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(8, 8, 8, 8);

        //NOTE
        TextView subTextView = new TextView(this);
        subTextView.setSingleLine(true);
        subTextView.setText("NOTE:\n1) Default: Set as default printer\n2) Test: Test bluetooth printer");
        subTextView.setTextSize(16);
        subTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(subTextView);

        // Creating a dropdown menu (spinner)
        final Spinner spinner = new Spinner(this);

        // Spinner Drop down elements
        List<String> printerTypes = new ArrayList<String>();
        // Spinner entries are enum constant names, and the chosen name is what gets stored as the
        // printer type, so renaming a constant changes the saved value. Selection index 0 makes
        // NGX_Thermal_New the preselected type.
        printerTypes.add(PrinterType.NGX_Thermal_New.name());
        printerTypes.add(PrinterType.Logon_Thermal.name());

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, printerTypes);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0);

        // Adding dropdown box to layout
        linearLayout.addView(spinner);
        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder.setPositiveButton("Set As Default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String printerTypeStr = spinner.getSelectedItem().toString();
                changeDefaultPrinter(address, deviceType, printerTypeStr);
            }
        });

        alertDialogBuilder.setNegativeButton("Test", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progressDialog = ProgressDialog.show(DeviceActivity.this, "Test Printer", "NOTE: A LED light will be turned on indicating successful\n\nConnecting! please wait...");

                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                new PairAsyncTask().execute(device);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes the address under the CASH_DEVICE key and the printer type under PRINTER_TYPE,
     * overwriting any earlier default. deviceType is only logged, so every caller sets the cash
     * device. commit writes synchronously on the calling thread.
     */
    private void changeDefaultPrinter(final String address, final String deviceType, final String printerType) {
        Log.d("onActivityResult==>", "address: " + address + " type: " + deviceType);

        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constants.CASH_DEVICE, address);
        editor.putString(Constants.PRINTER_TYPE, printerType);
        editor.commit();
    }

    /**
     * Works like showPrompt but for an unbonded device. Its single button saves the default first,
     * then shows the progress dialog and pairs in PairAndSetAsDefaultAsyncTask. The device and the
     * type are passed as an Object varargs pair, and the task relies on that order.
     */
    public void showPairPrinterPrompt(final String address, final String deviceType) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("OPTIONS");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(2, 2, 2, 2);

        //NOTE
        TextView subTextView = new TextView(this);
        subTextView.setSingleLine(true);
        subTextView.setText("Pair bluetooth printer and set as default printer.");
        subTextView.setTextSize(16);
        linearLayout.addView(subTextView);

        // Creating a dropdown menu (spinner)
        final Spinner spinner = new Spinner(this);

        // Spinner Drop down elements
        List<String> printerTypes = new ArrayList<String>();
        printerTypes.add(PrinterType.NGX_Thermal_New.name());
        printerTypes.add(PrinterType.Logon_Thermal.name());

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, printerTypes);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0);

        // Adding dropdown box to layout
        linearLayout.addView(spinner);
        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder.setPositiveButton("Pair and Set as Default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String printerTypeStr = spinner.getSelectedItem().toString();
                changeDefaultPrinter(address, deviceType, printerTypeStr);
                progressDialog = ProgressDialog.show(DeviceActivity.this, "Configuration", "NOTE: A LED light will be turned on indicating successful\n\nConnecting! please wait...");
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                new PairAndSetAsDefaultAsyncTask().execute(device, printerTypeStr);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Dispatches on the request code. A successful device-type pick stores the returned address as
     * the cash device and refreshes the bonded list, and PAIR_DEVICE_REQUEST only refreshes it.
     * Unknown codes fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult=>", "resultCode=>" + resultCode);

        switch (requestCode) {
            case INTENT_SELECT_DEVICE_TYPE_REQUEST: {
                if (resultCode == RESULT_OK) {
                    // data and its extras are read without a null check on RESULT_OK.
                    // DeviceTypesActivity returns its launching intent with both extras set.
                    String address = data.getExtras().getString(DEVICE_ADDRESS);
                    String deviceType = data.getExtras().getString(DEVICE_TYPE);

                    Context context = new ContextWrapper(getBaseContext());
                    String path = context.getFilesDir().getAbsolutePath();
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(new File(path + "/devices.properties"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    Log.d("onActivityResult==>", address);
                    Log.d("onActivityResult==>", deviceType);

                    // Unlike changeDefaultPrinter, only the address is written here, so any stored
                    // PRINTER_TYPE is kept.
                    SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(Constants.CASH_DEVICE, address);
                    editor.commit();

                    populatePairedDevices();
                }
                break;
            }
            case REQUEST_ENABLE_BT: {
                System.out.println("");
                break;
            }
            case PAIR_DEVICE_REQUEST:
                //Refresh the paired devices
                populatePairedDevices();
                break;
        }
    }

    /**
     * Rebuilds the bonded list from scratch on each call, so repeated calls never duplicate rows.
     * The stored cash-device address marks its row with a third line, for example
     * "BTP-R580\n00:11:22:33:44:55\nCash Device". Unsupported names are left out, so if a headset
     * is the only bond the list stays empty. The none_paired placeholder appears only when no
     * device is bonded at all.
     */
    private void populatePairedDevices() {
        pairedDevicesArrayAdapter.clear();
        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
        String cashDevice = sharedPref.getString(Constants.CASH_DEVICE, null);

        // Get a set of currently paired devices and append to 'pairedDevices'
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                String deviceMappedTo = "";
                if (cashDevice != null && device.getAddress().equals(cashDevice)) {
                    deviceMappedTo = "Cash Device";
                }

                if (isSupportedPrinter(device.getName())) {
                    if (deviceMappedTo.equals("")) {
                        String listItem = device.getName() + "\n" + device.getAddress();
                        pairedDevicesArrayAdapter.add(listItem);
                    } else {
                        String listItem = device.getName() + "\n" + device.getAddress() + "\n" + deviceMappedTo;
                        pairedDevicesArrayAdapter.add(listItem);
                    }
                }
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDevicesArrayAdapter.add(noDevices);
        }
    }

    /**
     * Tries to remove every bond, not only printers. unpairDevice logs each failure and the loop
     * carries on with the next device.
     */
    private void unPairAll() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                unpairDevice(device);
            }
        }
    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is looked up and invoked by reflection.
     * Any exception, such as a missing method, is caught and logged, so the caller cannot tell
     * success from failure.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method removeBondMethod = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            removeBondMethod.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The toolbar's Up arrow behaves like Back. true is returned for every item, so no item
     * reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getSupportFragmentManager();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Shows the shared progressDialog as a non-cancelable spinner and removes all bonds in
     * doInBackground. On the main thread it then dismisses the dialog, shows a toast and rebuilds
     * the bonded list. doInBackground returns true whenever unPairAll returns, because per-device
     * errors are only logged.
     */
    private class UnPairAllAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.msg_processing));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            unPairAll();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (!status) {
                Toast.makeText(getApplicationContext(), "Failed to unpair all printers", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "All printers unpaired", Toast.LENGTH_LONG).show();
            }
            populatePairedDevices();
        }
    }

    /**
     * Takes the device and printer type from objects[0] and objects[1], pairs through PairService
     * off the main thread, and keeps both values in fields for onPostExecute. A null status counts
     * as success and saves the device as the default. Any other string is shown as the failure
     * reason.
     */
    private class PairAndSetAsDefaultAsyncTask extends AsyncTask<Object, Void, String> {

        private BluetoothDevice bluetoothDevice;
        private String printerTypeStr;

        @Override
        protected String doInBackground(Object... objects) {
            bluetoothDevice = (BluetoothDevice) objects[0];
            printerTypeStr = (String) objects[1];
            PairService pairService = new PairService();
            return pairService.tryPairing(bluetoothDevice);
        }

        @Override
        protected void onPostExecute(String status) {
            // showPairPrinterPrompt opened this dialog just before execute, so it is dismissed
            // here whatever the outcome.
            progressDialog.dismiss();
            if (status == null) {
                // The positive button already saved these values before pairing, so success writes
                // the same address and type again.
                changeDefaultPrinter(bluetoothDevice.getAddress(), Constants.CASH_DEVICE, printerTypeStr);
                Toast.makeText(getApplicationContext(), "Device paired successfully and set as default printer", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Device pairing failed: " + status, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Test run for a bonded printer. tryPairing's result is read as in
     * PairAndSetAsDefaultAsyncTask, with null meaning success, but no preference is written. The
     * bonded list is refreshed afterwards in both cases.
     */
    private class PairAsyncTask extends AsyncTask<BluetoothDevice, Void, String> {

        @Override
        protected String doInBackground(BluetoothDevice... params) {
            BluetoothDevice deviceToTest = params[0];
            PairService pairService = new PairService();
            return pairService.tryPairing(deviceToTest);
        }

        @Override
        protected void onPostExecute(String status) {
            progressDialog.dismiss();
            if (status == null)
                Toast.makeText(getApplicationContext(), "Device tested successfully", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "Device testing failed: " + status, Toast.LENGTH_LONG).show();
            populatePairedDevices();
        }
    }
}

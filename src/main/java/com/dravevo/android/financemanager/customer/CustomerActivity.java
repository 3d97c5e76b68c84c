/*
 * Drives the screen that creates or edits a customer. An ID extra above zero starts DataAsyncTask,
 * which fetches the customer through CustomerClient and then fills the form and starts the
 * customer-group loader; without one, the loader starts at once on a blank model. A barcode scan
 * can prefill name, address and Aadhaar number. save validates the form, copies it into the shared
 * model and runs SaveAsyncTask, which returns to the previous screen on success. The group spinner
 * is selected both in onLoadFinished and after the fetch, so it is set whichever of the two
 * finishes last.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dravevo.android.financemanager.BaseEditActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.CustomerClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.customergroup.CustomerGroupListAdapter;
import com.dravevo.android.financemanager.customergroup.CustomerGroupLoader;
import com.dravevo.android.financemanager.util.AadharDetails;
import com.dravevo.android.financemanager.util.AadharUtils;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.CustomerV2;

public class CustomerActivity extends BaseEditActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARG_ID = "ID";
    private static final int CUSTOMER_GROUP_LOADER = 1;

    /**
     * Written on a background thread by DataAsyncTask and read on the UI thread by save,
     * onLoadFinished and the task's onPostExecute.
     */
    private CustomerV2 model;
    private LoaderManager loaderManager;
    private CustomerGroupListAdapter customerGroupAdapter;

    private EditText nameEditText;
    private EditText aadharNoEditText;
    private EditText addressEditText;
    private EditText mobileNoEditText;
    private EditText alternateContactNoEditText;
    private EditText emailIdEditText;
    private Spinner customerGroupSpinner;
    private EditText refereeNameEditText;
    private EditText refereeAddressEditText;
    private EditText refereeContactNoEditText;
    private EditText remarksEditText;
    private Button scanAadharBarCodeButton;

    /**
     * Taken from the ID extra with a default of 0, and zero or below means a new customer
     * throughout this class.
     */
    private long modelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        modelId = getIntent().getLongExtra(ARG_ID, 0);
        nameEditText = (EditText)findViewById(R.id.nameEditText);
        aadharNoEditText = (EditText)findViewById(R.id.aadharNoEditText);
        scanAadharBarCodeButton = (Button)findViewById(R.id.scanAadharBarCodeButton);
        addressEditText = (EditText)findViewById(R.id.addressEditText);
        mobileNoEditText = (EditText)findViewById(R.id.mobileNoEditText);
        alternateContactNoEditText = (EditText)findViewById(R.id.alternateContactNoEditText);
        emailIdEditText = (EditText)findViewById(R.id.emailIdEditText);
        customerGroupSpinner = (Spinner)findViewById(R.id.customerGroupSpinner);
        refereeNameEditText = (EditText)findViewById(R.id.refereeNameEditText);
        refereeAddressEditText =(EditText)findViewById(R.id.refereeAddressEditText);
        refereeContactNoEditText = (EditText)findViewById(R.id.refereeContactNoEditText);
        remarksEditText = (EditText)findViewById(R.id.remarksEditText);

        // These are the same three fields that save rejects when empty or of the wrong length.
        markRequiredFields();

        scanAadharBarCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(CustomerActivity.this);
                // initiateScan starts the ZXing scan activity, and its result arrives through
                // onActivityResult.
                integrator.initiateScan();
            }
        });
        loaderManager = getSupportLoaderManager();
        customerGroupAdapter = new CustomerGroupListAdapter(this, null, false);
        customerGroupSpinner.setAdapter(customerGroupAdapter);
        if (modelId > 0) {
            new DataAsyncTask().execute();
        }else {
            initLoaders();
            model = new CustomerV2();
        }
    }

    private void markRequiredFields() {
        AndroidUtil.setRequiredField(nameEditText);
        AndroidUtil.setRequiredField(addressEditText);
        AndroidUtil.setRequiredField(mobileNoEditText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, so
        // unrelated results go to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() != null) {
                Log.d("BAR_CODE", scanResult.getContents());
                AadharDetails aadharDetails;
                try {
                    // Parsed values overwrite whatever is in those three fields, and a parse error
                    // only shows its message as a toast.
                    aadharDetails = AadharUtils.parseAadharFromXml(scanResult.getContents());
                    nameEditText.setText(aadharDetails.getName());
                    addressEditText.setText(aadharDetails.getAddress());
                    aadharNoEditText.setText(aadharDetails.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called once on each path from onCreate, either at once for a new customer or after the fetch
     * succeeds.
     */
    public void initLoaders() {
        loaderManager.initLoader(CUSTOMER_GROUP_LOADER, null, this);
    }

    @Override
    public void onBackPressed() {
        // canGoBack and showPrompt come from BaseEditActivity; this override only decides between
        // leaving and prompting.
        if (super.canGoBack) {
            super.onBackPressed();
        } else {
            showPrompt();
        }
    }

    @Override
    public void onDelete() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case CUSTOMER_GROUP_LOADER:
                // An empty filter is passed to CustomerGroupLoader, and unknown loader ids fall
                // through and return null.
                String filter = "";
                loader = new CustomerGroupLoader(this, filter);
                break;
            default:
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case CUSTOMER_GROUP_LOADER:
                // The cursor is swapped into the spinner's adapter, and the customer's group is
                // selected only when a loaded model has a group id above zero, which covers the
                // cursor arriving after the form was filled.
                if (customerGroupAdapter != null && cursor != null) {
                    Log.d("CursorLoader", "DATA Count: " + cursor.getCount());
                    customerGroupAdapter.swapCursor(cursor);
                    if (model != null && model.getCustomerGroupId() > 0) {
                        int position = customerGroupAdapter.getItemPositionById(model.getCustomerGroupId());
                        customerGroupSpinner.setSelection(position);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case CUSTOMER_GROUP_LOADER:
                if (customerGroupAdapter != null) {
                    // Passing null drops the adapter's reference to the cursor the loader is
                    // releasing.
                    customerGroupAdapter.swapCursor(null);
                }
                break;
        }
    }

    /**
     * Fields are checked in order and the first failure sets an error, takes focus and returns, so
     * nothing is sent until all pass.
     */
    private void save() {
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError("required");
            nameEditText.requestFocus();
            return;
        }
        String address = addressEditText.getText().toString();
        if (TextUtils.isEmpty(address)) {
            addressEditText.setError("required");
            addressEditText.requestFocus();
            return;
        }

        String mobileNo = mobileNoEditText.getText().toString();
        // Only the length is checked, so exactly 10 characters pass and 9 or 11 fail.
        if (mobileNo.length() != 10) {
            mobileNoEditText.setError("Mobile number should be 10 digits");
            mobileNoEditText.requestFocus();
            return;
        }

        String alternateContactNo = alternateContactNoEditText.getText().toString();
        // Optional field: empty passes, otherwise 10 or 11 characters are required, so
        // "12345678901" passes and "123456789" fails.
        if (alternateContactNo.length() > 0) {
            if (alternateContactNo.length() < 10 || alternateContactNo.length() > 11) {
                alternateContactNoEditText.setError("Alternate Contact number should be 10 or 11 digits");
                alternateContactNoEditText.requestFocus();
                return;
            }
        }

        String refereeContactNo = refereeContactNoEditText.getText().toString();
        if (refereeContactNo.length() > 0) {
            if (refereeContactNo.length() < 10 || refereeContactNo.length() > 11) {
                refereeContactNoEditText.setError("Referee Contact number should be 10 or 11 digits");
                refereeContactNoEditText.requestFocus();
                return;
            }
        }

        // A new customer gets a fresh model, while an existing one keeps the fetched model so
        // fields not on the form are sent back unchanged.
        if (modelId <= 0) {
            model = new CustomerV2();
        }
        model.setName(name);
        model.setAadharNo(aadharNoEditText.getText().toString());
        model.setAddress(addressEditText.getText().toString());
        model.setMobileNo(mobileNo);
        model.setAlternateContactNo(alternateContactNo);
        model.setEmailId(emailIdEditText.getText().toString());

        model.setRefereeName(refereeNameEditText.getText().toString());
        model.setRefereeAddress(refereeAddressEditText.getText().toString());
        model.setRefereeContactNo(refereeContactNo);
        model.setRemarks(remarksEditText.getText().toString());
        // The group id is read from the adapter at the spinner's selected position rather than
        // kept separately.
        long customerGroupId = customerGroupAdapter.getItemId(customerGroupSpinner.getSelectedItemPosition());
        model.setCustomerGroupId(customerGroupId);
        // The model is read on the task's background thread, after every field has been copied
        // into it.
        new SaveAsyncTask().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer_edit, menu);
        if (modelId <= 0) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save runs validation and the upload, Home goes through the same back handling as the
        // hardware key, and every item is reported as handled.
        switch (id) {
            case R.id.action_save:
                save();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Fetches the customer for modelId in the background, then fills the form or shows the error
     * and leaves the screen.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set on the background thread when the call fails, and read in onPostExecute to build the
         * error toast.
         */
        private String msg;
        @Override
        protected void onPreExecute() {
            // progressDialog belongs to BaseEditActivity and may be null, in which case no
            // progress is shown.
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_loading));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean status = false;
            try {
                CustomerClient client = new CustomerClient(CustomerActivity.this);
                CustomerV2 response = client.get(modelId);
                // A null response keeps the current model, which is still null on this path from
                // onCreate, so the status below becomes false.
                if (response != null) {
                    model = response;
                }
                // Success means the call returned a customer without a ServiceException.
                status = model != null;
            } catch (ServiceException e) {
                msg = e.getMessage();
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On failure the message falls back to "Unknown error" and goBack leaves the screen,
            // since there is nothing to edit.
            if (!status) {
                if (msg == null) {
                    msg = "Unknown error";
                }
                Toast.makeText(CustomerActivity.this, msg, Toast.LENGTH_SHORT).show();
                goBack();
            } else {
                nameEditText.setText(model.getName());
                aadharNoEditText.setText(model.getAadharNo());
                addressEditText.setText(model.getAddress());
                // The group loader starts only after the model is set, so onLoadFinished can
                // select the customer's group when the cursor arrives.
                initLoaders();
                mobileNoEditText.setText(model.getMobileNo());
                alternateContactNoEditText.setText(model.getAlternateContactNo());
                emailIdEditText.setText(model.getEmailId());
                refereeNameEditText.setText(model.getRefereeName());
                refereeAddressEditText.setText(model.getRefereeAddress());
                refereeContactNoEditText.setText(model.getRefereeContactNo());
                remarksEditText.setText(model.getRemarks());
                // This selection is repeated in onLoadFinished, so the spinner shows the group
                // whichever of the two finishes last.
                int customerGroupPosition = customerGroupAdapter.getItemPositionById(model.getCustomerGroupId());
                customerGroupSpinner.setSelection(customerGroupPosition);
            }
        }
    }

    /**
     * Sends the model through CustomerClient.save in the background and reports the outcome with a
     * toast.
     */
    private class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;
        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_saving));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            CustomerClient client = new CustomerClient(CustomerActivity.this);
            Boolean status;
            try {
                // Whatever Boolean the client returns becomes the result, and a ServiceException
                // becomes false with its message kept.
                status = client.save(model);
            } catch (ServiceException e) {
                msg = e.getMessage();
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean saved) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed save keeps the screen open with the form intact so the user can retry, and
            // only success leaves the screen.
            if (!saved) {
                if (msg == null) {
                    msg = "Unknown error";
                }
                Toast.makeText(CustomerActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CustomerActivity.this, R.string.msg_customer_saved, Toast.LENGTH_SHORT).show();
                goBack();
            }
        }
    }

}

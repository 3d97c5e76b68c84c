/*
 * Edits one customer group. An ID passed in the launching intent selects an existing group to load
 * and later update or delete; no ID (or zero) means a new group is created on save. Three
 * background tasks call the remote CustomerGroupClient to load, save and delete, and all of them
 * share the activity's model and modelId fields. The load task fills model, and the save path
 * later reuses it. Each task shows the inherited progress dialog while it runs and reports the
 * outcome with a toast, and save and delete leave the screen through goBack only when they
 * succeed.
 */
package com.dravevo.android.financemanager.customergroup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseEditActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.CustomerGroupClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.CustomerGroupV2;

public class CustomerGroupActivity extends BaseEditActivity {

    public static final String ARG_ID = "ID";
    /**
     * Server id of the group being edited; 0 or less marks a new group, which decides whether data
     * is loaded, whether delete is offered and whether save builds a fresh model.
     */
    private long modelId;
    /**
     * Filled by the load task for an existing group or created in save() for a new one; the save
     * task sends whatever this holds.
     */
    private CustomerGroupV2 model;

    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mso);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // A missing extra defaults to 0, so launching without ARG_ID opens an empty form for a new
        // group.
        modelId = getIntent().getLongExtra(ARG_ID, 0);

        nameEditText = (EditText) findViewById(R.id.nameEditText);

        markRequiredFields();
        // Loads only for an existing group; the task fills nameEditText once the server responds.
        if (modelId > 0) {
            new DataAsyncTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // canGoBack is inherited; while it is false the base prompt is shown instead of closing
        // the screen.
        if (canGoBack)
            super.onBackPressed();
        else
            showPrompt();
    }

    @Override
    public void onDelete() {
        // Hook from BaseEditActivity; deletes by modelId on a background thread.
        new DeleteAsyncTask().execute();
    }

    private void markRequiredFields() {
        AndroidUtil.setRequiredField(nameEditText);
    }

    private void save() {
        String name = nameEditText.getText().toString();

        // A blank name never reaches the server: the field shows an error and takes focus, and no
        // task starts.
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError("required");
            nameEditText.requestFocus();
        } else {
            // For a new group a fresh model is built here; for an existing one the model loaded by
            // DataAsyncTask is updated in place, so its other loaded fields are kept.
            if (modelId <= 0) {
                model = new CustomerGroupV2();
            }

            model.setName(name);
            new SaveAsyncTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer_group_edit, menu);
        // A new group has nothing to delete, so the delete action is hidden.
        if (modelId <= 0)
            menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            case R.id.action_save: {
                save();
            }
            break;
            case R.id.action_delete: {
                // Delete is confirmed through the inherited prompt rather than run directly.
                showDeletePrompt();
            }
            break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private class DataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;

        @Override
        protected void onPreExecute() {
            // The dialog comes from the base class and is used only when it exists; it is made
            // non-cancelable so it cannot be dismissed while the request runs.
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
            try {
                CustomerGroupClient client = new CustomerGroupClient(CustomerGroupActivity.this);
                CustomerGroupV2 response = client.get(modelId);
                // A null response leaves model untouched, so on a first load the task reports
                // failure.
                if (response != null) {
                    model = response;
                }

                return model != null;
            } catch (ServiceException exp) {
                msg = exp.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!status) {
                // An exception without a message, or a null response, falls back to a generic
                // text.
                msg = msg == null ? "Unknown error" : msg;
                Toast.makeText(CustomerGroupActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Without data there is nothing to edit, so a failed load closes the screen after
                // the toast.
                goBack();
            } else {
                nameEditText.setText(model.getName());
            }
        }
    }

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
            CustomerGroupClient client = new CustomerGroupClient(CustomerGroupActivity.this);
            try {
                // The client's boolean result is the status; only a thrown ServiceException
                // supplies a message.
                return client.save(model);
            } catch (ServiceException exp) {
                msg = exp.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed save keeps the screen open with the typed name so the user can retry.
            if (!status) {
                msg = msg == null ? "Unknown error" : msg;
                Toast.makeText(CustomerGroupActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CustomerGroupActivity.this, R.string.msg_customer_group_saved, Toast.LENGTH_SHORT).show();
                goBack();
            }
        }
    }

    private class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_deleting));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            CustomerGroupClient client = new CustomerGroupClient(CustomerGroupActivity.this);
            try {
                return client.delete(modelId);
            } catch (ServiceException exp) {
                msg = exp.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // As with save, a failure keeps the screen open and only success closes it.
            if (!status) {
                msg = msg == null ? "Unknown error" : msg;
                Toast.makeText(CustomerGroupActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CustomerGroupActivity.this, R.string.msg_customer_group_deleted, Toast.LENGTH_SHORT).show();
                goBack();
            }
        }
    }
}

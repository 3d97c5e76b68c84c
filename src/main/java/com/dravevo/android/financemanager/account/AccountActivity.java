/*
 * Edits one customer account on screen and keeps it in step with the server through AccountClient.
 * onCreate picks the mode from the MODEL_ID extra. A positive id locks the type spinner and starts
 * DataAsyncTask, which replaces model and fills the fields; 0 or a missing extra starts from an
 * empty AccountV2. The save menu item runs save(), which validates the form, copies it into model
 * and starts SaveAsyncTask, while the delete item asks for confirmation before DeleteAsyncTask
 * runs. Each task shows the inherited progressDialog during its call and leaves the screen through
 * goBack() only on success.
 */
package com.dravevo.android.financemanager.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseEditActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.AccountClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.AccountV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountActivity extends BaseEditActivity {
  public static final String ARG_MODEL_ID = "MODEL_ID";
  public static final String ARG_CUSTOMER_ID = "CUSTOMER_ID";

  /**
   * Server id of the account being edited; 0 when the extra is absent, which this class treats as
   * creating a new account.
   */
  private long modelId;
  /**
   * Shared between the UI thread and the background tasks: DataAsyncTask assigns it off the main
   * thread, and save() fills it before SaveAsyncTask sends it.
   */
  private AccountV2 model;
  private EditText openDateEditText;
  private EditText tenureEditText;
  private EditText installmentAmountEditText;
  private Spinner accountTypeSpinner;
  /**
   * Owner written into the model on save; for an existing account DataAsyncTask overwrites the
   * intent value with the loaded account's customer id.
   */
  private long customerId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(true);

    modelId = getIntent().getLongExtra(ARG_MODEL_ID, 0);
    customerId = getIntent().getLongExtra(ARG_CUSTOMER_ID, 0);


    openDateEditText = (EditText) findViewById(R.id.openDateEditText);

    // New accounts default to today. save() reads the Date object kept in the tag; the formatted
    // text is only for display.
    Date today = new Date();
    openDateEditText.setText(Util.formatDate(today, "dd-MMM-yyyy"));
    openDateEditText.setTag(today);

    tenureEditText = (EditText) findViewById(R.id.tenureEditText);
    installmentAmountEditText = (EditText) findViewById(R.id.installmentAmountEditText);
    accountTypeSpinner = (Spinner) findViewById(R.id.accountTypeSpinner);

    openDateEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDatePicker(openDateEditText);
      }
    });

    // Spinner entries are enum names so that save() can turn the selection back into an
    // AccountType with valueOf.
    List<String> array = new ArrayList<String>();
    array.add(AccountType.Loan.name());
    array.add(AccountType.Pigmy.name());
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, array);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    accountTypeSpinner.setAdapter(adapter);

    // An existing account's type cannot be changed, so the spinner is locked in edit mode. In that
    // branch model stays null until DataAsyncTask assigns it.
    if (modelId > 0) {
      accountTypeSpinner.setEnabled(false);
      new DataAsyncTask().execute();
    } else {
      model = new AccountV2();
    }
  }

  @Override
  public void onBackPressed() {
    // canGoBack comes from the base class; while it is false the base prompt is shown instead of
    // leaving.
    if (canGoBack) {
      super.onBackPressed();
    } else {
      showPrompt();
    }
  }

  @Override
  public void onDelete() {
    new DeleteAsyncTask().execute();
  }

  /**
   * Checks open date, tenure and installment amount in screen order and stops at the first missing
   * one, marking it with an error and focus. model is only written after all three checks pass, so
   * a failed check leaves it unchanged.
   */
  private void save() {

    Date openDate = (Date) openDateEditText.getTag();
    if (openDate == null) {
      openDateEditText.setError("Open Date required");
      openDateEditText.requestFocus();
      return;
    }

    String tenureStr = tenureEditText.getText().toString();
    if (tenureStr == null || tenureStr.isEmpty()) {
      tenureEditText.setError("Tenure required");
      tenureEditText.requestFocus();
      return;
    }

    String installmentAmountStr = installmentAmountEditText.getText().toString();
    if (installmentAmountStr == null || installmentAmountStr.isEmpty()) {
      installmentAmountEditText.setError("Installment Amount required");
      installmentAmountEditText.requestFocus();
      return;
    }

    model.setOpenDate(openDate);
    model.setTenure(Integer.parseInt(tenureStr));
    model.setCustomerId(customerId);
    model.setInstallmentAmount(Long.parseLong(installmentAmountStr));
    // valueOf works because the spinner holds AccountType names; selecting "Pigmy", for example,
    // yields AccountType.Pigmy.
    model.setAccountType(AccountType.valueOf(accountTypeSpinner.getSelectedItem().toString()));
    new SaveAsyncTask().execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_customer_stb_edit, menu);
    // The editOptionsId group is hidden while there is no saved account, that is when modelId is 0
    // or less.
    if (modelId <= 0) {
      menu.setGroupVisible(R.id.editOptionsId, false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.action_save:
        save();
        break;
      case R.id.action_delete:
        showDeleteAccountPrompt();
        break;
      default:
    }
    // Every item, including unknown ones, is reported as handled.
    return true;
  }

  /**
   * Deletion needs explicit confirmation: only the positive button reaches onDelete(), and the
   * negative button just closes the dialog.
   */
  protected void showDeleteAccountPrompt() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountActivity.this);
    alertDialogBuilder.setTitle(R.string.label_delete);
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setMessage(R.string.msg_delete_settop_box);
    alertDialogBuilder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        onDelete();
      }
    });
    alertDialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Deletes modelId on the server; a ServiceException's message is kept in msg for the toast shown
   * on the UI thread.
   */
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
      AccountClient client = new AccountClient(AccountActivity.this);
      boolean status;
      try {
        status = client.delete(modelId);
      } catch (ServiceException e) {
        msg = e.getMessage();
        status = false;
      }
      return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // A false status without an exception message, such as client.delete returning false, is
      // reported as "Unknown error", and the screen stays open so the user can retry.
      if (!status) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(AccountActivity.this, R.string.msg_account_deleted, Toast.LENGTH_SHORT).show();
        goBack();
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
      AccountClient client = new AccountClient(AccountActivity.this);
      boolean status;
      try {
        status = client.save(model);
      } catch (ServiceException e) {
        msg = e.getMessage();
        status = false;
      }
      return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (!status) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(AccountActivity.this, R.string.msg_account_saved, Toast.LENGTH_SHORT).show();
        goBack();
      }
    }
  }

  /**
   * Loads the account for modelId in the background and binds it to the form fields.
   */
  private class DataAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private String msg;

    @Override
    protected void onPreExecute() {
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
        AccountClient client = new AccountClient(AccountActivity.this);
        AccountV2 response = client.get(modelId);
        if (response != null) {
          model = response;
        }
      } catch (ServiceException e) {
        msg = e.getMessage();
        return false;
      }
      // model was never created in edit mode, so a null response leaves it null and the load
      // counts as failed.
      return model != null;
    }

    @Override
    protected void onPostExecute(Boolean status) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (!status) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
        // A failed load leaves the screen, because editing needs the existing account.
        goBack();
      } else {
        customerId = model.getCustomerId();
        openDateEditText.setText(Util.formatDate(model.getOpenDate(), "dd-MMM-yyyy"));
        openDateEditText.setTag(model.getOpenDate());
        tenureEditText.setText(model.getTenure() + "");
        installmentAmountEditText.setText(model.getInstallmentAmount() + "");

        // The spinner position comes from the enum ordinal, so the Loan, Pigmy order added in
        // onCreate must match AccountType's declaration order for the right entry to show.
        int position = model.getAccountType().ordinal();
        accountTypeSpinner.setSelection(position);
      }
    }
  }

}

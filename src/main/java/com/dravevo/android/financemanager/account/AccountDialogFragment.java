/*
 * Shows a dialog for creating, editing or deleting one customer account and reports success back
 * to its host. newInstance packs the account and customer ids as arguments. onCreateView reads
 * them, builds the form and, for a positive account id, starts DataAsyncTask to load and display
 * the account. The confirm button runs save(), which validates the form, copies it into model and
 * then either asks for confirmation (new accounts) or saves at once. The delete button runs the
 * inherited showDeletePrompt, and onDelete starts DeleteAsyncTask. The tasks share model and the
 * inherited progressDialog, and on success they call the CallbackListener found in onAttach before
 * dismissing.
 */
package com.dravevo.android.financemanager.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseDialogFragment;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.AccountClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.util.Permissions;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.AccountV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountDialogFragment extends BaseDialogFragment {
  public final static String ARG_MODEL_ID = "MODEL_ID";
  public final static String ARG_CUSTOMER_ID = "CUSTOMER_ID";
  private Button cancelButton;
  private Button deleteButton;
  private Button confirmButton;
  private EditText openDateEditText;
  private EditText tenureEditText;
  private EditText installmentAmountEditText;
  private TextView accountTypeTextView;
  /**
   * Host that is notified after a successful save or delete; onAttach takes it from the activity
   * or, when that cast fails, from the parent fragment.
   */
  private CallbackListener mCallback;
  private Spinner accountTypeSpinner;
  private long modelId;
  /**
   * Set only from the arguments. Loading an existing account does not change it, so save() always
   * writes the argument value.
   */
  private long customerId;
  private AccountV2 model;

  public AccountDialogFragment() {
  }

  /**
   * Stores both ids in the argument bundle, which the framework keeps when it re-creates the
   * fragment; pass 0 as id to create a new account.
   */
  public static AccountDialogFragment newInstance(long id, long customerId) {
    AccountDialogFragment frag = new AccountDialogFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_MODEL_ID, id);
    args.putLong(ARG_CUSTOMER_ID, customerId);
    frag.setArguments(args);
    return frag;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_customer_account, container);

    modelId = getArguments().getLong(ARG_MODEL_ID, 0);
    customerId = getArguments().getLong(ARG_CUSTOMER_ID, 0);
    openDateEditText = (EditText) view.findViewById(R.id.openDateEditText);

    // The tag holds the Date that save() reads; the text is only the formatted display, with today
    // as the default.
    Date today = new Date();
    openDateEditText.setText(Util.formatDate(today, "dd-MMM-yyyy"));
    openDateEditText.setTag(today);

    tenureEditText = (EditText) view.findViewById(R.id.tenureEditText);
    installmentAmountEditText = (EditText) view.findViewById(R.id.installmentAmountEditText);
    accountTypeTextView = (TextView) view.findViewById(R.id.accountTypeTextView);
    accountTypeSpinner = (Spinner) view.findViewById(R.id.accountTypeSpinner);

    markRequiredFields();

    openDateEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDatePicker(openDateEditText);
      }
    });

    // Entries are enum names so that save() can map the selection back with AccountType.valueOf.
    List<String> array = new ArrayList<String>();
    array.add(AccountType.Loan.name());
    array.add(AccountType.Pigmy.name());
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, array);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    accountTypeSpinner.setAdapter(adapter);

    cancelButton = (Button) view.findViewById(R.id.cancelButton);
    deleteButton = (Button) view.findViewById(R.id.deleteButton);
    confirmButton = (Button) view.findViewById(R.id.confirmButton);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDeletePrompt();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        save();
      }
    });

    // Existing accounts keep their type and load from the server; new ones get an empty model and
    // a disabled delete button.
    if (modelId > 0) {
      accountTypeSpinner.setEnabled(false);
      new DataAsyncTask().execute();
    } else {
      deleteButton.setEnabled(false);
      model = new AccountV2();
    }

    // This permission check runs after the mode branch and can only disable the delete button,
    // never enable it, so a new account cannot be deleted whatever the user's role.
    UserAuthV2 defaultUser = OAuthUtil.getDefaultUser();

    if (!PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Account_Delete)) {
      deleteButton.setEnabled(false);
    }

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.setCancelable(false);
      dialog.setTitle("New Account");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      mCallback = (CallbackListener) context;
    } catch (ClassCastException e) {
      try {
        mCallback = (CallbackListener) getParentFragment();
      } catch (ClassCastException ee) {
        throw new ClassCastException(context.toString() + " must implement CallbackListener");
      }
    }
  }

  @Override
  public void onDelete() {
    new DeleteAsyncTask().execute();
  }

  private void markRequiredFields() {
    AndroidUtil.setRequiredField(openDateEditText);
    AndroidUtil.setRequiredField(tenureEditText);
    AndroidUtil.setRequiredField(installmentAmountEditText);
    AndroidUtil.setRequiredField(accountTypeTextView);
  }

  /**
   * Shown only for new accounts, and the title upper-cases the selected type: Loan gives "Create
   * LOAN A/C". Yes starts SaveAsyncTask and No only closes the prompt; setCancelable(false) stops
   * back-press dismissal.
   */
  protected void showCreateAccountConfirmPrompt() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle("Create " + model.getAccountType().name().toUpperCase() + " A/C");
    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.setMessage(R.string.msg_account_create);
    alertDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        new SaveAsyncTask().execute();
      }
    });
    alertDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();

  }

  /**
   * Validates open date, tenure and installment amount in that order, stopping at the first empty
   * one with an error and focus. model is updated only after all three pass.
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
    model.setAccountType(AccountType.valueOf(accountTypeSpinner.getSelectedItem().toString()));
    // A model loaded by DataAsyncTask carries its server id and is saved directly. A fresh model
    // without a positive id goes through the create confirmation first.
    if (model.getId() <= 0) {
      showCreateAccountConfirmPrompt();
    } else {
      new SaveAsyncTask().execute();
    }
  }


  /**
   * Implemented by the host activity or parent fragment so it can react to changes. Each method is
   * called only after its task succeeds, just before dismiss().
   */
  public interface CallbackListener {
    public void onAccountDeleteComplete();

    public void onAccountSaveComplete();
  }

  /**
   * Deletes modelId on the server and keeps any ServiceException message for the toast shown on
   * the UI thread.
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
      AccountClient client = new AccountClient(getActivity());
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
      // On failure the dialog stays open and shows the service message or "Unknown error". Only
      // success notifies the host and closes the dialog.
      if (!status) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(), R.string.msg_account_deleted, Toast.LENGTH_SHORT).show();
        mCallback.onAccountDeleteComplete();
        dismiss();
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
      AccountClient client = new AccountClient(getActivity());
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
      // Same outcome handling as delete: on failure the dialog stays open for another try, and on
      // success the host is told before the dialog closes.
      if (!status) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(), R.string.msg_account_saved, Toast.LENGTH_SHORT).show();
        mCallback.onAccountSaveComplete();
        dismiss();
      }
    }
  }

  /**
   * Fetches the account for modelId and, on a non-null response, replaces model off the main
   * thread.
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
        AccountClient client = new AccountClient(getActivity());
        AccountV2 response = client.get(modelId);
        if (response != null) {
          model = response;
        }
      } catch (ServiceException e) {
        msg = e.getMessage();
        return false;
      }
      // model is not created when an existing id is given, so a null response leaves it null and
      // counts as a failed load.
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
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        // Without a loaded account there is nothing to edit, so the dialog closes.
        dismiss();
      } else {
        openDateEditText.setText(Util.formatDate(model.getOpenDate(), "dd-MMM-yyyy"));
        openDateEditText.setTag(model.getOpenDate());
        tenureEditText.setText(model.getTenure() + "");
        installmentAmountEditText.setText(model.getInstallmentAmount() + "");

        // The position comes from the enum ordinal, so the Loan, Pigmy order added in onCreateView
        // must match AccountType's declaration order.
        int position = model.getAccountType().ordinal();
        accountTypeSpinner.setSelection(position);

        // Titles a loaded account by type and number; a Pigmy account numbered 12 reads "Pigmy a/c
        // #12".
        getDialog().setTitle(model.getAccountType().name() + " a/c #" + model.getAccountNo());
      }
    }
  }
}

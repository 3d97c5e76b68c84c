/*
 * Shows a dialog that records one credit or debit against a stored account, saves it through the
 * account web client, and can then print a receipt on a Bluetooth printer. The two public
 * factories put the account id and transaction type into the arguments. onCreateView reads them
 * back, loads the account to set the title and the towards choices, and wires the buttons. Confirm
 * runs save, which checks the form, builds a TransactionV2 and hands it to
 * SaveTransactionAsyncTask. On success the host is told, and if a cash printer address is stored
 * the user is asked whether to print; PrintTransactionAsyncTask then picks the NGX or Logon layout
 * from the same printer settings.
 */
package com.dravevo.android.financemanager.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import jalvotra.AmountByWord;

import com.dravevo.android.financemanager.BaseDialogFragment;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.AccountClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.common.printer.PrinterHelper;
import com.dravevo.android.financemanager.common.printer.logon.LogonPrintService2Inch;
import com.dravevo.android.financemanager.common.printer.ngx.NgxPrintService;
import com.dravevo.android.financemanager.constants.Constants;
import com.dravevo.android.financemanager.constants.PrinterType;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.CompanyHelper;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.CompanyV2;
import com.dravevo.android.financemanager.ws.model.Mode;
import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.Towards;
import com.dravevo.android.financemanager.ws.model.TransactionType;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hosting activity or parent fragment must implement CallbackListener. Once started the dialog
 * cannot be cancelled, so it closes only through the dismiss calls in the cancel, save and print
 * paths.
 */
public class TransactionDialogFragment extends BaseDialogFragment {

  /**
   * Keys shared by newInstance and onCreateView. The transaction type is stored as its enum name
   * and restored with valueOf.
   */
  private static final String ARG_ACCOUNT_ID = "ARG_ACCOUNT_ID";
  private static final String ARG_TX_TYPE = "ARG_TX_TYPE";

  private TextView towardsTextView;
  private Spinner towardsSpinner;

  private EditText amountEditText;
  private EditText txDateTimeEditText;
  private EditText particularsEditText;
  private TextView paymentModeTextView;
  private Spinner paymentModeSpinner;
  private EditText referenceNoEditText;
  private EditText referenceDateEditText;
  private EditText bankNameEditText;

  /**
   * Holds the reference number, reference date and bank name inputs. It is visible only when the
   * chosen payment mode is not Cash.
   */
  private LinearLayout detailedPaymentLinearLayout;

  /**
   * Set once from the arguments: Cr from newPayToAccountInstance and Dr from
   * newWithdrawFromAccountInstance. It chooses the title, the towards choices, the saved type and
   * the receipt labels.
   */
  private TransactionType txType;
  private long accountId;

  private Button cancelButton;
  private Button confirmButton;
  /**
   * Set in onAttach from the host context or else from the parent fragment. It is called once per
   * successful save, before any print prompt appears.
   */
  private CallbackListener mCallback;

  /**
   * Lets the code that opened the dialog react after a transaction has been stored on the server.
   */
  public interface CallbackListener {
    void onTransactionSaveComplete();
  }

  /**
   * Cr gets the pay-loan title for Loan accounts and the deposit title for Pigmy accounts in
   * onCreateView.
   */
  public static TransactionDialogFragment newPayToAccountInstance(long id) {
    return newInstance(id, TransactionType.Cr);
  }

  /**
   * Dr gets the issue-loan title for Loan accounts and the withdraw title for Pigmy accounts.
   */
  public static TransactionDialogFragment newWithdrawFromAccountInstance(long id) {
    return newInstance(id, TransactionType.Dr);
  }

  /**
   * Only the id and the type name go into the arguments bundle, so both are restored when the
   * framework re-creates the fragment.
   */
  private static TransactionDialogFragment newInstance(long id, TransactionType txType) {
    TransactionDialogFragment frag = new TransactionDialogFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_ACCOUNT_ID, id);
    args.putString(ARG_TX_TYPE, txType.name());
    frag.setArguments(args);
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_bill_correction, container);

    // A missing account id reads as 0. A missing type name passes null to valueOf, which throws,
    // so the type argument is required; both public factories always set it.
    this.accountId = this.getArguments().getLong(ARG_ACCOUNT_ID, 0);
    this.txType = TransactionType.valueOf(this.getArguments().getString(ARG_TX_TYPE, null));

    AccountHelper accountHelper = new AccountHelper(this.getActivity());
    // The account comes from the local database helper. Its type and number set the title, and its
    // type also limits the towards choices.
    SyncAccountV2 account = accountHelper.getById(this.accountId);
    // Only Loan and Pigmy accounts get a custom title. Any other account type keeps the dialog's
    // existing title.
    if (account.getAccountType() == AccountType.Loan) {
      if (this.txType == TransactionType.Cr) {
        this.getDialog().setTitle(this.getActivity().getString(R.string.action_pay_loan) + " to a/c #" + account.getAccountNo());
      } else {
        this.getDialog().setTitle(this.getActivity().getString(R.string.action_issue_loan) + " to a/c #" + account.getAccountNo());
      }
    } else if (account.getAccountType() == AccountType.Pigmy) {
      if (this.txType == TransactionType.Cr) {
        this.getDialog().setTitle(this.getActivity().getString(R.string.action_deposit) + " to " + account.getAccountType().name() + " a/c #" + account.getAccountNo());
      } else {
        this.getDialog().setTitle(this.getActivity().getString(R.string.action_withdraw) + " from " + account.getAccountType().name() + " a/c #" + account.getAccountNo());
      }
    }


    TextView installmentAmountTextView = (TextView) view.findViewById(R.id.installmentAmountTextView);
    // Shown for reference only; save never reads the installment amount.
    installmentAmountTextView.setText(this.getActivity().getString(R.string.label_installment_amount) + " : Rs" + account.getInstallmentAmount());

    amountEditText = (EditText) view.findViewById(R.id.amountEditText);

    txDateTimeEditText = (EditText) view.findViewById(R.id.txDateTimeEditText);
    // One Date object fills both date fields. The text shows the formatted day, while the tag
    // keeps the Date object that save reads back.
    Date today = new Date();
    txDateTimeEditText.setText(Util.formatDate(today, "dd-MMM-yyyy"));
    txDateTimeEditText.setTag(today);

    particularsEditText = (EditText) view.findViewById(R.id.particularsEditText);

    referenceDateEditText = (EditText) view.findViewById(R.id.referenceDateEditText);
    referenceDateEditText.setText(Util.formatDate(today, "dd-MMM-yyyy"));
    referenceDateEditText.setTag(today);

    referenceNoEditText = (EditText) view.findViewById(R.id.referenceNoEditText);
    bankNameEditText = (EditText) view.findViewById(R.id.bankNameEditText);

    paymentModeTextView = (TextView) view.findViewById(R.id.paymentModeTextView);
    paymentModeSpinner = (Spinner) view.findViewById(R.id.paymentModeSpinner);

    towardsTextView = (TextView) view.findViewById(R.id.towardsTextView);
    towardsSpinner = (Spinner) view.findViewById(R.id.towardsSpinner);

    detailedPaymentLinearLayout = (LinearLayout) view.findViewById(R.id.detailedPaymentLinearLayout);

    // Must run after every view it marks has been looked up above, because it receives those
    // fields directly.
    this.markRequiredFields();

    referenceDateEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TransactionDialogFragment.this.openDatePicker(TransactionDialogFragment.this.referenceDateEditText);
      }
    });

    // Only users with the Owner role get a date picker on the transaction date. For everyone else
    // the date stays at today's date.
    if (OAuthUtil.getDefaultUser().getRoleType() == RoleType.Owner) {
      txDateTimeEditText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          TransactionDialogFragment.this.openDatePicker(TransactionDialogFragment.this.txDateTimeEditText);
        }
      });
    }

    // The towards choices depend on both the account type and the transaction type. They are shown
    // as enum names and mapped back with Towards.valueOf in save, so the spinner text must match
    // the names exactly.
    List<String> towardsArray = new ArrayList<>();
    PermissionHelper permissionHelper = new PermissionHelper(this.getActivity());
    Towards[] towardsList = permissionHelper.getTowards(account.getAccountType(), this.txType);
    for (Towards towards : towardsList) {
      towardsArray.add(towards.name());
    }
    ArrayAdapter<String> towardsAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, towardsArray);
    towardsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    towardsSpinner.setAdapter(towardsAdapter);

    // Cash is added first, so it is the default selection. The names are parsed back with
    // Mode.valueOf both in the listener below and in save.
    List<String> array = new ArrayList<>();
    array.add(Mode.Cash.name());
    array.add(Mode.Cheque.name());
    array.add(Mode.NEFT.name());
    array.add(Mode.IMPS.name());
    array.add(Mode.UPI.name());
    array.add(Mode.Other.name());
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, array);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    paymentModeSpinner.setAdapter(adapter);

    // Shows the reference block for every mode except Cash. save uses the same split to decide
    // whether to check and send the reference fields.
    paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Mode paymentMode = Mode.valueOf(paymentModeSpinner.getSelectedItem().toString());
        if (paymentMode != Mode.Cash) {
          detailedPaymentLinearLayout.setVisibility(View.VISIBLE);
        } else {
          detailedPaymentLinearLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    cancelButton = (Button) view.findViewById(R.id.cancelButton);
    confirmButton = (Button) view.findViewById(R.id.confirmButton);

    // Cancel only closes the dialog; nothing is saved and the callback is not called.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TransactionDialogFragment.this.dismiss();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TransactionDialogFragment.this.save();
      }
    });

    return view;
  }

  /**
   * The dialog window exists by this point, so it is set to full width and content height here.
   * setCancelable(false) stops the back key from closing it while a save or print is running.
   */
  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.WRAP_CONTENT;
      dialog.getWindow().setLayout(width, height);
      dialog.setCancelable(false);
    }
  }

  /**
   * The host context is tried first. If that cast fails the parent fragment is tried, and only a
   * failed second cast raises the error that names the context.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mCallback = (CallbackListener) context;
    } catch (ClassCastException e) {
      try {
        mCallback = (CallbackListener) this.getParentFragment();
      } catch (ClassCastException e1) {
        throw new ClassCastException(context.toString()
                + " must implement CallbackListener");
      }
    }
  }

  @Override
  public void onDelete() {

  }

  /**
   * Covers the fields that are always required as well as the reference fields, which save checks
   * only for non-cash modes.
   */
  private void markRequiredFields() {
    AndroidUtil.setRequiredField(txDateTimeEditText);
    AndroidUtil.setRequiredField(amountEditText);
    AndroidUtil.setRequiredField(towardsTextView);
    AndroidUtil.setRequiredField(paymentModeTextView);
    AndroidUtil.setRequiredField(referenceNoEditText);
    AndroidUtil.setRequiredField(referenceDateEditText);
    AndroidUtil.setRequiredField(bankNameEditText);
  }

  /**
   * Shown only after a successful save when a cash printer is configured. Yes starts printing and
   * leaves this dialog open until the print task ends. No closes both the prompt and this dialog.
   */
  protected void showPrintConfirmPrompt(final TransactionV2 transaction) {

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
    alertDialogBuilder.setTitle(R.string.label_print);
    alertDialogBuilder.setCancelable(false);
    String msg = this.getActivity().getString(R.string.msg_transaction_saved) + "\n\nPrint transaction now?";
    alertDialogBuilder.setMessage(msg);
    alertDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        PrintTransactionAsyncTask printerTask = new PrintTransactionAsyncTask();
        printerTask.execute(transaction);
      }
    });

    alertDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        TransactionDialogFragment.this.dismiss();
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Checks run in order and stop at the first failure with a toast: amount, transaction date, then
   * for non-cash modes reference number, bank name and reference date. For Cash, all three
   * reference values stay null in the model.
   */
  private void save() {
    String amountStr = amountEditText.getText().toString();
    if (TextUtils.isEmpty(amountStr)) {
      Toast.makeText(this.getActivity(), "Amount required", Toast.LENGTH_LONG).show();
      return;
    }

    // The date is read from the tag rather than the text, so the display format never has to be
    // parsed.
    Date txDate = (Date) this.txDateTimeEditText.getTag();
    if (txDate == null) {
      Toast.makeText(this.getActivity(), "Transaction date is required", Toast.LENGTH_LONG).show();
      return;
    }

    String particulars = particularsEditText.getText().toString();

    // The spinner text is the enum name, so valueOf maps it straight back to the payment mode.
    Mode paymentMode = Mode.valueOf(paymentModeSpinner.getSelectedItem().toString());

    String referenceNo = null;
    String bankName = null;
    Date referenceDate = null;

    if (paymentMode != Mode.Cash) {
      referenceNo = referenceNoEditText.getText().toString();
      if (TextUtils.isEmpty(referenceNo)) {
        Toast.makeText(this.getActivity(), "Reference No required", Toast.LENGTH_LONG).show();
        return;
      }

      bankName = bankNameEditText.getText().toString();
      if (TextUtils.isEmpty(bankName)) {
        Toast.makeText(this.getActivity(), "Bank Name required", Toast.LENGTH_LONG).show();
        return;
      }

      referenceDate = (Date) this.referenceDateEditText.getTag();
      if (referenceDate == null) {
        Toast.makeText(this.getActivity(), "Reference Date required", Toast.LENGTH_LONG).show();
        return;
      }
    }

    TransactionV2 model = new TransactionV2();
    model.setTransactionType(txType);
    model.setAccountId(accountId);
    // parseLong accepts whole numbers only, so the amount is stored without decimals: an entry of
    // "500" becomes 500.
    model.setAmount(Long.parseLong(amountStr));
    model.setParticulars(particulars);
    model.setPaymentMode(paymentMode);
    model.setReferenceDate(referenceDate);
    model.setBankName(bankName);
    model.setReferenceNo(referenceNo);
    // The towards name comes from the spinner filled in onCreateView, and valueOf maps it back to
    // the enum.
    model.setTowards(Towards.valueOf(towardsSpinner.getSelectedItem().toString()));
    model.setTransactionDate(txDate);

    // The network save runs off the main thread. The form stays open until onPostExecute decides
    // whether to prompt, close or show an error.
    SaveTransactionAsyncTask saveTask = new SaveTransactionAsyncTask();
    saveTask.execute(model);
  }

  /**
   * Returns the server's copy of the transaction, or null after any exception, with the message
   * kept in msg. That returned copy is the one printed later, because the receipt reads the
   * balance, transaction number and creating user, which save never sets.
   */
  private class SaveTransactionAsyncTask extends AsyncTask<TransactionV2, Void, TransactionV2> {

    private String msg;

    @Override
    protected void onPreExecute() {
      // progressDialog comes from the base class and may be null, so it is configured and shown
      // only when present.
      if (progressDialog != null) {
        progressDialog.setMessage(getResources().getString(R.string.msg_saving));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
      }
      super.onPreExecute();
    }

    @Override
    protected TransactionV2 doInBackground(TransactionV2... params) {
      TransactionV2 model = params[0];
      AccountClient client = new AccountClient(TransactionDialogFragment.this.getActivity());
      try {
        return client.saveTransaction(model);
      } catch (ServiceException e) {
        // ServiceException and every other exception are handled the same way: the message is kept
        // and null is returned below.
        msg = e.getMessage();
      } catch (Exception e) {
        msg = e.getMessage();
      }
      return null;
    }

    @Override
    protected void onPostExecute(TransactionV2 model) {

      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      // On failure the dialog and its inputs stay as they were, so the user can correct them and
      // confirm again.
      if (model == null) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(TransactionDialogFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
      } else {
        // The host is told before the print prompt, so it can refresh even if printing later fails
        // or is declined.
        mCallback.onTransactionSaveComplete();

        SharedPreferences sharedPref = TransactionDialogFragment.this.getActivity().getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
        // Whether a cash device address is stored decides if printing is offered. The printer type
        // is read later, by the print task.
        String cashDevice = sharedPref.getString(Constants.CASH_DEVICE, null);
        if (cashDevice != null) {
          showPrintConfirmPrompt(model);
        } else {
          TransactionDialogFragment.this.dismiss();
        }
      }
    }
  }

  /**
   * Loads the company, account and customer from local helpers, connects to the stored Bluetooth
   * device and sends the receipt. Like the save task, it returns TRUE on success, or null with msg
   * set.
   */
  private class PrintTransactionAsyncTask extends AsyncTask<TransactionV2, Void, Boolean> {

    private String msg;

    @Override
    protected void onPreExecute() {
      if (progressDialog != null) {
        progressDialog.setMessage(getResources().getString(R.string.msg_printing));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
      }
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(TransactionV2... params) {
      TransactionV2 model = params[0];

      try {
        CompanyHelper companyHelper = new CompanyHelper(TransactionDialogFragment.this.getActivity());
        AccountHelper accountHelper = new AccountHelper(TransactionDialogFragment.this.getActivity());
        CustomerHelper customerHelper = new CustomerHelper(TransactionDialogFragment.this.getActivity());
        CompanyV2 company = companyHelper.getCompany();
        // The account is looked up by the id on the saved model, and the customer through that
        // account's customer id.
        SyncAccountV2 account = accountHelper.getById(model.getAccountId());
        SyncCustomerV2 customer = customerHelper.getById(account.getCustomerId());

        // The address is read again here; it was non-null when the prompt was shown.
        SharedPreferences sharedPref = TransactionDialogFragment.this.getActivity().getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
        String cashDevice = sharedPref.getString(Constants.CASH_DEVICE, null);
        String printerTypeStr = sharedPref.getString(Constants.PRINTER_TYPE, null);
        // Without a stored printer type the NGX layout is used. A stored name must match a
        // PrinterType constant, or valueOf throws and the error ends up in the toast.
        PrinterType printerType = PrinterType.NGX_Thermal;
        if (printerTypeStr != null) {
          printerType = PrinterType.valueOf(printerTypeStr);
        }

        // Bluetooth is switched on if it is off, and then the device is looked up by its stored
        // hardware address.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
          bluetoothAdapter.enable();
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(cashDevice);

        // Both NGX printer types share one service and one layout. Any other type matches neither
        // branch, so nothing is sent but TRUE is still returned.
        if (printerType == PrinterType.NGX_Thermal || printerType == PrinterType.NGX_Thermal_New) {
          NgxPrintService printService = PrinterHelper.getNgxPrintService();
          printService.connect(device);
          printTransaction(printService, model, company, account, customer);

        } else if (printerType == PrinterType.Logon_Thermal) {
          LogonPrintService2Inch printService = LogonPrintService2Inch.getCashPrintService();
          printService.connect(device);
          printTransactionLogon(printService, model, company, account, customer);
        }

        return Boolean.TRUE;
      } catch (ServiceException e) {
        msg = e.getMessage();
      } catch (Exception e) {
        msg = e.getMessage();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {

      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      // If printing fails this dialog stays open with a toast, although the transaction has
      // already been saved.
      if (result == null) {
        if (msg == null) {
          msg = "Unknown error";
        }
        Toast.makeText(TransactionDialogFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
      } else {
        TransactionDialogFragment.this.dismiss();
      }
    }
  }


  /**
   * Builds the NGX receipt one line at a time, calling printLine after each setTextData. The
   * sections are the company header, the customer, the account with its balances, the transaction
   * details, and finally the issuer and a thank-you; printAll2 comes last.
   */
  private void printTransaction(NgxPrintService printService, TransactionV2 model, CompanyV2 company,
                                SyncAccountV2 account, SyncCustomerV2 customer) throws Exception {
    // The switch-off settings are sent before any text is queued.
    printService.setDisableAutoSwitchOff();
    printService.setAutoSwitchOffTime(1440, true);

    printService.setBoldFontStyle();
    printService.setDoubleHeightFont();
    printService.setCenterAlignment();
    printService.setTextData(company.getName());
    printService.printLine();
    printService.setNormalFont();
    printService.setTextData(company.getAddress());
    printService.printLine();

    // With only a mobile number the line ends in a trailing space. With neither a mobile nor a
    // phone number, an empty line is still sent.
    StringBuilder contactUs = new StringBuilder();
    if (!TextUtils.isEmpty(company.getMobileNo())) {
      contactUs.append("M: " + company.getMobileNo());
      contactUs.append(" ");
    }

    if (!TextUtils.isEmpty(company.getPhoneNo())) {
      contactUs.append("P: " + company.getPhoneNo());
    }
    printService.setTextData(contactUs.toString());
    printService.printLine();

    // The email line is skipped entirely when no email is stored.
    if (!TextUtils.isEmpty(company.getEmailId())) {
      printService.setTextData("E: " + company.getEmailId());
      printService.printLine();
    }
    printService.printLine();

    printService.setDoubleWidthFont();
    printService.setLeftAlignment();
    printService.setTextData("CUSTOMER #" + customer.getCustomerNo());
    printService.printLine();
    printService.setTextData(customer.getName());
    printService.printLine();
    printService.setNormalFont();
    printService.setTextData("MOB NO: " + customer.getMobileNo());
    printService.printLine();
    printService.printLine();
    printService.setDoubleWidthFont();
    // The account type name is uppercased, so a Pigmy account prints as PIGMY A/C followed by its
    // number.
    printService.setTextData(account.getAccountType().name().toUpperCase() + " A/C #" + account.getAccountNo());
    printService.printLine();

    // The balance on the model already includes this transaction, so the earlier balance is
    // rebuilt by undoing it. For Pigmy a Cr subtracts the amount and a Dr adds it back: a balance
    // of 1500 after a Cr of 500 gives 1000, and after a Dr of 500 gives 2000. A Loan's balance is
    // what is owed, so a Cr adds the amount back and a Dr subtracts it. Account types other than
    // Loan and Pigmy print 0.
    double prevBal = 0;
    if (account.getAccountType() == AccountType.Loan) {
      if (model.getTransactionType() == TransactionType.Cr) {
        prevBal = model.getBalance() + model.getAmount();
      } else {
        prevBal = model.getBalance() - model.getAmount();
      }
    } else if (account.getAccountType() == AccountType.Pigmy) {
      if (model.getTransactionType() == TransactionType.Cr) {
        prevBal = model.getBalance() - model.getAmount();
      } else {
        prevBal = model.getBalance() + model.getAmount();
      }
    }
    printService.setTextData("PREV BAL: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(prevBal), 9));
    printService.printLine();

    // Labels follow the same split as the balance rebuild. For Loan, a Cr is labelled WITHDRAW and
    // a Dr DEPOSIT, the reverse of Pigmy; other account types get no label text.
    if (account.getAccountType() == AccountType.Loan) {
      if (model.getTransactionType() == TransactionType.Cr) {
        printService.setTextData("WITHDRAW: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      } else {
        printService.setTextData("DEPOSIT : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      }
    } else if (account.getAccountType() == AccountType.Pigmy) {
      if (model.getTransactionType() == TransactionType.Cr) {
        printService.setTextData("DEPOSIT : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      } else {
        printService.setTextData("WITHDRAW: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      }
    }
    printService.printLine();
    // This is the balance on the model returned by the save, taken after this transaction.
    printService.setTextData("BALANCE : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getBalance()), 9));
    printService.printLine();
    printService.printLine();
    printService.setNormalFont();
    printService.setCenterAlignment();
    printService.setTextData("*** TRANSACTION ***");
    printService.printLine();
    printService.setLeftAlignment();

    printService.setDoubleWidthFont();
    // The hh:mma pattern gives 12-hour time with an AM/PM marker, and uppercasing makes that
    // marker print in capitals.
    printService.setTextData(Util.formatDate(model.getTransactionDate(), "dd-MM-yyyy hh:mma").toUpperCase());
    printService.printLine();
    printService.setTextData("TOWARDS:" + model.getTowards().name());
    printService.printLine();
    // The transaction number and, further down, the issuing user come only from the server's copy
    // of the transaction.
    printService.setTextData("NO  :" + model.getTransactionNo());
    printService.printLine();
    printService.setTextData("MODE:" + model.getPaymentMode().name());
    printService.printLine();

    printService.setNormalFont();
    // Remarks are printed only when particulars were entered; an empty entry adds no line.
    if (!TextUtils.isEmpty(model.getParticulars())) {
      printService.setTextData("REMARKS:" + model.getParticulars());
      printService.printLine();
    }

    // The words are built from the whole-number amount. " ONLY" is then appended and the whole
    // text is uppercased.
    AmountByWord amountByWord = new AmountByWord();
    amountByWord.setLanguage("en");
    amountByWord.setCurrency("en");

    String amountInWords = amountByWord.getAmountByWord(model.getAmount()) + " ONLY";
    amountInWords = amountInWords.toUpperCase();
    printService.setTextData("IN WORDS: " + amountInWords);
    printService.printLine();

    // These lines appear only for non-cash modes, the same case in which save required the
    // reference number, date and bank name.
    if (model.getPaymentMode() != Mode.Cash) {
      printService.setTextData("REF NO: " + model.getReferenceNo());
      printService.printLine();
      printService.setTextData("REF DATE: " + Util.formatDate(model.getReferenceDate(), "dd-MMM-yyyy"));
      printService.printLine();
      printService.setTextData("BANK NAME: " + model.getBankName());
      printService.printLine();
    }
    printService.printLine();
    printService.setTextData("ISSUED BY: " + model.getCreatedUser());
    printService.printLine();
    printService.printLine();
    printService.setCenterAlignment();
    printService.setTextData("THANK YOU");
    printService.printLine();
    printService.printLine(3);
    printService.printAll2();
  }

  /**
   * Prints the same content, in the same order, as the NGX layout on the Logon 2-inch service.
   * Here most lines are sent with setTextData alone, and printLine is called only between sections
   * and at the end. There is no switch-off setup or alignment call; bold is switched on and off
   * around the headings instead.
   */
  private void printTransactionLogon(LogonPrintService2Inch printService, TransactionV2 model, CompanyV2 company,
                                     SyncAccountV2 account, SyncCustomerV2 customer) throws Exception {
    printService.setBoldFontStyle();
    printService.setDoubleHeightFont();
    printService.setTextData(company.getName());
    printService.setNormalFont();
    printService.setTextData(company.getAddress());

    // Contact text is built the same way as in the NGX layout, including the trailing space when
    // only a mobile number is present.
    StringBuilder contactUs = new StringBuilder();
    if (!TextUtils.isEmpty(company.getMobileNo())) {
      contactUs.append("M: " + company.getMobileNo());
      contactUs.append(" ");
    }

    if (!TextUtils.isEmpty(company.getPhoneNo())) {
      contactUs.append("P: " + company.getPhoneNo());
    }
    printService.setTextData(contactUs.toString());

    if (!TextUtils.isEmpty(company.getEmailId())) {
      printService.setTextData("E: " + company.getEmailId());
    }
    printService.printLine();

    printService.setTextData("CUSTOMER #" + customer.getCustomerNo());
    printService.setRegularFontStyle();
    printService.setTextData(customer.getName());
    printService.setNormalFont();
    printService.setTextData("MOB NO: " + customer.getMobileNo());
    printService.printLine();
    printService.setBoldFontStyle();
    printService.setTextData(account.getAccountType().name().toUpperCase() + " A/C #" + account.getAccountNo());
    printService.setRegularFontStyle();

    // Same rebuild of the earlier balance as the NGX layout: 1500 after a Cr of 500 prints 1000
    // for Pigmy and 2000 for Loan. Keep both layouts in step when this changes.
    double prevBal = 0;
    if (account.getAccountType() == AccountType.Loan) {
      if (model.getTransactionType() == TransactionType.Cr) {
        prevBal = model.getBalance() + model.getAmount();
      } else {
        prevBal = model.getBalance() - model.getAmount();
      }
    } else if (account.getAccountType() == AccountType.Pigmy) {
      if (model.getTransactionType() == TransactionType.Cr) {
        prevBal = model.getBalance() - model.getAmount();
      } else {
        prevBal = model.getBalance() + model.getAmount();
      }
    }
    printService.setTextData("PREV BAL: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(prevBal), 9));

    // Uses the same label mapping as the NGX layout: WITHDRAW for a Loan Cr and DEPOSIT for a
    // Pigmy Cr.
    if (account.getAccountType() == AccountType.Loan) {
      if (model.getTransactionType() == TransactionType.Cr) {
        printService.setTextData("WITHDRAW: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      } else {
        printService.setTextData("DEPOSIT : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      }
    } else if (account.getAccountType() == AccountType.Pigmy) {
      if (model.getTransactionType() == TransactionType.Cr) {
        printService.setTextData("DEPOSIT : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      } else {
        printService.setTextData("WITHDRAW: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getAmount()), 9));
      }
    }

    printService.setTextData("BALANCE : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getBalance()), 9));

    printService.printLine();
    printService.setNormalFont();
    printService.setBoldFontStyle();
    printService.setTextData("*** TRANSACTION ***");
    printService.setRegularFontStyle();

    printService.setDoubleWidthFont();
    printService.setTextData(Util.formatDate(model.getTransactionDate(), "dd-MM-yyyy hh:mma").toUpperCase());
    printService.setTextData("TOWARDS:" + model.getTowards().name());
    printService.setTextData("NO  :" + model.getTransactionNo());
    printService.setTextData("MODE:" + model.getPaymentMode().name());

    printService.setNormalFont();
    if (!TextUtils.isEmpty(model.getParticulars())) {
      printService.setTextData("REMARKS:" + model.getParticulars());
    }

    AmountByWord amountByWord = new AmountByWord();
    amountByWord.setLanguage("en");
    amountByWord.setCurrency("en");

    // The amount-in-words line is built as in the NGX layout and is followed by the reference
    // lines only for non-cash modes.
    String amountInWords = amountByWord.getAmountByWord(model.getAmount()) + " ONLY";
    amountInWords = amountInWords.toUpperCase();
    printService.setTextData("IN WORDS: " + amountInWords);

    if (model.getPaymentMode() != Mode.Cash) {
      printService.setTextData("REF NO: " + model.getReferenceNo());
      printService.setTextData("REF DATE: " + Util.formatDate(model.getReferenceDate(), "dd-MMM-yyyy"));
      printService.setTextData("BANK NAME: " + model.getBankName());
    }
    printService.printLine();
    printService.setTextData("ISSUED BY: " + model.getCreatedUser());
    printService.printLine();
    printService.setTextData("THANK YOU");
    printService.printLine(3);
    printService.printAll2();
  }
}

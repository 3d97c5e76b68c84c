/*
 * Shows one transaction, passed in as a serialized argument, in a full-width dialog that cannot be
 * cancelled. From it the user can delete the transaction, after giving a reason, or print a
 * receipt on a paired Bluetooth thermal printer. onCreateView reads the model, binds the views and
 * fills them through showTransaction. The delete and print buttons check their input and show a
 * prompt before starting AsyncTasks, which do the network or printer work off the main thread.
 * Both tasks use the inherited progress dialog and dismiss this dialog on success; a successful
 * delete first tells the host through CallbackListener, which onAttach resolves.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.CompanyV2;
import com.dravevo.android.financemanager.ws.model.Mode;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.TransactionType;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

/**
 * The fragment must be created through newInstance, since onCreateView reads the transaction from
 * the arguments bundle without a null check. The inherited progressDialog is used by both
 * background tasks, and both guard it against null.
 */
public class TransactionViewDialogFragment extends BaseDialogFragment {
    /**
     * Bundle key under which newInstance stores the transaction and onCreateView reads it back.
     */
    private static final String ARG_MODEL = "ARG_MODEL";
    /**
     * Host notified after a successful delete. It is set in onAttach from the activity or, failing
     * that, from the parent fragment.
     */
    private CallbackListener mCallback;
    /**
     * Read twice: by the delete button's empty check and by
     * DeleteTransactionAsyncTask.onPreExecute. The task reads it on the main thread, before
     * doInBackground runs on a worker thread.
     */
    private EditText reasonForDeletionEditText;
    private TextView amountTextView;
    private TextView particularsTextView;
    private TextView transactionDateTextView;
    private TextView transactionNoTextView;
    private TextView paymentModeTextView;
    private TextView towardsTextView;
    /**
     * Holds the reference date, reference number and bank name, and is made visible only for
     * payment modes other than Cash.
     */
    private LinearLayout detailedPaymentLinearLayout;
    private TextView referenceDateTextView;
    private TextView referenceNoTextView;
    private TextView bankNameTextView;
    /**
     * Made visible only when the transaction is already marked deleted.
     */
    private LinearLayout deletionDetailsLinearLayout;
    private TextView deletedByTextView;
    private TextView deletedTimeTextView;
    private TextView reasonForDeletionTextView;
    private TextView createdByTextView;
    private TextView createdTimeTextView;
    private Button cancelButton;
    private Button deleteButton;
    private Button printButton;
    /**
     * Filled in onCreateView, so it is null until the view exists. showTransaction, the print
     * button and onDelete all read it afterwards.
     */
    private TransactionV2 model;

    /**
     * Fragments keep a public no-argument constructor so the system can recreate them; state
     * travels in the arguments bundle instead.
     */
    public TransactionViewDialogFragment() {
    }

    /**
     * Implemented by the hosting activity or parent fragment so it can react, for example by
     * reloading its list, once a delete has succeeded.
     */
    public interface CallbackListener {
        void onTransactionDeleteComplete();
    }

    /**
     * Stores the model as a Serializable in the arguments, so it survives the fragment being
     * recreated; TransactionV2 therefore has to be serializable.
     */
    public static TransactionViewDialogFragment newInstance(TransactionV2 model) {
        TransactionViewDialogFragment frag = new TransactionViewDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODEL, model);
        frag.setArguments(args);
        return (frag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_transaction_view, container);
        // Must run before the title and showTransaction, which both dereference the model.
        model = (TransactionV2) getArguments().getSerializable(ARG_MODEL);
        getDialog().setTitle("Transaction #" + model.getTransactionNo());

        reasonForDeletionEditText = (EditText) view.findViewById(R.id.reasonForDeletionEditText);
        amountTextView = (TextView) view.findViewById(R.id.amountTextView);
        particularsTextView = (TextView) view.findViewById(R.id.particularsTextView);
        transactionDateTextView = (TextView) view.findViewById(R.id.transactionDateTextView);
        transactionNoTextView = (TextView) view.findViewById(R.id.transactionNoTextView);
        paymentModeTextView = (TextView) view.findViewById(R.id.paymentModeTextView);
        towardsTextView = (TextView) view.findViewById(R.id.towardsTextView);
        detailedPaymentLinearLayout = (LinearLayout) view.findViewById(R.id.detailedPaymentLinearLayout);
        referenceDateTextView = (TextView) view.findViewById(R.id.referenceDateTextView);
        referenceNoTextView = (TextView) view.findViewById(R.id.referenceNoTextView);
        bankNameTextView = (TextView) view.findViewById(R.id.bankNameTextView);
        deletionDetailsLinearLayout = (LinearLayout) view.findViewById(R.id.deletionDetailsLinearLayout);
        deletedByTextView = (TextView) view.findViewById(R.id.deletedByTextView);
        deletedTimeTextView = (TextView) view.findViewById(R.id.deletedTimeTextView);
        reasonForDeletionTextView = (TextView) view.findViewById(R.id.reasonForDeletionTextView);
        createdByTextView = (TextView) view.findViewById(R.id.createdByTextView);
        createdTimeTextView = (TextView) view.findViewById(R.id.createdTimeTextView);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        deleteButton = (Button) view.findViewById(R.id.deleteButton);
        printButton = (Button) view.findViewById(R.id.printButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-free blank reason stops the delete. The field is made
                // visible and focused, so a layout that starts with it hidden reveals it on the
                // first tap.
                if (TextUtils.isEmpty(reasonForDeletionEditText.getText().toString())) {
                    Toast.makeText(getActivity(), "Reason for deletion is required", Toast.LENGTH_SHORT).show();
                    reasonForDeletionEditText.setError("required");
                    reasonForDeletionEditText.setVisibility(View.VISIBLE);
                    reasonForDeletionEditText.requestFocus();
                } else {
                    // Only a non-empty reason reaches the confirmation prompt provided by the base
                    // class.
                    showDeletePrompt();
                }
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is offered only when a device address is stored under CASH_DEVICE.
                // PrintTransactionAsyncTask reads the same preference again to get that address.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
                String cashDevice = sharedPref.getString(Constants.CASH_DEVICE, null);

                if (cashDevice != null) {
                    showPrintConfirmPrompt(model);
                } else {
                    Toast.makeText(v.getContext(), "Printer not paired. To Pair goto Settings -> Printer Settings -> Pair printer", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Views are filled before the view is returned, so the dialog never shows empty fields.
        showTransaction();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is used as an embedded view rather than shown
        // as a dialog, hence the check.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart because the dialog window exists by then; without it the window keeps
            // its default width.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Back and outside taps no longer close the dialog, so it closes only through its own
            // buttons or a finished task.
            dialog.setCancelable(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is tried first, then the parent fragment. A null parent fragment casts
        // without error and leaves mCallback null; only a parent of the wrong type reaches the
        // rethrown ClassCastException.
        try {
            mCallback = (CallbackListener) context;
        } catch (ClassCastException e) {
            try {
                mCallback = (CallbackListener) getParentFragment();
            } catch (ClassCastException e1) {
                throw new ClassCastException(context.toString() + " must implement CallbackListener");
            }
        }
    }

    /**
     * Runs the delete in the background on the model shown. The reason text is read later, in the
     * task's onPreExecute, not here.
     */
    @Override
    public void onDelete() {
        new DeleteTransactionAsyncTask().execute(model);
    }

    /**
     * Copies the model into the views. The reference and deletion blocks are filled only when
     * their condition holds; otherwise they keep their inflated visibility.
     */
    private void showTransaction() {
        amountTextView.setText("Rs" + model.getAmount());
        particularsTextView.setText(model.getParticulars());
        // Concatenation turns the number into text, since an int passed directly to setText would
        // be read as a string resource id.
        transactionNoTextView.setText("" + model.getTransactionNo());
        transactionDateTextView.setText(Util.formatDate(model.getTransactionDate(), "dd-MMM-yyyy"));
        paymentModeTextView.setText(model.getPaymentMode().name());
        towardsTextView.setText(model.getTowards().name());
        // Cash payments have no reference date, number or bank, so the detail block is filled only
        // for other modes.
        if (model.getPaymentMode() != Mode.Cash) {
            detailedPaymentLinearLayout.setVisibility(View.VISIBLE);
            referenceDateTextView.setText(Util.formatDate(model.getReferenceDate(), "dd-MMM-yyyy"));
            referenceNoTextView.setText(model.getReferenceNo());
            bankNameTextView.setText(model.getBankName());
        }
        if (model.isDeleted()) {
            deletionDetailsLinearLayout.setVisibility(View.VISIBLE);
            deletedByTextView.setText(model.getDeletedUser());
            // Deletion and creation times use a 12-hour pattern with seconds and an am/pm marker,
            // while transaction and reference dates show the day only.
            deletedTimeTextView.setText(Util.formatDate(model.getDeletedTime(), "dd-MMM-yyyy hh:mm:ssa"));
            reasonForDeletionTextView.setText(model.getReasonForDeletion());
        }
        createdTimeTextView.setText(Util.formatDate(model.getCreatedTime(), "dd-MMM-yyyy hh:mm:ssa"));
        createdByTextView.setText(model.getCreatedBy());
        // A deleted transaction can be neither deleted again nor printed.
        if (model.isDeleted()) {
            deleteButton.setEnabled(false);
            printButton.setEnabled(false);
        }

    }

    /**
     * Choosing Yes starts the print task for the given transaction. Choosing No cancels the prompt
     * and also dismisses this transaction dialog.
     */
    protected void showPrintConfirmPrompt(TransactionV2 transaction) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.label_confirm);
        alertDialogBuilder.setCancelable(false);
        String msg = "Print transaction\n\nAre you sure?";
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The transaction parameter is captured by the anonymous listener, so it must stay
                // effectively final.
                new PrintTransactionAsyncTask().execute(transaction);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // No closes the whole transaction view, not just the prompt, so the user returns
                // to the host screen.
                TransactionViewDialogFragment.this.dismiss();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    // Prints a fixed sample bill layout with placeholder values.
    private void printNanjanguduBill(NgxPrintService printService, TransactionV2 model, CompanyV2 company, SyncAccountV2 account, SyncCustomerV2 customer)
            throws Exception {

        // Uses the same printer setup calls and the same values as printTransaction.
        printService.setDisableAutoSwitchOff();
        printService.setAutoSwitchOffTime(1440, true);
        printService.setBoldFontStyle();
        printService.setDoubleWidthFont();
        printService.setLeftAlignment();

        // Each row follows the same pair of calls: setTextData supplies the text and printLine is
        // then called, some rows with a count argument.
        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("BILL NUMBER:1234567890123456");
        printService.printLine();

        printService.setTextData("CONSUMER I.D:123456789012345");
        printService.printLine();

        printService.setTextData("TARIFF NAME:1234567890123456");
        printService.printLine();

        printService.setTextData("P.I.D NUMBER:123456789012345");
        printService.printLine();

        printService.setTextData("METER NUMBER:123456789012345");
        printService.printLine();

        printService.setTextData("METER CONDITION:123456789012");
        printService.printLine();

        printService.setTextData("CONSUMER NAME & ADDRESS");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("PHONE NUMBER:123456789012345");
        printService.printLine();

        printService.setTextData("ZONE:123456789012345");
        printService.printLine();

        printService.setTextData("WARD NUMBER:123456789012345");
        printService.printLine();

        printService.setTextData("BILLING TIME:12345678901234");
        printService.printLine();

        printService.setTextData("READING DATE:03-MAY-2017");
        printService.printLine();

        printService.setTextData("DUE DAT:23-MAY-2017");
        printService.printLine();


        printService.setTextData("PRESENT READING:12345678901");
        printService.printLine();

        printService.setTextData("PREVIOUS READING:1234567890");
        printService.printLine();

        printService.setTextData("UNITS:12345678901");
        printService.printLine();

        printService.setTextData("ROW-1:12345678901");
        printService.printLine();

        printService.setTextData("ROW-2:12345678901");
        printService.printLine();

        printService.setTextData("ROW-3:12345678901");
        printService.printLine();

        printService.setTextData("ROW-4:12345678901");
        printService.printLine(3);

        printService.setTextData("MINIMUM CHARGES:12345678901");
        printService.printLine(2);

        printService.setTextData("CONNECTION CHARGES:12345678");
        printService.printLine(2);

        printService.setTextData("SERVICE TAX(5%):12345678901");
        printService.printLine(2);

        printService.setTextData("UGD CONN CHARGES:1234567890");
        printService.printLine(2);

        printService.setTextData("UGD USER FEE:12345678901234");
        printService.printLine(2);

        printService.setTextData("S.C FOR BOREWELL:1234567890");
        printService.printLine(2);

        printService.setTextData("OTHER CHARGES:1234567890123");
        printService.printLine(2);

        printService.setTextData("ARREARS BALANCE:12345678901");
        printService.printLine(2);

        printService.setTextData("INTEREST ON ARREAR:12345678");
        printService.printLine(2);

        printService.setTextData("TOTAL AMOUNT:12345678901234");
        printService.printLine();


        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine();

        printService.setTextData("1234567890123456789012345678");
        printService.printLine(5);

        // printAll2 is called once, after every row has been set.
        printService.printAll2();


    }


    /**
     * Builds the NGX receipt in order: a centred company header, a contact line, the customer, the
     * account and balance block, the transaction block, the amount in words, and reference rows
     * for non-cash payments. The issuer and a closing line come last, and printAll2 finishes the
     * job. Each setTextData is followed by a printLine before the next text is set.
     */
    private void printTransaction(NgxPrintService printService, TransactionV2 model, CompanyV2 company, SyncAccountV2 account, SyncCustomerV2 customer)
            throws Exception {

        // Same power settings as the sample layout; the values are passed through unchanged.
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

        // Mobile and phone share one line. With only a mobile number the line is "M: " plus the
        // number and a trailing space. With neither, an empty line is still printed.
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

        // The email row is skipped entirely when no email is stored.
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
        // The enum name is uppercased, so a Pigmy account prints as "PIGMY A/C #" followed by the
        // account number.
        printService.setTextData(account.getAccountType().name().toUpperCase() + " A/C #" + account.getAccountNo());
        printService.printLine();

        // Rebuilds the balance before this transaction from the balance stored after it. For Pigmy
        // a credit is undone by subtracting and a debit by adding: with a balance of 4000 and an
        // amount of 1000, Cr gives 3000 and Dr gives 5000. A Loan's balance is what is owed, so
        // there Cr gives 5000 and Dr gives 3000. Any other account type leaves 0.00.
        double prevBal = 0.00;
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
        // Each money row goes through formatZeroDecimalNumber and then formatForRightDisplay with
        // the same argument 9, so PREV BAL, the movement row and BALANCE are formatted alike.
        printService.setTextData("PREV BAL: " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(prevBal), 9));
        printService.printLine();

        // The label follows the same sign rule as prevBal. A Loan Cr prints WITHDRAW and a Dr
        // prints DEPOSIT; a Pigmy Cr prints DEPOSIT and a Dr prints WITHDRAW. "DEPOSIT : " and
        // "WITHDRAW: " are both ten characters, so the amounts line up. Other account types set no
        // movement text here.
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
        printService.setTextData("BALANCE : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getBalance()), 9));

        printService.printLine();
        printService.printLine();
        printService.setNormalFont();
        printService.setCenterAlignment();
        printService.setTextData("*** TRANSACTION ***");

        printService.printLine();
        printService.setLeftAlignment();
        printService.setDoubleWidthFont();
        // The time uses hh:mma and is uppercased, so the am/pm marker prints in capitals.
        printService.setTextData(Util.formatDate(model.getTransactionDate(), "dd-MM-yyyy hh:mma").toUpperCase());

        printService.printLine();
        printService.setTextData("NO  :" + model.getTransactionNo());

        printService.printLine();
        printService.setTextData("MODE:" + model.getPaymentMode().name());

        printService.printLine();
        printService.setNormalFont();
        // The remarks row appears only when particulars are non-empty.
        if (!TextUtils.isEmpty(model.getParticulars())) {
            printService.setTextData("REMARKS:" + model.getParticulars());
            printService.printLine();
        }
        // The amount is spelled out with language and currency both set to "en". " ONLY" is
        // appended and the whole phrase is uppercased.
        AmountByWord amountByWord = new AmountByWord();
        amountByWord.setLanguage("en");
        amountByWord.setCurrency("en");
        String amountInWords = amountByWord.getAmountByWord(model.getAmount()) + " ONLY";
        amountInWords=amountInWords.toUpperCase();

        printService.setTextData("IN WORDS: " + amountInWords);

        // The reference number, reference date and bank name rows are added only for payment modes
        // other than Cash, matching the on-screen detail block.
        if (model.getPaymentMode() != Mode.Cash) {
            printService.printLine();
            printService.setTextData("REF NO: " + model.getReferenceNo());

            printService.printLine();
            printService.setTextData("REF DATE: " + Util.formatDate(model.getReferenceDate(), "dd-MMM-yyyy"));

            printService.printLine();
            printService.setTextData("BANK NAME: " + model.getBankName());

        }

        printService.printLine();
        printService.printLine();
        // The printed issuer comes from getCreatedUser, while the screen shows getCreatedBy.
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
     * Produces the same rows, in the same order, as printTransaction for the Logon two-inch
     * service. It calls printLine only at a few points, switches between bold and regular styles
     * instead of setting alignment, and sets no auto switch-off.
     */
    private void printTransactionLogon(LogonPrintService2Inch printService, TransactionV2 model, CompanyV2 company, SyncAccountV2 account, SyncCustomerV2 customer)
            throws Exception {

        printService.setBoldFontStyle();
        printService.setDoubleHeightFont();

        printService.setTextData(company.getName());

        printService.setNormalFont();
        printService.setTextData(company.getAddress());

        // The contact line is built exactly as in the NGX layout, including the trailing space
        // after the mobile number.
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
        // Same previous-balance rule as the NGX layout. Balance 4000 and amount 1000 give 3000 for
        // a Pigmy Cr and 5000 for a Dr, the other way round for a Loan. Other account types print 0.
        double prevBal = 0.00;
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

        // The labels are the same as in the NGX layout: Loan Cr is WITHDRAW, Loan Dr is DEPOSIT,
        // Pigmy Cr is DEPOSIT and Pigmy Dr is WITHDRAW.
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
        printService.setTextData("BALANCE : " + Util.formatForRightDisplay(Util.formatZeroDecimalNumber(model.getBalance()), 9));
        printService.printLine();

        printService.setNormalFont();

        printService.setBoldFontStyle();
        printService.setTextData("*** TRANSACTION ***");

        printService.setRegularFontStyle();
        printService.setDoubleWidthFont();
        printService.setTextData(Util.formatDate(model.getTransactionDate(), "dd-MM-yyyy hh:mma").toUpperCase());

        printService.setTextData("NO  :" + model.getTransactionNo());

        printService.setTextData("MODE:" + model.getPaymentMode().name());

        printService.setNormalFont();
        if (!TextUtils.isEmpty(model.getParticulars())) {
            printService.setTextData("REMARKS:" + model.getParticulars());
        }
        // Same amount-in-words wording as the NGX receipt, uppercased with " ONLY" appended.
        AmountByWord amountByWord = new AmountByWord();
        amountByWord.setLanguage("en");
        amountByWord.setCurrency("en");
        String amountInWords = amountByWord.getAmountByWord(model.getAmount()) + " ONLY";
        amountInWords=amountInWords.toUpperCase();

        printService.setTextData("IN WORDS: " + amountInWords);

        // The reference rows are again limited to payment modes other than Cash.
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

    /**
     * Deletes through AccountClient. The reason is taken on the main thread in onPreExecute, sent
     * from doInBackground, and the result is handled back on the main thread. doInBackground
     * returns false on failure, and the error text is kept in msg for the toast.
     */
    private class DeleteTransactionAsyncTask extends AsyncTask<TransactionV2, Void, Boolean> {
        private String msg;
        private String reason;

        @Override
        protected void onPreExecute() {
            // EditText must be read on the main thread, so the reason is captured here before
            // doInBackground runs on a worker thread.
            reason = reasonForDeletionEditText.getText().toString();
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_deleting));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(TransactionV2... params) {
            TransactionV2 model = params[0];
            // execute was given the fragment's model field, so this sets the reason on the same
            // object the dialog displays.
            model.setReasonForDeletion(reason);
            AccountClient client = new AccountClient(getActivity());
            try {
                // The account id comes from the transaction itself; the result returned is the
                // client's own answer.
                return client.deleteTransaction(model.getAccountId(), model);
            } catch (ServiceException e) {
                // Both catch blocks only keep the message, which may be null; onPostExecute then
                // shows "Unknown error" instead.
                msg = e.getMessage();
            } catch (Exception e) {
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (!status) {
                if (msg == null) msg = "Unknown error";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.msg_transaction_deleted, Toast.LENGTH_SHORT).show();
                // The host is notified before this dialog is dismissed, so it can refresh while
                // the fragment is still attached.
                mCallback.onTransactionDeleteComplete();
                TransactionViewDialogFragment.this.dismiss();
            }
        }
    }

    /**
     * Looks up the related records, connects to the stored Bluetooth device and prints with the
     * layout for the stored printer type. It returns true on success and null, not false, on any
     * exception, and onPostExecute tests for null.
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
                // The company record comes from CompanyHelper. The account is fetched by the
                // transaction's account id, and the customer by that account's customer id, so the
                // account lookup must succeed first.
                CompanyHelper companyHelper = new CompanyHelper(getActivity());
                AccountHelper accountHelper = new AccountHelper(getActivity());
                CustomerHelper customerHelper = new CustomerHelper(getActivity());
                CompanyV2 company = companyHelper.getCompany();
                SyncAccountV2 account = accountHelper.getById(model.getAccountId());
                SyncCustomerV2 customer = customerHelper.getById(account.getCustomerId());

                SharedPreferences sharedPref = getActivity().getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
                String cashDevice = sharedPref.getString(Constants.CASH_DEVICE, null);
                // With no stored printer type the default is NGX_Thermal. An unknown stored name
                // makes valueOf throw IllegalArgumentException, which the generic catch turns into
                // a toast.
                String printerTypeStr = sharedPref.getString(Constants.PRINTER_TYPE, null);
                PrinterType printerType = PrinterType.NGX_Thermal;
                if (printerTypeStr != null) {
                    printerType = PrinterType.valueOf(printerTypeStr);
                }

                // getDefaultAdapter returns null on a device without Bluetooth. The resulting
                // exception is caught and, having no message, is shown as "Unknown error".
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                // getRemoteDevice throws IllegalArgumentException for a malformed address string;
                // it lands in the generic catch like any other failure.
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(cashDevice);

                // Both NGX types share printTransaction, while Logon_Thermal uses
                // printTransactionLogon. Any other PrinterType value prints nothing and still
                // reaches return true.
                if (printerType == PrinterType.NGX_Thermal || printerType == PrinterType.NGX_Thermal_New) {
                    NgxPrintService printService = PrinterHelper.getNgxPrintService();
                    printService.connect(device);
                    printTransaction(printService, model, company, account, customer);
                } else if (printerType == PrinterType.Logon_Thermal) {
                    LogonPrintService2Inch printService = LogonPrintService2Inch.getCashPrintService();
                    printService.connect(device);
                    printTransactionLogon(printService, model, company, account, customer);
                }

                return true;
            } catch (ServiceException e) {

                msg = e.getMessage();

            } catch (Exception e) {
                msg = e.getMessage();
            }


            // null is the failure signal checked in onPostExecute; the message, if any, is already
            // in msg.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Failure shows msg or "Unknown error" and leaves the dialog open so the user can
            // retry.
            if (result == null) {

                if (msg == null) msg = "Unknown error";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                // A successful print closes the dialog without a toast.
                TransactionViewDialogFragment.this.dismiss();


            }
        }


    }
}

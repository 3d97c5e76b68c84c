/*
 * Robolectric tests that drive the account list, the account view and their transaction dialogs
 * against a local server started before each test. Each test signs in as the owner or the agent,
 * then asserts on dialog titles, spinner choices, toasts, list rows and balances read back through
 * AccountHelper. The navigation and lookup helpers come from AccountsTest, whose static server
 * field these tests also set and stop. Loads and server round trips are awaited with
 * AppHost.waitFor rather than assumed finished.
 */
package com.dravevo.android.financemanager.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.Constants;
import com.dravevo.android.financemanager.db.AccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dravevo.android.financemanager.account.AccountsTest.click;
import static com.dravevo.android.financemanager.account.AccountsTest.contextMenu;
import static com.dravevo.android.financemanager.account.AccountsTest.dialog;
import static com.dravevo.android.financemanager.account.AccountsTest.drawer;
import static com.dravevo.android.financemanager.account.AccountsTest.list;
import static com.dravevo.android.financemanager.account.AccountsTest.menu;
import static com.dravevo.android.financemanager.account.AccountsTest.pick;
import static com.dravevo.android.financemanager.account.AccountsTest.row;
import static com.dravevo.android.financemanager.account.AccountsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    @Before
    public void setUp() throws Exception {
        // The server goes into AccountsTest's static field rather than a field of this class, and
        // tearDown stops it after every test, so each test begins with a freshly started server.
        AccountsTest.server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AccountsTest.server.stop();
    }

    @Test
    public void recordTransactions() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The list fills asynchronously; waiting for its four rows keeps row() from searching a
        // half-loaded list.
        AppHost.waitFor(() -> list.getCount() == 4);
        pick(contextMenu(list, row(list, "Loan a/c #4")), "Pay Loan");
        DialogFragment pay = dialog(list(main).getChildFragmentManager(), "Deposit / Pay");
        // The title is checked twice: here through the dialog's shadow, and next through the
        // window's title view, which must also be shown, so a title that is set but hidden still
        // fails.
        assertEquals("Pay Loan to a/c #4", shadowOf(pay.getDialog()).getTitle().toString());
        TextView title = (TextView) pay.getDialog().getWindow().getDecorView().findViewById(android.R.id.title);
        assertTrue(title.isShown() && "Pay Loan to a/c #4".equals(title.getText().toString()));
        // Paying a loan offers a single purpose, unlike the owner's deposit form with its two
        // choices.
        assertEquals(Arrays.asList("LoanPayment"), items(pay.getView(), R.id.towardsSpinner));
        ((EditText) pay.getView().findViewById(R.id.amountEditText)).setText("1500");
        pay.getView().findViewById(R.id.confirmButton).performClick();
        // The fragment drops its dialog only once the payment has gone through, so this wait also
        // covers the server round trip.
        AppHost.waitFor(() -> pay.getDialog() == null);
        // A loan's balance is what is owed: 5000 before, less the 1500 paid, leaves 3500.
        assertEquals(3500, new AccountHelper(main).getById(134).getBalance(), 0);
        // The row text refreshes apart from the stored balance, so it is awaited on its own.
        AppHost.waitFor(() -> rows(list).get(row(list, "Loan a/c #4")).contains("Rs3500.00"));

        // With a printer set, the dialog offers to print; the account view's header follows the issue.
        main.getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(Constants.CASH_DEVICE, "00:11:22:33:44:55").commit();
        // Account 134 is the same loan account paid above, opened directly through its ID extra.
        AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 134L)).setup().get();
        click(view, R.id.action_issue_loan);
        DialogFragment issue = dialog(view.getSupportFragmentManager(), "Withdraw");
        ((EditText) issue.getView().findViewById(R.id.amountEditText)).setText("500");
        issue.getView().findViewById(R.id.confirmButton).performClick();
        // With a printer stored, confirming the issue brings up an alert whose message ends with
        // the print question; the negative button declines, and the issue dialog must still close
        // afterwards.
        AppHost.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Print transaction now?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> issue.getDialog() == null);
        List<String> header = AppHost.texts(view.findViewById(R.id.custmerSummaryLayout));
        // Issuing 500 moves the loan from 3500 to 4000; 5500 matches the 5000 plus the 500 issued,
        // 1500 the amount paid, and 5500 − 1500 = 4000. The header texts become the failure
        // message.
        assertTrue(header.toString(), header.containsAll(Arrays.asList("5500.0", "1500.0", "4000.0")));
        ListView tx = (ListView) view.findViewById(android.R.id.list);
        // The new entry is the top row with -500 and the resulting 4000, making three rows in all.
        AppHost.waitFor(() -> tx.getCount() == 3 && rows(tx).get(0).contains("-500"));
        assertTrue(rows(tx).get(0), rows(tx).get(0).contains("4000"));
    }

    @Test
    public void viewAndDeleteTransaction() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 131L)).setup().get();
        ListView tx = (ListView) view.findViewById(android.R.id.list);
        AppHost.waitFor(() -> tx.getCount() == 2);
        // open() clicks the top row, here the Rs100 cash deposit.
        DialogFragment shown = open(view, tx);
        List<String> texts = AppHost.texts(shown.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Rs100", "Deposit", "Cash", "Suresh Agent")));

        // Kept so that the identity check below proves a blank reason shows only a toast and no
        // confirmation alert.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shown.getView().findViewById(R.id.deleteButton).performClick();
        assertEquals("Reason for deletion is required", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) shown.getView().findViewById(R.id.reasonForDeletionEditText)).setText("Entered twice");
        shown.getView().findViewById(R.id.deleteButton).performClick();
        // With a reason given, delete first asks for confirmation, and its positive button sends
        // the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> main.getString(R.string.msg_transaction_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // A deleted transaction stays in the list as a marked row instead of vanishing, so the
        // count stays at two.
        AppHost.waitFor(() -> tx.getCount() == 2 && rows(tx).get(0).contains("Deleted by Ravi Kumar"));
        // Deleting the 100 deposit takes the balance from 200 down to 100.
        assertEquals(100, new AccountHelper(main).getById(131).getBalance(), 0);

        DialogFragment deleted = open(view, tx);
        assertTrue(AppHost.texts(deleted.getView()).contains("Entered twice"));
        // Once deleted, the view shows the stored reason and disables delete, so the same
        // transaction cannot be deleted a second time.
        assertFalse(deleted.getView().findViewById(R.id.deleteButton).isEnabled());
    }

    @Test
    public void ownerFormChecks() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 133L)).setup().get();
        click(view, R.id.action_deposit);
        View form = dialog(view.getSupportFragmentManager(), "Deposit / Pay").getView();
        // An owner's deposit form offers Deposit and Interest.
        assertEquals(Arrays.asList("Deposit", "Interest"), items(form, R.id.towardsSpinner));
        form.findViewById(R.id.confirmButton).performClick();
        // Validation stops at the first gap, in the order amount, reference number, bank name,
        // with each toast naming the missing field.
        assertEquals("Amount required", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.amountEditText)).setText("100");
        ((Spinner) form.findViewById(R.id.paymentModeSpinner)).setSelection(1);
        AccountsTest.menu(view, R.id.action_deposit); // idles the looper
        // The second payment mode reveals the detailed payment fields that the next two checks
        // require.
        assertEquals(View.VISIBLE, form.findViewById(R.id.detailedPaymentLinearLayout).getVisibility());
        form.findViewById(R.id.confirmButton).performClick();
        assertEquals("Reference No required", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.referenceNoEditText)).setText("000777");
        form.findViewById(R.id.confirmButton).performClick();
        assertEquals("Bank Name required", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.txDateTimeEditText).performClick();
        // For the owner, the date field opens a date picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // No rejected submission reached the server, so the balance stays at 50.
        assertEquals(50, new AccountHelper(main).getById(133).getBalance(), 0);
        click(view, R.id.action_withdraw);
        // The withdraw form offers Withdraw and Penalty.
        assertEquals(Arrays.asList("Withdraw", "Penalty"), items(dialog(view.getSupportFragmentManager(), "Withdraw").getView(), R.id.towardsSpinner));
    }

    @Test
    public void agentKeepsTodayAndTowardsAllowed() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 133L)).setup().get();
        click(view, R.id.action_deposit);
        View form = dialog(view.getSupportFragmentManager(), "Deposit / Pay").getView();
        // The agent's deposit form offers only Deposit, without Interest.
        assertEquals(Arrays.asList("Deposit"), items(form, R.id.towardsSpinner));
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.txDateTimeEditText).performClick();
        // The latest dialog being the same object before and after the click shows that the date
        // field opens no picker for the agent.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // The agent's role has no Withdraw or Issue Loan, so the account views do not offer them.
        assertTrue(menu(view, R.id.action_deposit).isVisible());
        assertFalse(menu(view, R.id.action_withdraw).isVisible());
        // Account 132 is a loan account, checked for which of its two loan actions the agent may
        // see.
        AccountViewActivity loan = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 132L)).setup().get();
        assertTrue(menu(loan, R.id.action_pay_loan).isVisible());
        assertFalse(menu(loan, R.id.action_issue_loan).isVisible());
    }

    /**
     * Clicks the first row of the transaction list and returns the Transaction dialog from the
     * Transactions tab's child fragment manager. rows(tx) is called first only for its effect,
     * since its result is dropped before getChildAt(0) is read.
     */
    private static DialogFragment open(AccountViewActivity view, ListView tx) {
        rows(tx);
        tx.performItemClick(tx.getChildAt(0), 0, 0);
        TransactionFragment tab = (TransactionFragment) view.getSupportFragmentManager().findFragmentByTag("Transactions");
        return dialog(tab.getChildFragmentManager(), "Transaction");
    }

    /**
     * Collects a spinner's item labels in adapter order through toString, so a test can compare
     * the whole list of choices with Arrays.asList.
     */
    private static List<String> items(View form, int spinner) {
        List<String> out = new ArrayList<>();
        Spinner s = (Spinner) form.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
        return out;
    }
}

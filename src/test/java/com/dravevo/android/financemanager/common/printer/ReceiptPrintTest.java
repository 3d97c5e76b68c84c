package com.dravevo.android.financemanager.common.printer;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.account.AccountViewActivity;
import com.dravevo.android.financemanager.constants.Constants;
import com.dravevo.android.financemanager.settings.SettingsActivity;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Receipts go to the Bluetooth socket that Robolectric's ShadowBluetoothDevice hands out (one shared socket
 * per test); the tests read what the app wrote from the socket's output stream sink.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    private static final String PRINTER = "00:11:22:33:44:55";
    private FinanceServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn("1001", "owner", "owner123");
    }

    @After
    public void tearDown() {
        PrinterHelper.closePrintService();
        server.stop();
    }

    @Test
    public void depositPrintsReceiptOnNgxPrinter() throws Exception {
        pair("NGX_Thermal_New");
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        final AccountViewActivity view = account(131L);
        shadowOf(view).clickMenuItem(R.id.action_deposit);
        DialogFragment dialog = (DialogFragment) fragment(() -> view.getSupportFragmentManager().findFragmentByTag("Deposit / Pay"));
        ((EditText) dialog.getView().findViewById(R.id.amountEditText)).setText("1500");
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        prompt("Print").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String receipt = drainUntilClosed(sink, dialog);
        assertTrue(receipt, receipt.startsWith("\u001bA\u001b@\u0000\u0000\u0005\u00a0\u001b\u001bt\u0001\u001b!\u000f\u001b\u0010\u0001Sunrise Finance\n"
                + "\u001b!\u000012 Main Road, Mysuru\nM: 9800000001 P: 0821-200001\nE: office@sunrise.example\n\n"
                + "\u001b!\u00f0\u001b\u0010\u0000CUSTOMER #1\nAnil Sharma\n\u001b!\u0000MOB NO: 9811111111\n\n"
                + "\u001b!\u00f0PIGMY A/C #1\nPREV BAL:       200\nDEPOSIT :      1500\nBALANCE :      1700\n\n"));
        assertTrue(receipt, receipt.contains("\nTOWARDS:Deposit\n"));
        assertTrue(receipt, receipt.contains("\nMODE:Cash\n\u001b!\u0000IN WORDS: ONE THOUSAND FIVE HUNDRED ONLY\n\nISSUED BY: Ravi Kumar\n\n"
                + "\u001b\u0010\u0001THANK YOU\n\n\n\n"));
    }

    @Test
    public void reprintFromTransactionViewOnLogonPrinter() throws Exception {
        pair("Logon_Thermal");
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        DialogFragment view = openTransaction(account(132L), "Loan issued");
        view.getView().findViewById(R.id.printButton).performClick();
        prompt("Confirm").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String receipt = drainUntilClosed(sink, view);
        System.out.println(receipt);
        assertFalse(receipt, receipt.contains("\u001b"));
    }

    private static void pair(String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(Constants.CASH_DEVICE, PRINTER).putString(Constants.PRINTER_TYPE, type).commit();
    }

    /** The socket the printer services get: the shadow hands the same one to every caller. */
    private static BluetoothSocket socket() throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static AccountViewActivity account(long id) {
        return Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountViewActivity.class).putExtra("ID", id)).setup().get();
    }

    /** Clicks the row of the account's transaction list with these particulars and returns its view dialog. */
    private static DialogFragment openTransaction(final AccountViewActivity activity, final String particulars) throws Exception {
        final Fragment list = fragment(() -> activity.getSupportFragmentManager().findFragmentByTag("Transactions"));
        final AdapterView<?> rows = (AdapterView<?>) list.getView().findViewById(android.R.id.list);
        AppHost.waitFor(() -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            if (particulars.equals(((TransactionV2) rows.getItemAtPosition(i)).getParticulars())) {
                rows.performItemClick(null, i, i);
            }
        }
        return (DialogFragment) fragment(() -> list.getChildFragmentManager().findFragmentByTag("Transaction"));
    }

    private static Fragment fragment(final Callable<Fragment> find) throws Exception {
        AppHost.waitFor(() -> find.call() != null && find.call().getView() != null);
        return find.call();
    }

    /** Waits for the alert with this title (progress dialogs are alerts too); a toast instead fails. */
    static AlertDialog prompt(final String title) throws Exception {
        AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (ShadowToast.getLatestToast() != null) throw new AssertionError(ShadowToast.getTextOfLatestToast());
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Reads the socket while the print task runs (the pipe holds only 1 KB) until the dialog closes on success. */
    static String drainUntilClosed(final InputStream sink, final DialogFragment dialog) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppHost.waitFor(() -> {
            while (sink.available() > 0) out.write(sink.read());
            if (ShadowToast.getLatestToast() != null) throw new AssertionError(ShadowToast.getTextOfLatestToast());
            return !dialog.isAdded();
        });
        while (sink.available() > 0) out.write(sink.read());
        return new String(out.toByteArray(), "ISO-8859-1");
    }
}

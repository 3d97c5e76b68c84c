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
        String receipt = record(account(131L), R.id.action_deposit, "Deposit / Pay", "1500", sink);
        assertTrue(receipt, receipt.startsWith("\u001bA\u001b@\u0000\u0000\u0005\u00a0\u001b\u001bt\u0001\u001b!\u000f\u001b\u0010\u0001Sunrise Finance\n"
                + "\u001b!\u000012 Main Road, Mysuru\nM: 9800000001 P: 0821-200001\nE: office@sunrise.example\n\n"
                + "\u001b!\u00f0\u001b\u0010\u0000CUSTOMER #1\nAnil Sharma\n\u001b!\u0000MOB NO: 9811111111\n\n"
                + "\u001b!\u00f0PIGMY A/C #1\nPREV BAL:       200\nDEPOSIT :      1500\nBALANCE :      1700\n\n"));
        assertTrue(receipt, receipt.contains("\nTOWARDS:Deposit\n"));
        assertTrue(receipt, receipt.contains("\nMODE:Cash\n\u001b!\u0000IN WORDS: ONE THOUSAND FIVE HUNDRED ONLY\n\nISSUED BY: Ravi Kumar\n\n"
                + "\u001b\u0010\u0001THANK YOU\n\n\n\n"));

        // A loan's balance is what is owed: a payment (Cr) lowers it from 5000.
        receipt = record(account(134L), R.id.action_pay_loan, "Deposit / Pay", "1234", sink);
        assertTrue(receipt, receipt.contains("LOAN A/C #4\nPREV BAL:      5000\nWITHDRAW:      1234\nBALANCE :      3766\n"));
    }

    @Test
    public void withdrawalAndReprintOnLogonPrinter() throws Exception {
        pair("Logon_Thermal");
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        AccountViewActivity account = account(133L);
        String receipt = record(account, R.id.action_withdraw, "Withdraw", "40", sink);
        assertTrue(receipt, receipt.contains("\nPIGMY A/C #3\nPREV BAL:        50\nWITHDRAW:        40\nBALANCE :        10\n\n*** TRANSACTION ***\n"));
        assertTrue(receipt, receipt.contains("\nMODE:Cash\nIN WORDS: FORTY ONLY\n\nISSUED BY: Ravi Kumar\n\nTHANK YOU\n\n\n"));

        receipt = reprint(account, "Part withdrawal", sink);
        // The Logon commands are empty byte arrays: the receipt is plain lines.
        assertTrue(receipt, receipt.startsWith("Sunrise Finance\n12 Main Road, Mysuru\nM: 9800000001 P: 0821-200001\nE: office@sunrise.example\n\n"
                + "CUSTOMER #2\nBhavana Rao\nMOB NO: 9822222222\n\nPIGMY A/C #3\nPREV BAL:       200\nWITHDRAW:       150\n\nBALANCE :        50\n\n"
                + "*** TRANSACTION ***\n"));
        assertTrue(receipt, receipt.matches("(?s).*\n\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d[AP]M\nNO  :\\d+\nMODE:Cash\nREMARKS:Part withdrawal\n"
                + "IN WORDS: ONE HUNDRED FIFTY ONLY\n\nISSUED BY: Ravi Kumar\n\nTHANK YOU\n\n\n\n"));

        // Issuing more of a loan (Dr) raises what is owed from 9000; its first issue started from nothing.
        account = account(132L);
        receipt = record(account, R.id.action_issue_loan, "Withdraw", "2500", sink);
        assertTrue(receipt, receipt.contains("\nLOAN A/C #2\nPREV BAL:      9000\nDEPOSIT :      2500\nBALANCE :     11500\n"));
        receipt = reprint(account, "Loan issued", sink);
        assertTrue(receipt, receipt.contains("\nLOAN A/C #2\nPREV BAL:         0\nDEPOSIT :     10000\n\nBALANCE :     10000\n"));
    }

    @Test
    public void printerResetMakesTheNextPrintConnectAfresh() throws Exception {
        pair("NGX_Thermal_New");
        InputStream first = shadowOf(socket()).getOutputStreamSink();
        AccountViewActivity account = account(133L);
        assertTrue(reprint(account, "Part withdrawal", first).contains("\u001b!\u00f0PIGMY A/C #3\nPREV BAL:       200\n"
                + "WITHDRAW:       150\nBALANCE :        50\n\n"));

        // A new connection gets a new socket; the cached service keeps writing to the first one until reset.
        ShadowBluetoothDevice.reset();
        InputStream second = shadowOf(socket()).getOutputStreamSink();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.frame_container))
                .findPreference("printer_reset").performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Printer disconnected & released resources", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        String receipt = reprint(account, "Part withdrawal", second);
        assertTrue(receipt, receipt.contains("\u001b!\u0000REMARKS:Part withdrawal\nIN WORDS: ONE HUNDRED FIFTY ONLY\n"));
        assertEquals(0, first.available());
    }

    @Test
    public void printNeedsAStoredAndReachablePrinter() throws Exception {
        AccountViewActivity account = account(133L);
        DialogFragment view = openTransaction(account, "Part withdrawal");
        view.getView().findViewById(R.id.printButton).performClick();
        assertEquals("Printer not paired. To Pair goto Settings -> Printer Settings -> Pair printer", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // A printer that does not answer: connect gives up after its retries, the view stays open for another try.
        pair("NGX_Thermal_New");
        BluetoothSocket socket = socket();
        shadowOf(socket).setConnectException(new IOException("Printer is off"));
        socket.close();
        view.getView().findViewById(R.id.printButton).performClick();
        prompt("Confirm").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Printer is off", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isAdded());
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
    }

    @Test
    public void splitRepliesAndDroppedLinksLeaveThePrinterUsable() throws Exception {
        AccountViewActivity account = account(133L);
        for (String type : new String[]{"NGX_Thermal_New", "Logon_Thermal"}) {
            pair(type);
            BluetoothSocket socket = socket();
            reprint(account, "Part withdrawal", shadowOf(socket).getOutputStreamSink());
            // The printer's reply reaches the app in two reads: one byte, then three.
            reply(socket, new byte[]{0x06});
            reply(socket, new byte[]{0x0B, 0x06, 0x06});
            assertTrue(reprint(account, "Part withdrawal", shadowOf(socket).getOutputStreamSink()).contains("REMARKS:Part withdrawal\n"));
            PrinterHelper.closePrintService();
            ShadowBluetoothDevice.reset();
        }

        // The printer goes off twice: each time the app drops the link and the next print connects afresh.
        pair("NGX_Thermal_New");
        for (int i = 0; i < 3; i++) {
            final BluetoothSocket socket = socket();
            assertTrue(reprint(account, "Part withdrawal", shadowOf(socket).getOutputStreamSink()).contains("REMARKS:Part withdrawal\n"));
            // Its last byte comes from a sender that then ends, so the app's next read fails.
            Thread printer = new Thread(() -> {
                try {
                    shadowOf(socket).getInputStreamFeeder().write(0x06);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
            printer.start();
            printer.join();
            AppHost.waitFor(() -> !socket.isConnected());
            ShadowBluetoothDevice.reset();
        }
    }

    /** The printer sends these bytes at once; the app's reader takes them in one read. */
    private static void reply(final BluetoothSocket socket, byte[] bytes) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        AppHost.waitFor(() -> socket.getInputStream().available() == 0);
    }

    /** Records a transaction through the account view's menu, prints it and returns what reached the socket. */
    private static String record(final AccountViewActivity account, int action, final String tag, String amount, InputStream sink) throws Exception {
        shadowOf(account).clickMenuItem(action);
        DialogFragment dialog = (DialogFragment) fragment(() -> account.getSupportFragmentManager().findFragmentByTag(tag));
        ((EditText) dialog.getView().findViewById(R.id.amountEditText)).setText(amount);
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        prompt("Print").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return drainUntilClosed(sink, dialog);
    }

    /** Opens the transaction from the account's list, prints it and returns what reached the socket. */
    private static String reprint(AccountViewActivity account, String particulars, InputStream sink) throws Exception {
        DialogFragment view = openTransaction(account, particulars);
        view.getView().findViewById(R.id.printButton).performClick();
        prompt("Confirm").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return drainUntilClosed(sink, view);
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

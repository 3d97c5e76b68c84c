/*
 * Exercises the printer pairing screen, reached through Settings, with a Bluetooth adapter that is
 * enabled and bonded to a printer and a headset before every test. Tests feed discovery results in
 * as broadcasts and tap list rows to open the OPTIONS dialog. They check the result in the printer
 * shared preferences, the toast text and the bond state of the shadow devices. The expected rows
 * leave out the headset and the phone, so the lists are filtered, and the row of the device stored
 * as the default carries an extra tag line.
 */
package com.dravevo.android.financemanager.pairprinter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.constants.Constants;
import com.dravevo.android.financemanager.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric's Bluetooth shadows stand in for the adapter, the bonded and discovered devices and the socket. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    /**
     * Address of the bonded printer; one test stores it as the default so that its row gets
     * tagged.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    /**
     * Address of a printer that appears only through discovery.
     */
    private static final String NEW_PRINTER = "00:11:22:33:44:66";
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;
    private BluetoothDevice headset;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before any screen opens.
        shadowOf(adapter).setEnabled(true);
        printer = device(PRINTER, "BTP-R580");
        headset = device("00:11:22:33:44:77", "Headset");
        // Both devices are bonded, but the paired list is expected to show only the printer.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(printer, headset)));
    }

    @Test
    public void scanPairAndSetNewPrinterAsDefault() throws Exception {
        // Stores this printer and a printer type as the current default before the screen opens,
        // so its row is tagged.
        prefs().edit().putString(Constants.CASH_DEVICE, PRINTER).putString(Constants.PRINTER_TYPE, "NGX_Thermal_New").commit();
        DeviceActivity activity = openFromSettings();
        // Each row reads name, then address, then, for the stored default, a third line.
        assertEquals(Arrays.asList("BTP-R580\n" + PRINTER + "\nCash Device"), rows(activity, R.id.paired_devices));

        // Scan starts discovery and shows the new-devices title; found devices then arrive as
        // ACTION_FOUND broadcasts, and DISCOVERY_FINISHED ends the scan.
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_new_devices).getVisibility());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device(NEW_PRINTER, "SILBT-200")));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:88", "Phone")));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The scan button reappears once discovery finishes, which marks the point where the
        // new-devices list is complete.
        AppHost.waitFor(() -> activity.findViewById(R.id.button_scan).getVisibility() == View.VISIBLE);
        // Only the found printer is listed; the phone is left out.
        assertEquals(Arrays.asList("SILBT-200\n" + NEW_PRINTER), rows(activity, R.id.new_devices));

        // Choosing a type and confirming pairs the new device, then stores it and the chosen type
        // as the default in place of the earlier ones.
        AlertDialog options = click(activity, R.id.new_devices, 0);
        choose(options, "Logon_Thermal");
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Device paired successfully and set as default printer", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PRINTER, prefs().getString(Constants.CASH_DEVICE, null));
        assertEquals("Logon_Thermal", prefs().getString(Constants.PRINTER_TYPE, null));
    }

    @Test
    public void testOnlyConnectsSetAsDefaultStoresAndUnpairAllRemovesBonds() throws Exception {
        // No default is stored in this test, so the printer row has no tag.
        DeviceActivity activity = openFromSettings();
        assertEquals(Arrays.asList("BTP-R580\n" + PRINTER), rows(activity, R.id.paired_devices));

        // Test connects through PairService; a printer that is off fails it and leaves the default alone.
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setConnectException(new IOException("Printer is off"));
        printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // The negative button of OPTIONS runs the device test.
        click(activity, R.id.paired_devices, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Device testing failed: Printer is off", ShadowToast.getTextOfLatestToast());
        // A failed test must not store a default device.
        assertNull(prefs().getString(Constants.CASH_DEVICE, null));

        // Set As Default with the preselected type: the type both print tasks must print with.
        click(activity, R.id.paired_devices, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the stored preference itself, since this action is checked without a toast.
        AppHost.waitFor(() -> prefs().contains(Constants.CASH_DEVICE));
        assertEquals(PRINTER, prefs().getString(Constants.CASH_DEVICE, null));
        assertEquals("NGX_Thermal_New", prefs().getString(Constants.PRINTER_TYPE, null));

        // Marks both devices as bonded in the shadows so unpairing can move them to BOND_NONE;
        // Unpair All is expected to reach the headset as well as the printer.
        shadowOf(printer).setCreatedBond(true);
        shadowOf(headset).setCreatedBond(true);
        // Clears earlier toasts so the wait below sees only the unpair toast.
        ShadowToast.reset();
        activity.findViewById(R.id.unPairAll).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("All printers unpaired", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothDevice.BOND_NONE, printer.getBondState());
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());

        // With Bluetooth reported as unsupported, opening the screen shows a not-available toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(DeviceActivity.class).setup();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeholderRowsOpenNothing() throws Exception {
        // An empty bond set makes the paired list show a single placeholder row.
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
        DeviceActivity activity = openFromSettings();
        assertEquals(Arrays.asList("No devices have been paired"), rows(activity, R.id.paired_devices));
        activity.findViewById(R.id.button_scan).performClick();
        // Finishing a scan that found nothing fills the new-devices list with its own placeholder
        // row.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHost.waitFor(() -> activity.findViewById(R.id.button_scan).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("No devices found"), rows(activity, R.id.new_devices));

        // Tapping either placeholder row must open no dialog, so no latest dialog exists
        // afterwards.
        for (int list : new int[]{R.id.paired_devices, R.id.new_devices}) {
            ListView view = (ListView) activity.findViewById(list);
            view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Creates a shadow device with the given address and name.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Holds the printer settings the screen writes: the default device address and the printer
     * type.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF_PRINTER_SETTINGS, Context.MODE_PRIVATE);
    }

    /** Settings, Printer settings. */
    private static DeviceActivity openFromSettings() throws Exception {
        // Builds Settings as a fresh activity and taps its printer entry, the same path a user
        // takes; the pairing screen is the next activity started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        fragment.findPreference("printer_settings").performClick();
        return AppHost.next(DeviceActivity.class);
    }

    private static java.util.List<String> rows(DeviceActivity activity, int list) {
        ListView view = (ListView) activity.findViewById(list);
        java.util.List<String> out = new java.util.ArrayList<>();
        // Rows are compared by their item text, so the expected strings include the line breaks
        // between name, address and tag.
        for (int i = 0; i < view.getCount(); i++) out.add(String.valueOf(view.getItemAtPosition(i)));
        return out;
    }

    /** Taps a row of the list and returns the OPTIONS dialog it opens. */
    private static AlertDialog click(DeviceActivity activity, int list, int position) {
        ListView view = (ListView) activity.findViewById(list);
        // The row position is also passed as its id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every row tap here is expected to open the OPTIONS dialog; any other title fails the
        // test.
        assertEquals("OPTIONS", String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    private static void choose(AlertDialog options, String type) {
        // The dialog's custom view holds the type spinner as its second child, and choose depends
        // on that layout order.
        ViewGroup layout = (ViewGroup) shadowOf(options).getView();
        Spinner spinner = (Spinner) layout.getChildAt(1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects the matching entry; the assertion below fails if the type is not offered.
            if (type.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(type, spinner.getSelectedItem());
    }
}

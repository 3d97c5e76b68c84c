/*
 * Drives the customer-group screens end to end under Robolectric, against a local test server that
 * is started before each test and stopped after it. Each test signs in and works the group list in
 * the main activity and the group form. It then checks the result in three places: the group list,
 * the group spinner of a new customer form, and customer rows read straight from the local
 * database. The helpers from CustomerTest open sections, search, read list columns and idle the
 * looper. The usual order is to act, wait for a toast or a field, then return to the main activity
 * before reading its list.
 */
package com.dravevo.android.financemanager.customergroup;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.customer.CustomerActivity;
import com.dravevo.android.financemanager.db.CustomerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static com.dravevo.android.financemanager.customer.CustomerTest.column;
import static com.dravevo.android.financemanager.customer.CustomerTest.idle;
import static com.dravevo.android.financemanager.customer.CustomerTest.list;
import static com.dravevo.android.financemanager.customer.CustomerTest.openSection;
import static com.dravevo.android.financemanager.customer.CustomerTest.returnTo;
import static com.dravevo.android.financemanager.customer.CustomerTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerGroupTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so no test reuses another test's server
     * instance.
     */
    private FinanceServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Names in the name column of the list on screen, in screen order; the assertions depend on
     * that order.
     */
    private static List<String> groups(MainActivity main) throws Exception {
        return column(main, R.id.nameTextView);
    }

    /** The group names the customer form offers. */
    private static List<String> customerFormGroups(MainActivity main) throws Exception {
        // Opens a blank customer form from the Customers section; its spinner is read only after
        // idle() lets the form finish setting up.
        openSection(main, "Customers");
        shadowOf(main).clickMenuItem(R.id.action_new);
        CustomerActivity form = AppHost.next(CustomerActivity.class);
        idle();
        Spinner spinner = (Spinner) form.findViewById(R.id.customerGroupSpinner);
        // Each entry is read as it would be drawn, by taking the first text in the row view the
        // adapter builds.
        String[] names = new String[spinner.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = AppHost.texts(spinner.getAdapter().getView(i, null, spinner)).get(0);
        }
        // Finishing the form leaves the main activity on top again for the caller's next step.
        form.finish();
        return Arrays.asList(names);
    }

    /**
     * Opens the named group's form by tapping its row. The name must be listed, otherwise indexOf
     * gives -1 and no valid row is tapped.
     */
    private static CustomerGroupActivity openGroup(MainActivity main, String name) throws Exception {
        openSection(main, "Customer Groups");
        ListView list = list(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        int position = groups(main).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        final CustomerGroupActivity form = AppHost.next(CustomerGroupActivity.class);
        // The form fills in the group after it opens, so this waits until the name field has text
        // instead of reading it at once.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((EditText) form.findViewById(R.id.nameEditText)).getText().length() > 0;
            }
        });
        return form;
    }

    /**
     * Polls until any toast exists. A toast shown earlier in the same test also counts, which is
     * why a test expecting a second toast calls ShadowToast.reset() first.
     */
    private static void waitForToast() throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void listSearchAndCreateGroup() throws Exception {
        // Tenant 1001 starts with two groups, listed by name.
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        openSection(main, "Customer Groups");
        assertEquals(Arrays.asList("Market Road", "Station Area"), groups(main));
        // The search matches part of a name regardless of case: lower-case "stat" keeps only
        // "Station Area".
        search(main, "stat");
        assertEquals(Arrays.asList("Station Area"), groups(main));
        // Clearing the search restores the full list before the new group is added, so the later
        // list check sees all three groups.
        search(main, "");
        shadowOf(main).clickMenuItem(R.id.action_new);
        CustomerGroupActivity form = AppHost.next(CustomerGroupActivity.class);
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Lake View");
        // Saving reports by toast and closes the form, so the test waits for the toast before
        // checking either.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitForToast();
        assertEquals(form.getString(R.string.msg_customer_group_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        returnTo(main);
        // The new name sorts first, and it reaches both the group list and the customer form's
        // spinner.
        assertEquals(Arrays.asList("Lake View", "Market Road", "Station Area"), groups(main));
        assertEquals(Arrays.asList("Lake View", "Market Road", "Station Area"), customerFormGroups(main));
    }

    @Test
    public void renameAndDeleteGroupReachCustomers() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        CustomerGroupActivity form = openGroup(main, "Market Road");
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Market Street");
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitForToast();
        assertTrue(form.isFinishing());
        returnTo(main);
        assertEquals(Arrays.asList("Market Street", "Station Area"), groups(main));
        // Customer 121 belongs to this group in the test data; reading it from the local database
        // shows that the rename reached customer rows, not only the group list.
        assertEquals("Market Street", new CustomerHelper(main).getById(121).getCustomerGroup());

        // Clears the save toast so the next waitForToast waits for the delete toast instead of
        // returning at once.
        ShadowToast.reset();
        form = openGroup(main, "Market Street");
        shadowOf(form).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast();
        assertEquals(form.getString(R.string.msg_customer_group_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        returnTo(main);
        assertEquals(Arrays.asList("Station Area"), groups(main));
        // After the delete the customer is left with no group, so its group id reads 0.
        assertEquals(0, new CustomerHelper(main).getById(121).getCustomerGroupId());
        assertEquals(Arrays.asList("Station Area"), customerFormGroups(main));
    }

    @Test
    public void groupFormRefusesEmptyNameAndUnknownGroup() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        openSection(main, "Customer Groups");
        shadowOf(main).clickMenuItem(R.id.action_new);
        CustomerGroupActivity form = AppHost.next(CustomerGroupActivity.class);
        // Saving with an empty name stops at validation: the field shows an error, no toast
        // appears and the form stays open.
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("required", ((EditText) form.findViewById(R.id.nameEditText)).getError().toString());
        assertFalse(form.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // a new group has nothing to delete
        assertFalse(((android.support.v7.widget.Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());

        // 999 is an id with no group behind it, so the form must show a not-found toast and close.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerGroupActivity.class).putExtra("ID", 999L);
        CustomerGroupActivity missing = Robolectric.buildActivity(CustomerGroupActivity.class, intent).setup().get();
        waitForToast();
        // trim() allows whitespace around the toast text.
        assertEquals("Customer group not found", ShadowToast.getTextOfLatestToast().trim());
        assertTrue(missing.isFinishing());
    }
}

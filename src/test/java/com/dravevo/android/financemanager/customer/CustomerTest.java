/*
 * Robolectric tests for the customer screens, each against a FinanceServer started by setUp and
 * stopped by tearDown. Static helpers drive the UI. openSection taps a drawer row, list waits for
 * a fragment's loader, and column and names read every row of the shown list. newCustomer,
 * viewCustomer and saveAndWait reach and submit the forms, and idle is called between steps before
 * assertions. The tests cover browsing, searching, sorting, group filtering, creating and editing
 * customers, form validation with an offline save, prefill from an Aadhaar QR scan, the customer
 * view with its account actions, and what an agent may see.
 */
package com.dravevo.android.financemanager.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.account.AccountViewActivity;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.util.SharedPreferenceHelper;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /**
     * Set before each test and stopped after it. customerFormRefusesBadInput also stops it early
     * to force a failed save.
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

    /** Taps the drawer row with that title. */
    public static void openSection(MainActivity main, String title) throws Exception {
        ArrayList<View> rows = new ArrayList<>();
        main.findViewById(R.id.drawer).findViewsWithText(rows, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // get(0) throws IndexOutOfBoundsException when the title is absent, so tests that expect a
        // hidden row search the drawer directly instead.
        rows.get(0).performClick();
        idle();
    }

    public static void idle() throws Exception {
        // The condition is true from the start, so any delay comes from AppHost.waitFor itself
        // rather than from waiting on some state. Callers use it after clicks and before
        // assertions.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** The list of the shown section or tab, once its loader has finished. */
    public static ListView list(final Fragment fragment) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The progress view turning GONE marks the loader as finished. The fragment must
                // already have a view, or getView() returns null here.
                return fragment.getView().findViewById(R.id.listViewProgress).getVisibility() == View.GONE;
            }
        });
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The texts of one view in every row of the shown section's list. */
    public static List<String> column(MainActivity main, int viewId) throws Exception {
        ListView list = list(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row for each
            // position. Rows off screen are read too, and the list need not be laid out.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return out;
    }

    static List<String> names(MainActivity main) throws Exception {
        return column(main, R.id.nameTextView);
    }

    public static void search(Activity main, String text) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    /** Resumes the screen again, as coming back from another one does. */
    public static void returnTo(Activity activity) throws Exception {
        // Runs the activity's pause and resume callbacks in that order. createCustomerShowsInList
        // relies on this to see the list reloaded after the form closes.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static CustomerActivity newCustomer(MainActivity main) throws Exception {
        openSection(main, "Customers");
        shadowOf(main).clickMenuItem(R.id.action_new);
        CustomerActivity form = AppHost.next(CustomerActivity.class);
        idle();
        return form;
    }

    static CustomerViewActivity viewCustomer(MainActivity main, String name) throws Exception {
        openSection(main, "Customers");
        ListView list = list(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        // indexOf gives -1 for a name not in the list, and getView(-1) then fails, so the name
        // must be present.
        int position = names(main).indexOf(name);
        // Passes the row view, its position and the adapter's id, the same three values a real tap
        // delivers.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return AppHost.next(CustomerViewActivity.class);
    }

    static void saveAndWait(final Activity form) throws Exception {
        shadowOf(form).clickMenuItem(R.id.action_save);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Either outcome ends the wait: a successful save finishes the form, and a refused
                // one shows a toast. A toast already recorded earlier in the test also satisfies
                // it, so callers check the toast text afterwards.
                return form.isFinishing() || ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void browseSearchAndSortCustomers() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        openSection(main, "Customers");
        assertEquals(Arrays.asList("Anil Sharma", "Bhavana Rao", "Chetan Gowda"), names(main));
        assertEquals(Arrays.asList("CUSTOMER #1", "CUSTOMER #2", "CUSTOMER #3"), column(main, R.id.cardNoTextView));
        // "9822" leaves only Bhavana Rao and "3" only Chetan Gowda, neither of which appears in
        // those names, so search matches more than the name text.
        search(main, "9822");
        assertEquals(Arrays.asList("Bhavana Rao"), names(main));
        search(main, "3");
        assertEquals(Arrays.asList("Chetan Gowda"), names(main));
        // Clearing the search keeps the sort checks below on all three rows.
        search(main, "");
        shadowOf(main).clickMenuItem(R.id.action_sort_by_name_desc);
        assertEquals(Arrays.asList("Chetan Gowda", "Bhavana Rao", "Anil Sharma"), names(main));
        shadowOf(main).clickMenuItem(R.id.action_sort_by_customer_no_desc);
        // Customer numbers 1 to 3 follow the alphabetical order of the names, so descending by
        // number gives the same order as descending by name.
        assertEquals(Arrays.asList("Chetan Gowda", "Bhavana Rao", "Anil Sharma"), names(main));
        shadowOf(main).clickMenuItem(R.id.action_sort_by_name_asc);
        assertEquals(Arrays.asList("Anil Sharma", "Bhavana Rao", "Chetan Gowda"), names(main));
        // the sort is remembered when the section is opened again
        openSection(main, "Accounts");
        // Leaving for Accounts and coming back shows the section again. The checked menu item and
        // the stored preference then prove the sort persisted.
        openSection(main, "Customers");
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort_by_name_asc).isChecked());
        assertEquals(CustomerSort.Name_Asc, new SharedPreferenceHelper(main).getCustomerSort());
    }

    @Test
    public void filterByGroupAppliesWithShortSearchAndResets() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        openSection(main, "Customers");
        CustomerFragment fragment = (CustomerFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        // The filter dialog is a child fragment of the customers fragment, looked up by its
        // "Filter" tag.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("Filter");
        Spinner groups = (Spinner) dialog.getView().findViewById(R.id.groupSpinner);
        assertEquals(Arrays.asList("All", "Market Road", "Station Area"), Arrays.asList(groups.getItemAtPosition(0), groups.getItemAtPosition(1), groups.getItemAtPosition(2)));
        // Position 0 is "All", so position 1 is Market Road, which leaves Anil Sharma and Bhavana
        // Rao.
        groups.setSelection(1);
        dialog.getView().findViewById(R.id.applyButton).performClick();
        assertEquals(Arrays.asList("Anil Sharma", "Bhavana Rao"), names(main));
        // "an" is also in Chetan's name; a two-letter search keeps the group filter
        search(main, "an");
        assertEquals(Arrays.asList("Anil Sharma", "Bhavana Rao"), names(main));
        // "9833" matches nobody inside Market Road, so the list is empty rather than falling back
        // to all customers.
        search(main, "9833");
        assertEquals(Arrays.<String>asList(), names(main));
        search(main, "");
        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("Filter");
        // Reopening shows the dialog kept Market Road as its selection.
        assertEquals(1, ((Spinner) dialog.getView().findViewById(R.id.groupSpinner)).getSelectedItemPosition());
        dialog.getView().findViewById(R.id.resetButton).performClick();
        assertEquals(Arrays.asList("Anil Sharma", "Bhavana Rao", "Chetan Gowda"), names(main));
        // Reset brings back all three customers and stores group id 0 in preferences.
        assertEquals(0, new SharedPreferenceHelper(main).getCustomerFilterOptions().getGroupId());
    }

    @Test
    public void createCustomerShowsInList() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        CustomerActivity form = newCustomer(main);
        fill(form, R.id.nameEditText, "Deepa Nair");
        fill(form, R.id.addressEditText, "5 Lake View");
        fill(form, R.id.mobileNoEditText, "9844444444");
        ((Spinner) form.findViewById(R.id.customerGroupSpinner)).setSelection(1);
        saveAndWait(form);
        assertEquals(form.getString(R.string.msg_customer_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The form has finished, so the main screen must reload on resume to show the fourth
        // customer.
        returnTo(main);
        assertEquals(Arrays.asList("Anil Sharma", "Bhavana Rao", "Chetan Gowda", "Deepa Nair"), names(main));
        // getItemId(3) is the row id of the fourth entry, Deepa Nair, which is used to read her
        // record back from CustomerHelper.
        SyncCustomerV2 saved = new CustomerHelper(main).getById(main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().<ListView>findViewById(android.R.id.list).getAdapter().getItemId(3));
        // With three seeded customers, the new one gets number 4.
        assertEquals(4, saved.getCustomerNo());
        assertEquals("Station Area", saved.getCustomerGroup());
    }

    @Test
    public void customerFormRefusesBadInput() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        CustomerActivity form = newCustomer(main);
        // Fields are never cleared, so the steps build on each other. After the nine-digit mobile
        // "984444444", the error stays on mobile even when referee gets "123", so the mobile rule
        // is reported ahead of the referee rule. Only once mobile has ten digits does the referee
        // error appear. Alternate is reported ahead of referee: nine and twelve digits fail, and
        // eleven digits pass, so the referee error returns.
        String[][] steps = {
                // field to fill, its value, then the field that must show an error and the error
                {"", "", "name", "required"},
                {"name", "Deepa Nair", "address", "required"},
                {"address", "5 Lake View", "mobile", "Mobile number should be 10 digits"},
                {"mobile", "984444444", "mobile", "Mobile number should be 10 digits"},
                {"referee", "123", "mobile", "Mobile number should be 10 digits"},
                {"mobile", "9844444444", "referee", "Referee Contact number should be 10 or 11 digits"},
                {"alternate", "984444444", "alternate", "Alternate Contact number should be 10 or 11 digits"},
                {"alternate", "984444444412", "alternate", "Alternate Contact number should be 10 or 11 digits"},
                {"alternate", "08212000012", "referee", "Referee Contact number should be 10 or 11 digits"},
        };
        for (String[] step : steps) {
            // An empty field name saves the form unchanged, and the untouched form must flag the
            // name first.
            if (!step[0].isEmpty()) fill(form, id(step[0]), step[1]);
            shadowOf(form).clickMenuItem(R.id.action_save);
            idle();
            EditText field = (EditText) form.findViewById(id(step[2]));
            // A missing error becomes null and so fails against the expected text.
            assertEquals(step[3], field.getError() == null ? null : field.getError().toString());
        }
        assertFalse(form.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // There are still three customers in the local store, so no refused save wrote a row.
        assertEquals(3, new CustomerHelper(main).getCursor("", null, new CustomerFilterOptions()).getCount());
        // a good form the server cannot take stays open with the message
        fill(form, R.id.refereeContactNoEditText, "");
        server.stop();
        saveAndWait(form);
        assertEquals(form.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The failed save keeps the form open with the typed values intact.
        assertEquals("Deepa Nair", text(form, R.id.nameEditText));
    }

    private static int id(String field) {
        // Maps the short field names used in the steps to view ids. Any other name, including
        // "referee", falls to the referee field.
        switch (field) {
            case "name": return R.id.nameEditText;
            case "address": return R.id.addressEditText;
            case "mobile": return R.id.mobileNoEditText;
            case "alternate": return R.id.alternateContactNoEditText;
            default: return R.id.refereeContactNoEditText;
        }
    }

    @Test
    public void aadhaarScanPrefillsForm() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        CustomerActivity form = newCustomer(main);
        // the Barcode Scanner app is installed
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        form.findViewById(R.id.scanAadharBarCodeButton).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        String qr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"123456789012\" name=\"Deepa Nair\""
                + " gender=\"F\" yob=\"1985\" co=\"W/O Ravi\" house=\"5\" street=\"Lake View\" lm=\"\" loc=\"Kuvempunagar\""
                + " vtc=\"Mysuru\" po=\"Mysuru\" dist=\"Mysuru\" dob=\"01/02/1985\"/>";
        // Hands the QR text back under the SCAN_RESULT extra, the same way a scanner returns its
        // result.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        assertEquals("Deepa Nair", text(form, R.id.nameEditText));
        // The address joins co, house, street, lm, loc, vtc, po and dist with ", ". The empty lm
        // therefore leaves ", ," between "Lake View" and "Kuvempunagar".
        assertEquals("W/O Ravi, 5, Lake View, , Kuvempunagar, Mysuru, Mysuru, Mysuru", text(form, R.id.addressEditText));
        assertEquals("123456789012", text(form, R.id.aadharNoEditText));

        form.findViewById(R.id.scanAadharBarCodeButton).performClick();
        scan = shadowOf(form).getNextStartedActivityForResult().intent;
        // Content that is not the expected XML is refused with a toast, and the name prefilled
        // earlier is left untouched.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "name=\"X\" uid=\"1\""));
        assertEquals("Unable parse QR code content", ShadowToast.getTextOfLatestToast());
        assertEquals("Deepa Nair", text(form, R.id.nameEditText));
    }

    @Test
    public void editCustomerUpdatesSameCustomer() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        CustomerViewActivity view = viewCustomer(main, "Bhavana Rao");
        shadowOf(view).clickMenuItem(R.id.action_edit);
        final CustomerActivity form = AppHost.next(CustomerActivity.class);
        final Spinner groups = (Spinner) form.findViewById(R.id.customerGroupSpinner);
        // Waits for both the customer's fields and the two groups to load, so the selection check
        // never reads a spinner that is not yet filled.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(form, R.id.nameEditText).length() > 0 && groups.getCount() == 2;
            }
        });
        assertEquals("9 Market Road", text(form, R.id.addressEditText));
        assertEquals("222233334444", text(form, R.id.aadharNoEditText));
        // 111 is the item id of Bhavana Rao's current group, Market Road, and position 1 is
        // Station Area.
        assertEquals(111, groups.getSelectedItemId());
        fill(form, R.id.mobileNoEditText, "9822220000");
        groups.setSelection(1);
        saveAndWait(form);
        assertEquals(form.getString(R.string.msg_customer_saved), ShadowToast.getTextOfLatestToast());
        // 122 is Bhavana Rao's id. The edit updates that row, keeping customer number 2 and
        // leaving the count at 3.
        SyncCustomerV2 saved = new CustomerHelper(main).getById(122);
        assertEquals("9822220000", saved.getMobileNo());
        assertEquals("Station Area", saved.getCustomerGroup());
        assertEquals(2, saved.getCustomerNo());
        assertEquals(3, new CustomerHelper(main).getCursor("", null, new CustomerFilterOptions()).getCount());
        // Back on the customer's screen, its header shows the edit.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(view);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(view);
        assertEquals("M: 9822220000", text(view, R.id.mobileNoTextView));
        assertEquals("Group: Station Area", text(view, R.id.groupTextView));
    }

    @Test
    public void viewCustomerWithAccountsAndDetails() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        final CustomerViewActivity view = viewCustomer(main, "Anil Sharma");
        assertEquals(Arrays.asList("Customer #1", "Anil Sharma", "Group: Market Road", "M: 9811111111", "Loan: Rs9000", "Pigmy: Rs200"),
                Arrays.asList(text(view, R.id.customerNoTextView), text(view, R.id.nameTextView), text(view, R.id.groupTextView),
                        text(view, R.id.mobileNoTextView), text(view, R.id.loanBalanceTextView), text(view, R.id.pigmyBalanceTextView)));
        idle();
        // The Accounts tab fragment is found by its tag after idle.
        Fragment accounts = view.getSupportFragmentManager().findFragmentByTag("Accounts");
        ListView list = list(accounts);
        assertEquals(2, list.getAdapter().getCount());

        // Account 131 is Pigmy a/c #1 and 132 is a/c #2, as the dialog titles show.
        accountAction(view, list, 131, "Deposit");
        assertDialog(view, "Deposit", "Deposit to Pigmy a/c #1");
        accountAction(view, list, 132, "Issue Loan");
        // Issue Loan reuses the "Deposit" tag with its own title, which is why assertDialog must
        // fully remove the previous dialog first.
        assertDialog(view, "Deposit", "Issue Loan to a/c #2");
        accountAction(view, list, 131, "Edit");
        assertDialog(view, "New Account", null);
        accountAction(view, list, 132, "View");
        // View opens AccountViewActivity with the account's id in the ID extra.
        assertEquals(132, AppHost.next(AccountViewActivity.class).getIntent().getLongExtra("ID", 0));

        ((FragmentTabHost) view.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        // Tab 1 holds the details fragment tagged "details".
        View details = view.getSupportFragmentManager().findFragmentByTag("details").getView();
        assertEquals(Arrays.asList("anil@mail.example", "4 Market Road", "111122223333"),
                Arrays.asList(((TextView) details.findViewById(R.id.emailIdTextView)).getText().toString(),
                        ((TextView) details.findViewById(R.id.addressTextView)).getText().toString(),
                        ((TextView) details.findViewById(R.id.aadharNoTextView)).getText().toString()));
    }

    /** Taps the account row and picks the action from its options menu. */
    private static void accountAction(CustomerViewActivity view, ListView list, long accountId, String action) throws Exception {
        int position = 0;
        while (list.getAdapter().getItemId(position) != accountId) position++;
        // A ListView creates its child views only during layout, so without this fixed 480 by 800
        // pass getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position), position, accountId);
        idle();
        // Tapping a row shows an alert dialog whose list items are MenuItems, and the item whose
        // title equals the requested action is clicked.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(action)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no menu item has that title.
        throw new AssertionError("no " + action);
    }

    private static void assertDialog(CustomerViewActivity view, String tag, String title) {
        DialogFragment dialog = (DialogFragment) view.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        if (title != null) {
            assertEquals(title, shadowOf(dialog.getDialog()).getTitle().toString());
        }
        // Dismissing and then running pending transactions removes the dialog right away. A later
        // lookup by the same tag then finds the next dialog, not this one.
        dialog.dismiss();
        view.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void agentMayNotEditCustomersOrSeeGroups() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        ArrayList<View> rows = new ArrayList<>();
        // The drawer is searched directly rather than through openSection, whose get(0) would
        // throw when the row is absent.
        main.findViewById(R.id.drawer).findViewsWithText(rows, "Customer Groups", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(rows.isEmpty());
        CustomerViewActivity view = viewCustomer(main, "Anil Sharma");
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Agents get no edit item but can still add an account.
        assertFalse(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_add_account).isVisible());
    }
}

/*
 * Exercises the accounts screens for a signed-in user against the local test server. It covers the
 * drawer's account list with search, sort, filter and swipe refresh, creating and depositing from
 * a customer's view, editing and deleting, the account view with paged transactions, and an
 * agent's limits. Changes from another device are simulated by calling the server directly with
 * the current login's token, so the app's database changes only when the app syncs. The static
 * helpers at the end click menus, drawer entries and context menus, idle the main looper after
 * each step, and read list rows as text; other test classes reuse them.
 */
package com.dravevo.android.financemanager.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.customer.CustomerViewActivity;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.SharedPreferenceHelper;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Holds 86,400,000 milliseconds. Because it is a long, products such as 60 * DAY =
     * 5,184,000,000 do not overflow int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Public and static so that the static call, status and open helpers can reach the server
     * without a parameter. setUp replaces it for each test.
     */
    public static FinanceServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browseSearchSortFilterAndSync() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The owner sees four seeded accounts. The list fills only after it loads, which is why
        // the test polls.
        AppHost.waitFor(() -> list.getCount() == 4);
        assertTrue(rows(list).get(2).contains("OVERDUE"));
        assertTrue(rows(list).get(3).contains("DUE IN"));
        // Builds row 0 into row 2's recycled view to check that the balance colour is set afresh.
        assertReusedRowRecoloured(list, 2, 0);

        SearchView search = (SearchView) menu(main, R.id.action_search).getActionView();
        // Typing without submitting must already narrow the list; only one row matches "Bhav".
        search.setQuery("Bhav", false);
        AppHost.waitFor(() -> list.getCount() == 1 && rows(list).get(0).contains("Pigmy a/c #3"));
        search.setQuery("", false);
        AppHost.waitFor(() -> list.getCount() == 4);

        // Sorting by balance, highest first, puts Loan a/c #2 at the top, and the choice is saved
        // in SharedPreferences.
        click(main, R.id.action_sort_by_balance_desc);
        AppHost.waitFor(() -> rows(list).get(0).contains("Loan a/c #2"));
        assertEquals(AccountSort.Balance_Desc, new SharedPreferenceHelper(main).getAccountSort());

        click(main, R.id.action_filter);
        // The filter dialog lives in the list fragment's child fragment manager under the tag
        // Filter. Index 1 of its type spinner is Loan, as the check further down shows.
        DialogFragment filter = dialog(list(main).getChildFragmentManager(), "Filter");
        ((Spinner) filter.getView().findViewById(R.id.accountTypeSpinner)).setSelection(1);
        filter.getView().findViewById(R.id.applyButton).performClick();
        // Two loan accounts remain, with Loan a/c #4 second under the balance sort.
        AppHost.waitFor(() -> list.getCount() == 2 && rows(list).get(1).contains("Loan a/c #4"));

        // Leaving and coming back keeps the sort and the filter.
        drawer(main, "Accounts");
        // Opening Accounts again replaces the fragment, so the list view has to be looked up anew.
        ListView again = (ListView) main.findViewById(android.R.id.list);
        AppHost.waitFor(() -> again.getCount() == 2);
        assertTrue(menu(main, R.id.action_sort_by_balance_desc).isChecked());
        click(main, R.id.action_filter);
        filter = dialog(list(main).getChildFragmentManager(), "Filter");
        assertEquals("Loan", ((Spinner) filter.getView().findViewById(R.id.accountTypeSpinner)).getSelectedItem());
        filter.getView().findViewById(R.id.resetButton).performClick();
        AppHost.waitFor(() -> again.getCount() == 4);

        // An account made elsewhere arrives with the swipe.
        call("POST", "/account", "{\"customerId\":123,\"accountType\":\"Pigmy\",\"openDate\":" + System.currentTimeMillis()
                + ",\"tenure\":30,\"installmentAmount\":10}");
        // The account posted above, for customer 123 and opened now, exists only on the server
        // until a refresh syncs it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Reads the refresh listener from SwipeRefreshLayout's private mListener field and calls
        // it as a pull-down would. If the library renames that field, this test breaks.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits for both the fifth row and the end of refreshing, so the sync has fully finished.
        AppHost.waitFor(() -> again.getCount() == 5 && !swipe.isRefreshing());
        assertTrue(rows(again).toString().contains("Pigmy a/c #5"));

        // A sync that fails after the screen was left shows nothing there.
        server.stop();
        // With the server stopped, this refresh fails. runHeld does the failing work and leaveFor
        // opens Customers, so the final idle delivers the error to a list that is gone; the test
        // passes if nothing throws.
        List<Runnable> held = AppHost.holdTasks();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.runHeld(held);
        AppHost.leaveFor(main, "Customers");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createAccountFromCustomer() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        // Opens customer 123 directly through its ID extra rather than through the list.
        CustomerViewActivity customer = Robolectric.buildActivity(CustomerViewActivity.class,
                new Intent(main, CustomerViewActivity.class).putExtra("ID", 123L)).setup().get();
        click(customer, R.id.action_add_account);
        View form = dialog(customer.getSupportFragmentManager(), "New Account").getView();
        ((EditText) form.findViewById(R.id.tenureEditText)).setText("60");
        ((EditText) form.findViewById(R.id.installmentAmountEditText)).setText("25");
        ((Spinner) form.findViewById(R.id.accountTypeSpinner)).setSelection(1);
        // In this form, spinner index 1 is Pigmy, as the prompt title shows. Confirming asks again
        // before saving.
        form.findViewById(R.id.confirmButton).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create PIGMY A/C", shadowOf(prompt).getTitle().toString());
        // Saving starts from the prompt's positive button, and the toast marks the save as
        // finished.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> main.getString(R.string.msg_account_saved).equals(ShadowToast.getTextOfLatestToast()));

        ListView tab = (ListView) customer.findViewById(android.R.id.list);
        // Customer 123 now has two accounts, with the new Pigmy a/c #5 second.
        AppHost.waitFor(() -> tab.getCount() == 2);
        assertTrue(rows(tab).get(1).contains("Pigmy a/c #5"));
        assertReusedRowRecoloured(tab, 0, 1);
        SyncAccountV2 account = new AccountHelper(main).getById(tab.getAdapter().getItemId(1));
        // The close date is the open date plus tenure days: 60 * DAY = 5,184,000,000 ms.
        assertEquals(60 * DAY, account.getCloseDate().getTime() - account.getOpenDate().getTime());
        assertEquals(25, account.getInstallmentAmount());

        // The first deposit, from the customer's Accounts tab.
        pick(contextMenu(tab, 1), "Deposit");
        View deposit = dialog(customer.getSupportFragmentManager(), "Deposit").getView();
        ((EditText) deposit.findViewById(R.id.amountEditText)).setText("25");
        deposit.findViewById(R.id.confirmButton).performClick();
        // The deposit of 25 must show both in the customer's Pigmy total and in the account's row.
        AppHost.waitFor(() -> "Pigmy: Rs25".equals(((TextView) customer.findViewById(R.id.pigmyBalanceTextView)).getText().toString()));
        AppHost.waitFor(() -> rows(tab).get(1).contains("Rs25.00"));

        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getCount() == 5);
    }

    @Test
    public void editAndDeleteAccount() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getCount() == 4);
        // Rows are found by label rather than by index, so the test does not depend on the list
        // order.
        int row = row(list, "Loan a/c #4");
        long id = list.getAdapter().getItemId(row);
        pick(contextMenu(list, row), "Edit");
        DialogFragment edit = dialog(list(main).getChildFragmentManager(), "Account");
        EditText tenure = (EditText) edit.getView().findViewById(R.id.tenureEditText);
        // The edit form fills in the account after it opens; 100 is the seeded tenure.
        AppHost.waitFor(() -> "100".equals(tenure.getText().toString()));
        assertTrue(edit.getView().findViewById(R.id.deleteButton).isEnabled());
        tenure.setText("200");
        edit.getView().findViewById(R.id.confirmButton).performClick();
        AppHost.waitFor(() -> main.getString(R.string.msg_account_saved).equals(ShadowToast.getTextOfLatestToast()));
        SyncAccountV2 account = new AccountHelper(main).getById(id);
        assertEquals(200, account.getTenure());
        // Raising the tenure to 200 moves the close date to 200 * DAY = 17,280,000,000 ms after
        // opening, and the row then shows no DUE marker.
        assertEquals(200 * DAY, account.getCloseDate().getTime() - account.getOpenDate().getTime());
        AppHost.waitFor(() -> !rows(list).get(row(list, "Loan a/c #4")).contains("DUE"));

        pick(contextMenu(list, row(list, "Loan a/c #4")), "Edit");
        DialogFragment delete = dialog(list(main).getChildFragmentManager(), "Account");
        // Waits for the form to load before deleting, so the delete acts on the loaded account.
        AppHost.waitFor(() -> ((EditText) delete.getView().findViewById(R.id.tenureEditText)).length() > 0);
        delete.getView().findViewById(R.id.deleteButton).performClick();
        // After the confirmation's positive button, the row, the local record and the server copy
        // must all be gone; the server answers 404.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> list.getCount() == 3);
        assertNull(new AccountHelper(main).getById(id));
        assertEquals(404, status("GET", "/account/" + id));
    }

    @Test
    public void viewAccountPagesTransactions() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        // Posts eleven loan payments of 1 through 11 to account 132, dated 30 days ago, to the
        // server only.
        for (int i = 1; i <= 11; i++) {
            call("POST", "/account/132/transaction", "{\"transactionType\":\"Cr\",\"towards\":\"LoanPayment\",\"paymentMode\":\"Cash\",\"amount\":" + i
                    + ",\"transactionDate\":" + (System.currentTimeMillis() - 30 * DAY) + "}");
        }
        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getCount() == 4);
        pick(contextMenu(list, row(list, "Loan a/c #4")), "View");
        AccountViewActivity view = AppHost.next(AccountViewActivity.class);
        // The header must show the 5000 loan with 0.0 paid and the customer's mobile number. For
        // this loan the owner's menu shows Issue Loan and hides Deposit.
        List<String> header = AppHost.texts(view.findViewById(R.id.custmerSummaryLayout));
        assertTrue(header.toString(), header.containsAll(java.util.Arrays.asList("Chetan Gowda", "LOAN:", "5000.0", "PAID:", "0.0", "M: 9833333333")));
        assertTrue(header.toString().contains("DUE IN"));
        assertTrue(menu(view, R.id.action_issue_loan).isVisible());
        assertFalse(menu(view, R.id.action_deposit).isVisible());
        // Paying off the whole loan clears the due status.
        click(view, R.id.action_pay_loan);
        // Pays the full 5000 through the Deposit / Pay dialog; getDialog returns null once the
        // dialog has closed.
        DialogFragment pay = dialog(view.getSupportFragmentManager(), "Deposit / Pay");
        ((EditText) pay.getView().findViewById(R.id.amountEditText)).setText("5000");
        pay.getView().findViewById(R.id.confirmButton).performClick();
        AppHost.waitFor(() -> pay.getDialog() == null);
        header = AppHost.texts(view.findViewById(R.id.custmerSummaryLayout));
        assertTrue(header.toString(), header.contains("0.0") && !header.toString().contains("DUE"));

        // Account 132 has three transactions of its own and eleven posted elsewhere: ten, then the rest.
        AccountViewActivity loan = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 132L)).setup().get();
        ListView tx = (ListView) loan.findViewById(android.R.id.list);
        // The first page holds 10 of the 14 transactions. scrollToEnd reports the last rows as in
        // view, which loads the remaining 4.
        AppHost.waitFor(() -> tx.getCount() == 10);
        AppHost.scrollToEnd(tx);
        AppHost.waitFor(() -> tx.getCount() == 14);
        assertTrue(rows(tx).get(0).contains("#3"));

        // A page that fails after the account view was left shows nothing there.
        server.stop();
        // The same late-failure check for a paging load: the view is destroyed before the failed
        // result reaches the looper.
        List<Runnable> held = AppHost.holdTasks();
        ActivityController<AccountViewActivity> left = Robolectric.buildActivity(AccountViewActivity.class,
                new Intent(main, AccountViewActivity.class).putExtra("ID", 132L)).setup();
        AppHost.runHeld(held);
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountFormChecksAndPermissions() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        CustomerViewActivity customer = Robolectric.buildActivity(CustomerViewActivity.class,
                new Intent(main, CustomerViewActivity.class).putExtra("ID", 121L)).setup().get();
        click(customer, R.id.action_add_account);
        View form = dialog(customer.getSupportFragmentManager(), "New Account").getView();
        // Kept so the test can show later that the failed submits opened no confirmation prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        EditText tenure = (EditText) form.findViewById(R.id.tenureEditText);
        EditText installment = (EditText) form.findViewById(R.id.installmentAmountEditText);
        // Fields are checked one at a time: the first submit flags the tenure, and the second,
        // after the tenure is set, flags the installment amount.
        form.findViewById(R.id.confirmButton).performClick();
        assertEquals("Tenure required", tenure.getError().toString());
        tenure.setText("30");
        form.findViewById(R.id.confirmButton).performClick();
        assertEquals("Installment Amount required", installment.getError().toString());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(form.findViewById(R.id.deleteButton).isEnabled());

        // The agent may edit accounts and delete transactions, but not delete accounts.
        customer.onAccountEdit(131);
        // onAccountEdit is called directly with account 131, and the edit form reuses the New
        // Account tag.
        View edit = dialog(customer.getSupportFragmentManager(), "New Account").getView();
        AppHost.waitFor(() -> ((EditText) edit.findViewById(R.id.tenureEditText)).length() > 0);
        assertFalse(edit.findViewById(R.id.deleteButton).isEnabled());

        // The agent's list options leave out Issue Loan and Delete.
        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getCount() == 4);
        // The agent's context menu for a loan row must hold exactly these items, in this order.
        assertEquals(java.util.Arrays.asList("Pay Loan", "View", "Edit"), titles(contextMenu(list, row(list, "Loan a/c #2"))));
    }

    @Test
    public void filterRules() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        drawer(main, "Accounts");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getCount() == 4);
        // The arguments are spinner indices for type, due state and group, followed by a balance
        // limit, or null for no balance filter. Each result lists the matching row labels in list
        // order.
        assertEquals("[Loan a/c #4]", filter(main, list, 0, 1, 0, null));
        assertEquals("[Pigmy a/c #3]", filter(main, list, 0, 2, 0, null));
        assertEquals("[Pigmy a/c #1, Loan a/c #2, Pigmy a/c #3]", filter(main, list, 0, 0, 1, null));
        assertEquals("[Loan a/c #2, Loan a/c #4]", filter(main, list, 0, 0, 0, "5000"));
        // Criteria combine: with all three indices set and a balance of 5000, only Loan a/c #4
        // remains.
        assertEquals("[Loan a/c #4]", filter(main, list, 1, 1, 2, "5000"));
        assertEquals("[]", filter(main, list, 2, 1, 0, null));
        // The balance field may not be left empty, even with its filter off.
        click(main, R.id.action_filter);
        View form = dialog(list(main).getChildFragmentManager(), "Filter").getView();
        ((EditText) form.findViewById(R.id.balanceEditText)).setText("");
        form.findViewById(R.id.applyButton).performClick();
        assertEquals("required", ((EditText) form.findViewById(R.id.balanceEditText)).getError().toString());
    }

    /**
     * Applies one filter through the dialog and returns the labels of the remaining rows. The
     * checkbox is on only when a balance is given. Otherwise the field gets 0, because an empty
     * field is refused even with the checkbox off.
     */
    private static String filter(MainActivity main, ListView list, int type, int due, int group, String balance) throws Exception {
        click(main, R.id.action_filter);
        View form = dialog(list(main).getChildFragmentManager(), "Filter").getView();
        ((Spinner) form.findViewById(R.id.accountTypeSpinner)).setSelection(type);
        ((Spinner) form.findViewById(R.id.dueOptionsSpinner)).setSelection(due);
        ((Spinner) form.findViewById(R.id.groupSpinner)).setSelection(group);
        ((android.widget.CheckBox) form.findViewById(R.id.applyBalanceFilterCheckBox)).setChecked(balance != null);
        ((EditText) form.findViewById(R.id.balanceEditText)).setText(balance == null ? "0" : balance);
        form.findViewById(R.id.applyButton).performClick();
        // The filter counts as applied once the adapter exists and the progress view is hidden
        // again.
        AppHost.waitFor(() -> list.getAdapter() != null && main.findViewById(R.id.listViewProgress).getVisibility() == View.GONE);
        List<String> out = new ArrayList<>();
        // Keeps only the "Type a/c #N" part of each row, so a row whose texts include "Loan a/c
        // #4" and amounts becomes "Loan a/c #4".
        for (String row : rows(list)) out.add(row.replaceAll(".*?(\\w+ a/c #\\d+).*", "$1"));
        return out.toString();
    }

    // ------------------------------------------------------------------ helpers shared by the transaction tests

    static AccountListFragment list(FragmentActivity activity) {
        // Casts whatever fills frame_container, so this throws ClassCastException when Accounts is
        // not the section shown.
        return (AccountListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static void drawer(Activity activity, String text) {
        // Matches the content description exactly. A missing entry makes find return null, and
        // performClick then throws NullPointerException.
        find(activity.findViewById(R.id.drawer), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row view reused for another account shows that account's balance colour, not the last one's. */
    static void assertReusedRowRecoloured(ListView list, int from, int to) {
        // Builds row "to" twice, once into row "from"'s recycled view and once from scratch; the
        // two balance colours must match.
        View reused = list.getAdapter().getView(to, list.getAdapter().getView(from, null, list), list);
        View fresh = list.getAdapter().getView(to, null, list);
        assertEquals(((TextView) fresh.findViewById(R.id.balanceTextView)).getCurrentTextColor(),
                ((TextView) reused.findViewById(R.id.balanceTextView)).getCurrentTextColor());
    }

    public static View find(View view, String description) {
        // Searches depth-first and returns the first exact match in child order, or null.
        if (description.equals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static MenuItem menu(Activity activity, int id) {
        // Idles first so that menu changes posted to the looper are applied. Returns null when the
        // toolbar menu has no item with that id.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    public static void click(FragmentActivity activity, int id) {
        // Dispatches the item as a tap in the options menu would, then idles so that any dialog or
        // task it posts gets started.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DialogFragment dialog(FragmentManager fm, String tag) {
        // Idles so that a pending show transaction commits before the lookup. Returns null when no
        // fragment has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /** Taps a row; the app answers with its context menu, shown as a dialog. */
    static AlertDialog contextMenu(ListView list, int position) {
        // The row view is taken as the child at index position. That index matches the adapter
        // position only while the list is laid out from its first row, as rows() leaves it.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static List<String> titles(AlertDialog menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Each item in the menu dialog's adapter is a MenuItem.
            out.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        }
        return out;
    }

    static void pick(AlertDialog menu, String title) {
        int i = titles(menu).indexOf(title);
        menu.getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> rows(ListView list) {
        // Measures the list at 1000 by 20000 px and lays it out, so a child view exists for every
        // row that fits in that height. Each row becomes the string form of its visible texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(AppHost.texts(list.getChildAt(i)).toString());
        return out;
    }

    public static int row(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        throw new AssertionError(text + " not in " + rows);
    }

    /** Calls the server as another device of the signed-in user would; only the server changes. */
    public static String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = open(method, path, json);
        // Returns the body as UTF-8 text. getInputStream throws on an error status, so this helper
        // only suits successful calls.
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    static int status(String method, String path) throws Exception {
        // Reads only the status code, so a 404 comes back as a value instead of an exception.
        return open(method, path, null).getResponseCode();
    }

    private static HttpURLConnection open(String method, String path, String json) throws Exception {
        // Appends its own query, so the path must carry none. The token belongs to the default
        // login, which means a user must already be signed in. Every call sends lastSyncTime=0.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?lastSyncTime=0&token="
                + OAuthUtil.getDefaultUser().getToken()).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        return c;
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

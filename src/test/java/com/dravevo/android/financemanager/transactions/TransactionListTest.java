/*
 * Robolectric tests of the transaction list, reached from the drawer or built from the same intent
 * extras the summary screen sends for one user. The server is kept in AccountsTest's static field,
 * because the helpers imported from AccountsTest (call, dialog, menu, rows, row, click) read it.
 * The tests switch ranges, search, page and hold background tasks, and after each step they wait
 * for list counts or for the progress view to reach the expected state.
 */
package com.dravevo.android.financemanager.transactions;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.account.AccountsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

import static com.dravevo.android.financemanager.account.AccountsTest.click;
import static com.dravevo.android.financemanager.account.AccountsTest.row;
import static com.dravevo.android.financemanager.account.AccountsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {

    /**
     * One day in milliseconds, 86,400,000. Because it is long, 30 * DAY (2,592,000,000) is
     * computed in long and does not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        // Assigned to the shared static field so that the AccountsTest helpers call this test's
        // server.
        AccountsTest.server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AccountsTest.server.stop();
    }

    @Test
    public void allTransactionsByRangeSearchAndPage() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        AccountsTest.find(main.findViewById(R.id.drawer), "Transactions").performClick();
        TransactionListActivity activity = AppHost.next(TransactionListActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        TextView header = (TextView) activity.findViewById(R.id.typeTextView);
        // Today's three transactions make the first expected count.
        AppHost.waitFor(() -> list.getCount() == 3);
        assertTrue(header.getText().toString().startsWith("Today ("));
        // row finds the index of the row whose text names the account; that row must also show the
        // customer and the transaction type.
        String row = rows(list).get(row(list, "Loan a/c #2"));
        assertTrue(row, row.contains("Customer #1") && row.contains("Anil Sharma") && row.contains("LOANPAYMENT"));

        click(activity, R.id.action_filter_yesterday);
        AppHost.waitFor(() -> list.getCount() == 1 && rows(list).get(0).contains("Bhavana Rao"));
        click(activity, R.id.action_filter_this_month);
        // The This_Month header starts its range on day 01, and the test also waits for the load
        // to end.
        AppHost.waitFor(() -> header.getText().toString().startsWith("This_Month (01-") && loaded(activity));

        click(activity, R.id.action_filter_custom);
        TransactionListFragment fragment = (TransactionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        DialogFragment range = AccountsTest.dialog(fragment.getChildFragmentManager(), activity.getString(R.string.title_activity_custom_date_range));
        // The from date is set through the field's tag, without the picker, and that tag is the
        // value the apply step acts on here.
        range.getView().findViewById(R.id.fromDateEditText).setTag(new Date(System.currentTimeMillis() - 30 * DAY));
        range.getView().findViewById(R.id.applyButton).performClick();
        // The last 30 days hold 8 transactions.
        AppHost.waitFor(() -> loaded(activity) && list.getCount() == 8);

        ((SearchView) AccountsTest.menu(activity, R.id.action_search).getActionView()).setQuery("chetan", true);
        AppHost.waitFor(() -> list.getCount() == 1 && rows(list).get(0).contains("Loan a/c #4"));

        // Twelve more today: ten, then the rest as the list scrolls.
        for (int i = 1; i <= 12; i++) {
            // Posts twelve cash deposits of 1 to 12 to account 131, all dated today.
            AccountsTest.call("POST", "/account/131/transaction", "{\"transactionType\":\"Cr\",\"towards\":\"Deposit\",\"paymentMode\":\"Cash\",\"amount\":" + i + "}");
        }
        click(activity, R.id.action_filter_custom);
        range = AccountsTest.dialog(fragment.getChildFragmentManager(), activity.getString(R.string.title_activity_custom_date_range));
        // The from date is today, so only today's rows, filtered by the search, come back.
        range.getView().findViewById(R.id.fromDateEditText).setTag(new Date());
        ((SearchView) AccountsTest.menu(activity, R.id.action_search).getActionView()).setQuery("anil", true);
        // Waits for the search's own load to end before applying, so the two fetches do not
        // overlap.
        AppHost.waitFor(() -> loaded(activity));
        range.getView().findViewById(R.id.applyButton).performClick();
        // The list keeps showing the last rows until the new page lands.
        AppHost.waitFor(() -> loaded(activity) && list.getCount() == 10);
        // The first page holds 10 rows; scrolling fetches the next page, which brings 4 more for
        // 14.
        AppHost.scrollToEnd(list);
        AppHost.waitFor(() -> list.getCount() == 14);
    }

    @Test
    public void oneUsersTransactionsFromSummary() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        // These are the extras the summary screen puts when a user row is clicked: user 102, a
        // 30-day range and the Custom type.
        Intent intent = new Intent(main, TransactionListActivity.class)
                .putExtra("ARG_USER_ID", 102L)
                .putExtra("ARG_FROM_DATE", new Date(System.currentTimeMillis() - 30 * DAY))
                .putExtra("ARG_TO_DATE", new Date())
                .putExtra("ARG_DATE_RANGE_TYPE", "Custom");
        // setup runs the activity through create, start and resume, so the first fetch starts
        // here.
        ActivityController<TransactionListActivity> controller = Robolectric.buildActivity(TransactionListActivity.class, intent).setup();
        TransactionListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getCount() == 5);
        // Every row must name the same user, which shows that the user id extra filters the list.
        for (String row : rows(list)) assertTrue(row, row.contains("by Suresh Agent"));
        // Today narrows that user's rows to 2.
        click(activity, R.id.action_filter_today);
        AppHost.waitFor(() -> list.getCount() == 2);

        // Yesterday's page is in but not yet shown when Today is picked: only Today's rows show.
        List<Runnable> held = AppHost.holdTasks();
        shadowOf(activity).clickMenuItem(R.id.action_filter_yesterday);
        AppHost.runHeld(held);
        shadowOf(activity).clickMenuItem(R.id.action_filter_today);
        AppHost.waitFor(() -> loaded(activity));
        // Still 2, so the held Yesterday reply did not replace Today's rows.
        assertEquals(2, list.getCount());

        // A page that fails after the screen was left shows nothing there.
        AccountsTest.server.stop();
        held = AppHost.holdTasks();
        shadowOf(activity).clickMenuItem(R.id.action_filter_yesterday);
        AppHost.runHeld(held);
        // Destroys the activity before the main looper runs the failed fetch's callback; the test
        // passes as long as that callback throws nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each filter waits for its page to land. */
    private static boolean loaded(TransactionListActivity activity) {
        // Progress GONE marks a finished fetch.
        return activity.findViewById(R.id.listViewProgress).getVisibility() == View.GONE;
    }
}

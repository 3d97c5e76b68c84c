/*
 * Robolectric tests that drive the summary screen against a finance server started before each
 * test and stopped after it. Each test signs in through AppHost, opens the screen from the drawer
 * and switches date ranges from the menu. After every action that fetches rows, a test waits for
 * the list's progress view to become GONE, then reads rows back as lists of texts built from the
 * adapter. Some steps hold background tasks or stop the server, to check what shows when a reply
 * comes late or fails.
 */
package com.dravevo.android.financemanager.summary;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.MainScreenTest;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.transactions.TransactionListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * Not final because the paging test replaces it with a restarted server, so tearDown stops
     * whichever instance is current.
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

    @Test
    public void summaryPerUserForEachRangeOpensThatUsersTransactions() throws Exception {
        // Signs in as the owner of tenant 1001; every later step runs in this session.
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        final SummaryFragment summary = open(main);
        // Today: the owner paid out 150, the agent took in 500 + 100.
        assertEquals(Arrays.asList("owner", "Ravi Kumar", "Deposits", "0", "0", "Withdrawals", "1", "150", "Balance", "-150"), row(summary, 0));
        // Each row reads user name, display name, then label, count and amount for deposits and
        // withdrawals, then the balance: 600 in deposits less 0 in withdrawals gives 600.
        assertEquals(Arrays.asList("agent", "Suresh Agent", "Deposits", "2", "600", "Withdrawals", "0", "0", "Balance", "600"), row(summary, 1));

        // pick clicks the menu item and then waits for the load, so the row read next is from the
        // new range.
        pick(main, summary, R.id.action_filter_yesterday);
        assertEquals(Arrays.asList("agent", "Suresh Agent", "Deposits", "1", "200", "Withdrawals", "0", "0", "Balance", "200"), row(summary, 1));
        pick(main, summary, R.id.action_filter_this_month);
        // Only the header's prefix is checked, since the dates inside the brackets change with the
        // day the test runs.
        assertTrue(text(summary).startsWith("This_Month ("));

        // Custom: 21 days ago to yesterday holds both loans issued and three agent collections.
        shadowOf(main).clickMenuItem(R.id.action_filter_custom);
        // The Custom item shows the range dialog as a child fragment, so the test waits until the
        // child manager holds exactly one fragment.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return summary.getChildFragmentManager().getFragments().size() == 1;
            }
        });
        // The dialog's fields live in its window's decor view, not in the fragment's own view.
        View dialog = ((DialogFragment) summary.getChildFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        // The range runs from 21 days back to 1 day back, so today's rows fall outside it.
        setDate(dialog.findViewById(R.id.fromDateEditText), 21);
        setDate(dialog.findViewById(R.id.toDateEditText), 1);
        // Brought back from its saved state, as after a rotation, the dialog keeps the picked dates.
        FragmentManager fm = summary.getChildFragmentManager();
        // The dialog's state is saved before it is dismissed, because a dismissed fragment no
        // longer has state to save.
        Fragment.SavedState state = fm.saveFragmentInstanceState(fm.getFragments().get(0));
        ((DialogFragment) fm.getFragments().get(0)).dismiss();
        // The new dialog is built with today as both ends, so picked dates seen after the restore
        // can only have come from the saved state.
        CustomDateRangeDialogFragment restored = CustomDateRangeDialogFragment.newInstance(new Date(), new Date());
        restored.setInitialSavedState(state);
        restored.show(fm, "range");
        // Runs the show transaction now, so that getDialog returns the created dialog on the next
        // line.
        fm.executePendingTransactions();
        dialog = restored.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.applyButton).performClick();
        loaded(summary);
        assertTrue(text(summary).startsWith("Custom ("));
        // Two withdrawals totalling 15000 give a balance of 0 − 15000 = −15000.
        assertEquals(Arrays.asList("owner", "Ravi Kumar", "Deposits", "0", "0", "Withdrawals", "2", "15000", "Balance", "-15000"), row(summary, 0));
        assertEquals(Arrays.asList("agent", "Suresh Agent", "Deposits", "3", "800", "Withdrawals", "0", "0", "Balance", "800"), row(summary, 1));

        ListView list = (ListView) summary.getView().findViewById(android.R.id.list);
        // Row 1 is the second user; the intent it starts must carry that user's id and the Custom
        // range type.
        shadowOf(list).performItemClick(1);
        TransactionListActivity transactions = AppHost.next(TransactionListActivity.class);
        assertEquals(102, transactions.getIntent().getLongExtra("ARG_USER_ID", 0));
        assertEquals("Custom", transactions.getIntent().getStringExtra("ARG_DATE_RANGE_TYPE"));
    }

    @Test
    public void pagingStopsAfterAShortPageAndFailuresAreShown() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        // The login call is made straight to the server to get a token for creating users outside
        // the app.
        String token = (String) MainScreenTest.call(server, "POST", "/auth/login?tenantId=1001&userName=owner", "{\"password\":\"owner123\"}").get("token");
        // Adds 100 users to the 2 that already exist, so a full listing holds 102 rows.
        for (int i = 0; i < 100; i++) {
            MainScreenTest.call(server, "POST", "/user?token=" + token, "{\"userName\":\"u" + i + "\",\"password\":\"p\",\"name\":\"U " + i + "\"}");
        }
        SummaryFragment summary = open(main);
        // Only the first page of 100 rows is shown before any scrolling.
        assertEquals(100, count(summary));
        View progress = summary.getView().findViewById(R.id.listViewProgress);
        AppHost.scrollToEnd((AbsListView) summary.getView().findViewById(android.R.id.list));
        loaded(summary);
        // Scrolling to the end fetched a second page: 100 + 2 = 102.
        assertEquals(102, count(summary));
        // The second page held 2 rows, so scrolling on asks the server no more.
        AppHost.scrollToEnd((AbsListView) summary.getView().findViewById(android.R.id.list));
        // The progress view stays GONE, which shows that no request was started.
        assertEquals(View.GONE, progress.getVisibility());

        // A session the server no longer knows: the reply's text is shown.
        server.stop();
        // The restarted server does not know the session the app holds, so the next fetch is
        // refused.
        server = AppHost.startServer();
        pick(main, summary, R.id.action_filter_today);
        // The toast shows the server's message as sent, trailing space included.
        assertEquals("Session expired; please sign in again ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRangePickedOrTheScreenLeftWhileAPageIsOnItsWay() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        SummaryFragment summary = open(main);
        // Yesterday's page is in but not yet shown when Today is picked: only Today's rows show.
        List<Runnable> held = AppHost.holdTasks();
        shadowOf(main).clickMenuItem(R.id.action_filter_yesterday);
        AppHost.runHeld(held);
        pick(main, summary, R.id.action_filter_today);
        // Row 1 shows Today's figures, so the late Yesterday page did not overwrite them.
        assertEquals(Arrays.asList("agent", "Suresh Agent", "Deposits", "2", "600", "Withdrawals", "0", "0", "Balance", "600"), row(summary, 1));

        // A page that fails after the screen was left shows nothing there.
        server.stop();
        held = AppHost.holdTasks();
        shadowOf(main).clickMenuItem(R.id.action_filter_yesterday);
        AppHost.runHeld(held);
        AppHost.leaveFor(main, "Customers");
        // Runs the failed fetch's callback only after the screen has been left, so the assertion
        // checks that nothing was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finds the drawer entry by content description and clicks the first match. It then waits
     * until the frame holds a SummaryFragment and its first page has loaded.
     */
    static SummaryFragment open(final MainActivity main) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.drawer).findViewsWithText(found, "Summary", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SummaryFragment;
            }
        });
        SummaryFragment summary = (SummaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        loaded(summary);
        return summary;
    }

    /**
     * Counts the rows loaded so far, not the total the server holds.
     */
    static int count(SummaryFragment summary) {
        return ((ListView) summary.getView().findViewById(android.R.id.list)).getAdapter().getCount();
    }

    /**
     * A progress view that is GONE marks the end of a fetch; every step that starts one waits here
     * before asserting.
     */
    static void loaded(final SummaryFragment summary) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return summary.getView().findViewById(R.id.listViewProgress).getVisibility() == View.GONE;
            }
        });
    }

    static void pick(MainActivity main, SummaryFragment summary, int id) throws Exception {
        shadowOf(main).clickMenuItem(id);
        loaded(summary);
    }

    /**
     * Builds the row's view fresh from the adapter (no view to reuse) and collects its texts in
     * order.
     */
    static List<String> row(SummaryFragment summary, int position) {
        ListView list = (ListView) summary.getView().findViewById(android.R.id.list);
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * Returns the header's first text, which starts with the range type's name.
     */
    static String text(SummaryFragment summary) {
        return AppHost.texts(summary.getView().findViewById(R.id.typeTextView)).get(0);
    }

    /** Picks the day so many days back in the date picker the field opens. */
    static void setDate(View field, int daysAgo) {
        // Clicking the field opens a DatePickerDialog, read back as the latest dialog shown.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries into month and year, so 21 days before the 5th lands in the
        // previous month.
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar months are zero-based, the same as updateDate expects, so no adjustment is
        // needed.
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the positive button posted, so the field holds the date before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

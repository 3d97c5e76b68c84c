/*
 * Drives MainActivity against the local test server through AppHost. Each test signs in through
 * the real login and first-sync screens, clicks drawer entries by their text, and polls the main
 * looper until the expected fragment, title or chart appears. Drawer contents are checked for each
 * role. Switching between stored logins is checked to rebuild the drawer and subtitle. Home's
 * charts are checked to pick up a transaction posted straight to the server. The helpers at the
 * bottom are pollers and finders that other test classes also share.
 */
package com.dravevo.android.financemanager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravevo.android.financemanager.account.AccountListFragment;
import com.dravevo.android.financemanager.company.CompanyActivity;
import com.dravevo.android.financemanager.customer.CustomerFragment;
import com.dravevo.android.financemanager.customergroup.CustomerGroupFragment;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.home.HomeFragment;
import com.dravevo.android.financemanager.settings.SettingsActivity;
import com.dravevo.android.financemanager.summary.SummaryFragment;
import com.dravevo.android.financemanager.transactions.TransactionListActivity;
import com.dravevo.android.financemanager.users.UsersFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private FinanceServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server built from the seed file, with the stored login cleared, so
        // no test sees another test's data or session.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so the server never
        // outlives its test.
        server.stop();
    }

    @Test
    public void drawerListsSectionsByRoleAndOpensThem() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        View drawer = main.findViewById(R.id.drawer);
        // Waits out Home's first sync before touching the drawer.
        charts(main);
        assertTrue(items(drawer).containsAll(java.util.Arrays.asList("Home", "Summary", "Customers", "Accounts",
                "Transactions", "Customer Groups", "Users", "Company", "Settings")));

        // Each pair holds a drawer label and the fragment class that must then fill
        // frame_container. The label must also become the action bar title.
        Object[][] sections = {{"Summary", SummaryFragment.class}, {"Customers", CustomerFragment.class},
                {"Accounts", AccountListFragment.class}, {"Customer Groups", CustomerGroupFragment.class},
                {"Users", UsersFragment.class}};
        for (Object[] section : sections) {
            click(drawer, (String) section[0]);
            shown(main, (Class<?>) section[1]);
            assertEquals(section[0], main.getSupportActionBar().getTitle());
            // The subtitle is the company name of tenant 1001 in the seed.
            assertEquals("Sunrise Finance", main.getSupportActionBar().getSubtitle());
            main.onBackPressed();
            shown(main, HomeFragment.class);
            charts(main);
            assertEquals("Home", main.getSupportActionBar().getTitle());
        }
        // These three entries start activities rather than fragments, so AppHost.next checks the
        // class of the started intent instead.
        click(drawer, "Transactions");
        AppHost.next(TransactionListActivity.class);
        click(drawer, "Company");
        AppHost.next(CompanyActivity.class);
        click(drawer, "Settings");
        AppHost.next(SettingsActivity.class);

        // A second sign-in within the same test, as the agent. The agent's drawer keeps the common
        // sections but lacks three that the owner saw.
        MainActivity agentMain = AppHost.signIn("1001", "agent", "agent123");
        List<String> agentItems = items(agentMain.findViewById(R.id.drawer));
        assertTrue(agentItems.containsAll(java.util.Arrays.asList("Home", "Summary", "Customers", "Accounts", "Transactions", "Settings")));
        assertFalse(agentItems.contains("Customer Groups"));
        assertFalse(agentItems.contains("Users"));
        assertFalse(agentItems.contains("Company"));
    }

    @Test
    public void switchingStoredAccountRebuildsDrawerForItsRole() throws Exception {
        // Two logins are now stored, with the 1002 admin first. Clicking the Meena Devi entry must
        // make that admin the default login.
        AppHost.signIn("1002", "admin", "admin123");
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        View drawer = main.findViewById(R.id.drawer);
        assertFalse(items(drawer).contains("Users"));

        click(drawer, "Meena Devi");
        // The switch need not finish at once, so the test polls until the default login belongs to
        // tenant 1002.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1002".equals(OAuthUtil.getDefaultUser().getTenantId());
            }
        });
        // The database's default row must agree with OAuthUtil, and the same drawer view must now
        // list the admin's sections.
        assertEquals("admin", new DbHelper(main).getDefaultOAuth().getUserName());
        assertTrue(items(drawer).contains("Users"));
        shown(main, HomeFragment.class);
        assertEquals("Lakshmi Savings", main.getSupportActionBar().getSubtitle());
    }

    @Test
    public void homeChartsFollowIncrementalSync() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        charts(main);
        // Logs in to the server directly as the agent and posts a 700 cash deposit to account 131,
        // so at first only the server knows of it.
        String token = (String) call(server, "POST", "/auth/login?tenantId=1001&userName=agent", "{\"password\":\"agent123\"}").get("token");
        call(server, "POST", "/account/131/transaction?token=" + token,
                "{\"transactionType\":\"Cr\",\"towards\":\"Deposit\",\"paymentMode\":\"Cash\",\"amount\":700}");

        // Leaving Home and coming back makes it load again, which runs the incremental sync that
        // must fetch the new deposit.
        click(main.findViewById(R.id.drawer), "Summary");
        click(main.findViewById(R.id.drawer), "Home");
        List<BarChart> charts = charts(main);
        assertEquals(2, charts.size());
        // Account types sort by name: Loan, then Pigmy; the Pigmy deposits were 100 + 100 + 200 before.
        BarDataSet deposit = charts.get(1).getData().getDataSets().get(0);
        assertEquals("Deposit", deposit.getLabel());
        // The 400 from before plus the 700 posted above gives 1100. The 0.01 tolerance absorbs
        // float rounding.
        assertEquals(1100f, deposit.getEntryForIndex(0).getY(), 0.01);

        // A sync that ends after Home was left adds nothing there.
        List<Runnable> held = AppHost.holdTasks();
        // Home's reload starts its sync while tasks are held. runHeld does the network work, then
        // leaveFor opens Customers before the looper delivers the result, so the final idle hands
        // that result to a Home that is gone. Nothing is asserted: the test fails only if that
        // delivery throws.
        click(main.findViewById(R.id.drawer), "Summary");
        click(main.findViewById(R.id.drawer), "Home");
        AppHost.runHeld(held);
        AppHost.leaveFor(main, "Customers");
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void firstSyncWithoutAStoredLoginAsksToSignIn() throws Exception {
        // setUp cleared the stored login, so this sync has no session to use.
        Robolectric.buildActivity(SyncDataActivity.class).setup();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Credentials expired; Please try loggin in again", ShadowToast.getTextOfLatestToast());
    }

    /** What the drawer lists when opened (the closed drawer is hidden). */
    static List<String> items(View drawer) {
        // Reads only the drawer's first child, and only its visible texts, in view order.
        return AppHost.texts(((ViewGroup) drawer).getChildAt(0));
    }

    /** Waits for Home's sync to finish and returns the charts it added. */
    static List<BarChart> charts(final MainActivity main) throws Exception {
        // Cleared on every poll so the result never keeps charts found in an earlier pass.
        final List<BarChart> charts = new ArrayList<>();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                charts.clear();
                LinearLayout home = (LinearLayout) main.findViewById(R.id.homeRelativeLayout);
                // homeRelativeLayout is absent while another fragment is shown. In that case no
                // charts are found and polling continues.
                for (int i = 0; home != null && i < home.getChildCount(); i++) {
                    if (home.getChildAt(i) instanceof BarChart) charts.add((BarChart) home.getChildAt(i));
                }
                return !charts.isEmpty();
            }
        });
        return charts;
    }

    static void click(View root, final String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Matches either the visible text or the content description, then clicks the first match.
        // get(0) throws IndexOutOfBoundsException when nothing matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Fragment shown(final MainActivity main, final Class<?> type) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isInstance returns false for null, so the wait also covers the moment before any
                // fragment is attached.
                return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
            }
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A request straight to the server, as another device would send it. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(FinanceServer server, String method, String path, String json) throws Exception {
        // No token is added here, so the path must carry every query parameter the request needs,
        // as both calls in homeChartsFollowIncrementalSync do.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        // Fails on any status other than 200 before the body is read.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        // Parses the JSON body into a generic map, so callers read fields by key, as with the
        // token above.
        return new ObjectMapper().readValue(in, Map.class);
    }
}

/*
 * Checks the login path end to end against the local test server. It covers where the splash
 * screen sends the user, what a good sign-in stores locally after the first sync, and what a
 * refused sign-in leaves behind. Each test starts from a fresh server with the stored login
 * cleared in setUp.
 */
package com.dravevo.android.financemanager;

import android.widget.EditText;

import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.CompanyHelper;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.db.SyncStatusHelper;
import com.dravevo.android.financemanager.db.UserHelper;
import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
    public void launchOpensSignInUntilAUserIsStoredThenMain() throws Exception {
        // With no login stored, the splash must start LoginActivity; next fails on any other
        // class.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.next(LoginActivity.class);

        AppHost.signIn("1001", "owner", "owner123");
        // The test expects the splash to open MainActivity even after this clear, which rests on
        // the login that signIn saved in the database.
        OAuthUtil.clear();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(AppHost.next(MainActivity.class));
    }

    @Test
    public void signInStoresTheSessionRunsTheFirstSyncAndOpensHome() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");

        // Each check reads a table the first sync filled from the seed: the company, two customer
        // groups, the agent user, customer 122 and account 132.
        UserAuthV2 user = new DbHelper(main).getDefaultOAuth();
        assertEquals("owner", user.getUserName());
        assertEquals(RoleType.Owner, user.getRoleType());
        assertEquals("Sunrise Finance", new CompanyHelper(main).getCompany().getName());
        assertEquals(2, new CustomerGroupHelper(main).getList().size());
        assertNotNull(new UserHelper(main).getByUsername("agent"));
        assertEquals("Bhavana Rao", new CustomerHelper(main).getById(122).getName());
        // Math.round drops any fraction from the stored balance before comparing it with 9000.
        assertEquals(9000, Math.round(new AccountHelper(main).getById(132).getBalance()));
        // A non-null status shows that the first sync recorded its run.
        assertNotNull(new SyncStatusHelper(main).getSyncStatus());
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the user name empty, the form sets an error on that field; the assertion follows at
        // once, without waiting on the looper or the server.
        fill(login, "1001", "", "owner123");
        login.findViewById(R.id.signInButton).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.userNameEditText)).getError());

        // A wrong password goes to the server, and the server's message comes back as a toast.
        // trim removes any whitespace around that text.
        fill(login, "1001", "owner", "wrong");
        login.findViewById(R.id.signInButton).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Invalid account number, user name or password", ShadowToast.getTextOfLatestToast().trim());
        // A refused sign-in must start no activity and store no login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(new DbHelper(login).getDefaultOAuth());
    }

    /**
     * Sets all three fields on every call, so a later call replaces whatever an earlier one left.
     */
    private static void fill(LoginActivity login, String account, String user, String password) {
        ((EditText) login.findViewById(R.id.accountNoEditText)).setText(account);
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
    }
}

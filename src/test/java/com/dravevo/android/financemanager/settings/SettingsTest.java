/*
 * Tests the Settings screen against a local test server that is started and stopped around each
 * test. It covers signing out, adding a second account, changing the password, and opening the
 * about and printer screens. The static helpers build Settings, open the password dialog, fill its
 * fields, confirm the latest dialog and count a tenant's rows in the local database. Each test
 * reads its result from the screen that opens next, the stored default login, toasts or row
 * counts.
 */
package com.dravevo.android.financemanager.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.dravevo.android.financemanager.AboutUsActivity;
import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.LoginActivity;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.SyncDataActivity;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.pairprinter.DeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Created fresh for each test and stopped after it.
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
    public void signOutDeletesTheTenantsDataAndOpensSignIn() throws Exception {
        // Two tenants are signed in; the later sign-in is the default when Settings opens.
        AppHost.signIn("1002", "admin", "admin123");
        AppHost.signIn("1001", "owner", "owner123");
        // Tenant 1001 has rows before sign-out, so the zero count later shows they were deleted.
        assertTrue(rows("account", "1001") > 0);
        SettingsFragment settings = open();
        // Sign-out asks first, and yes() confirms it.
        settings.findPreference("sign_out").performClick();
        yes();
        // Sign-out opens the login screen as a normal sign-in, not as an add-account one.
        assertFalse(AppHost.next(LoginActivity.class).getIntent().getBooleanExtra("IS_ADD_ACCOUNT", false));
        // The sum is zero only if none of the three tables holds a row for tenant 1001.
        assertEquals(0, rows("oauth", "1001") + rows("account", "1001") + rows("customer", "1001"));
        // The other stored account stays, with its data, and becomes the default.
        assertEquals("admin", OAuthUtil.getDefaultUser().getUserName());
        assertEquals(1, rows("account", "1002"));
    }

    @Test
    public void addAccountSignsInAnotherTenantAsDefault() throws Exception {
        AppHost.signIn("1001", "owner", "owner123");
        // Add account opens the login screen flagged as adding an account.
        open().findPreference("add_account").performClick();
        LoginActivity login = AppHost.next(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("IS_ADD_ACCOUNT", false));
        ((EditText) login.findViewById(R.id.accountNoEditText)).setText("1002");
        ((EditText) login.findViewById(R.id.userNameEditText)).setText("admin");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("admin123");
        login.findViewById(R.id.signInButton).performClick();
        // A successful sign-in goes through the sync screen before the main one.
        AppHost.next(SyncDataActivity.class);
        MainActivity main = AppHost.next(MainActivity.class);
        assertEquals("admin", OAuthUtil.getDefaultUser().getUserName());
        // The action bar subtitle shows the newly added tenant's name.
        assertEquals("Lakshmi Savings", main.getSupportActionBar().getSubtitle());
        // Both logins are kept after the second one is added.
        assertEquals(2, new DbHelper(main).getOAuthList().size());
    }

    @Test
    public void changePasswordChecksTheCurrentOneThenSignsOut() throws Exception {
        AppHost.signIn("1001", "agent", "agent123");
        SettingsFragment settings = open();

        View form = passwordDialog(settings);
        // A new password that does not match its confirmation is refused at once with a toast,
        // before any confirm dialog appears.
        fill(form, "agent123", "new1", "new2");
        form.findViewById(R.id.confirmButton).performClick();
        assertEquals("New Password & Confirm Password should be same", ShadowToast.getTextOfLatestToast());

        fill(form, "wrong", "new1", "new1");
        form.findViewById(R.id.confirmButton).performClick();
        // A matching pair asks for confirmation; the wrong current password is then rejected by a
        // toast that arrives later, so the test polls for its exact text, trailing space included.
        yes();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Current password is wrong ".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A rejected change leaves the same user signed in as the default.
        assertEquals("agent", OAuthUtil.getDefaultUser().getUserName());

        fill(form, "agent123", "new1", "new1");
        form.findViewById(R.id.confirmButton).performClick();
        // With the right current password, the confirmed change signs the user out and opens the
        // login screen.
        yes();
        AppHost.next(LoginActivity.class);
        assertNull(OAuthUtil.getDefaultUser());
        // The new password must then work for signing in.
        AppHost.signIn("1001", "agent", "new1");
    }

    @Test
    public void aboutAndPrinterSettingsOpenTheirScreens() throws Exception {
        AppHost.signIn("1001", "owner", "owner123");
        SettingsFragment settings = open();
        // Each entry opens its screen as the next started activity.
        settings.findPreference("about_us").performClick();
        AppHost.next(AboutUsActivity.class);
        settings.findPreference("printer_settings").performClick();
        AppHost.next(DeviceActivity.class);
    }

    /** Settings as the drawer opens it. */
    static SettingsFragment open() throws Exception {
        // Settings is built as a new activity on each call; its preferences fragment sits in the
        // frame container.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static View passwordDialog(final SettingsFragment settings) throws Exception {
        // The dialog fragment is added after the click, so this waits until it is the only child
        // fragment before taking it.
        settings.findPreference("change_password").performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.getChildFragmentManager().getFragments().size() == 1;
            }
        });
        // The dialog's decor view holds its password fields and the confirm button.
        return ((DialogFragment) settings.getChildFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
    }

    static void fill(View form, String current, String next, String confirm) {
        ((EditText) form.findViewById(R.id.currentPasswordEditText)).setText(current);
        ((EditText) form.findViewById(R.id.newPasswordEditText)).setText(next);
        ((EditText) form.findViewById(R.id.confirmNewPasswordEditText)).setText(confirm);
    }

    /**
     * Confirms whichever dialog was shown last.
     */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Counts the rows of a table in the local database whose _tenant_name column equals the given
     * tenant.
     */
    static long rows(String table, String tenant) {
        return DatabaseUtils.queryNumEntries(new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), table,
                "_tenant_name = ?", new String[]{tenant});
    }
}

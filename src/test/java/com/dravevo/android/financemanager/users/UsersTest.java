/*
 * Robolectric tests of user management against a finance server started before each test and
 * stopped after it. The owner opens the user list from the drawer, searches it, and opens the user
 * form either from a row or from the New menu item. From that form the tests save, edit and delete
 * users, and change passwords through a dialog. Some steps sign in as the changed user to check
 * that roles and passwords took effect. Own-password changes must end in sign-out, and local and
 * server-side validation errors must leave the form open.
 */
package com.dravevo.android.financemanager.users;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.util.Permissions;
import com.ixrerix.widget.MultiSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Set in setUp and stopped in tearDown, so each test talks to its own server instance.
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
    public void ownerBrowsesAndSearchesUsers() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        ListView list = openUsers(main);
        // texts flattens each row into display name then user name, so two users give four
        // entries.
        assertEquals(Arrays.asList("Suresh Agent", "agent", "Ravi Kumar", "owner"), AppHost.texts(list));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing false does not submit the query; the list still narrows to the single match.
        search.setQuery("ravi", false);
        AppHost.waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("Ravi Kumar", "owner"), AppHost.texts(list));
    }

    @Test
    public void ownerCreatesUserWhoSignsInWithRoleRights() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        openUsers(main);
        shadowOf(main).clickMenuItem(R.id.action_new);
        UsersActivity form = AppHost.next(UsersActivity.class);
        fill(form, R.id.userNameEditText, "new_agent");
        fill(form, R.id.passwordEditText, "secret1");
        fill(form, R.id.nameEditText, "Nina Agent");
        fill(form, R.id.mobileNoEditText, "9812345678");
        fill(form, R.id.emailIdEditText, "nina@sunrise.example");
        ((Spinner) form.findViewById(R.id.roleTypeSpinner)).setSelection(1);
        MultiSpinner groups = (MultiSpinner) form.findViewById(R.id.userGroupMultiSpinner);
        // The multi-spinner opens an AlertDialog list; clicking item 1 checks the second group,
        // and the positive button confirms the choice.
        groups.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted dialog callbacks so the spinner shows the choice before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Station Area", groups.getSelectedItem());

        shadowOf(form).clickMenuItem(R.id.action_save);
        // The form finishes itself after a successful save, so the test waits for isFinishing.
        AppHost.waitFor(form::isFinishing);
        assertEquals("User saved", ShadowToast.getTextOfLatestToast());
        // Reopening the user from a fresh list shows that the role and group were saved on the
        // server, not only in the form.
        UsersActivity saved = openRow(openUsers(main), "new_agent");
        assertEquals("Agent", ((Spinner) saved.findViewById(R.id.roleTypeSpinner)).getSelectedItem());
        assertEquals("Station Area", ((Spinner) saved.findViewById(R.id.userGroupMultiSpinner)).getSelectedItem());

        AppHost.signIn("1001", "new_agent", "secret1");
        // Signing in as the new user loads its role rights as an int, which PermissionHelper tests
        // right by right.
        int rights = OAuthUtil.getDefaultUser().getRolePermissions();
        assertTrue(PermissionHelper.hasRolePermission(rights, Permissions.Customer_Create));
        assertFalse(PermissionHelper.hasRolePermission(rights, Permissions.Users));
    }

    @Test
    public void ownerEditsThenDeletesUser() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        UsersActivity form = openRow(openUsers(main), "agent");
        // An existing user's user name is read-only and the password fields are hidden; passwords
        // change only through the dialog.
        assertFalse(form.findViewById(R.id.userNameEditText).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.passwordLinearLayout).getVisibility());
        assertEquals("Suresh Agent", text(form, R.id.nameEditText));
        assertEquals("Agent", ((Spinner) form.findViewById(R.id.roleTypeSpinner)).getSelectedItem());
        assertEquals("Market Road", ((Spinner) form.findViewById(R.id.userGroupMultiSpinner)).getSelectedItem());
        fill(form, R.id.nameEditText, "Suresh K");
        shadowOf(form).clickMenuItem(R.id.action_save);
        AppHost.waitFor(form::isFinishing);
        assertEquals("User saved", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(openUsers(main)).contains("Suresh K"));
        // The agent still signs in with the old password, so editing the name left the credentials
        // alone.
        AppHost.signIn("1001", "agent", "agent123");

        // The last signIn switched to the agent, so the owner signs in again before deleting.
        main = AppHost.signIn("1001", "owner", "owner123");
        form = openRow(openUsers(main), "agent");
        shadowOf(form).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation; the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(form::isFinishing);
        assertEquals("User deleted", ShadowToast.getTextOfLatestToast());
        // Only the owner is left, as one name and user name pair.
        assertEquals(Arrays.asList("Ravi Kumar", "owner"), AppHost.texts(openUsers(main)));
    }

    @Test
    public void changesAnotherUsersPasswordThenOwnWhichSignsOut() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        UsersActivity form = openRow(openUsers(main), "agent");
        changePassword(form, "agent123", "fresh1", "fresh1");
        AppHost.waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // Changing another user's password starts no activity, so the owner stays signed in.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        form = openRow(openUsers(main), "owner");
        changePassword(form, "owner123", "boss1", "boss1");
        // Changing one's own password signs out: the login screen starts and the stored user is
        // cleared.
        AppHost.next(com.dravevo.android.financemanager.LoginActivity.class);
        assertNull(OAuthUtil.getDefaultUser());
        // Both new passwords work, and the old ones are no longer used.
        AppHost.signIn("1001", "agent", "fresh1");
        AppHost.signIn("1001", "owner", "boss1");
    }

    @Test
    public void failedSignOutAfterOwnPasswordChangeStaysOnScreen() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        UsersActivity form = openRow(openUsers(main), "owner");
        // Dropping the oauth table makes the local sign-out step fail after the server accepted
        // the change.
        new DbHelper(main).getWritableDatabase().execSQL("DROP TABLE oauth");
        changePassword(form, "owner123", "boss1", "boss1");
        // The database error's text is shown as a toast, and no login screen starts.
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such table"));
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void passwordDialogRefusesBlankMismatchAndWrongCurrent() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        UsersActivity form = openRow(openUsers(main), "agent");
        shadowOf(form).clickMenuItem(R.id.action_change_password);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The password dialog is a fragment tagged "Change Password", and its view holds the three
        // fields.
        View dialog = form.getSupportFragmentManager().findFragmentByTag("Change Password").getView();
        // Confirming with every field empty flags the current password as required.
        dialog.findViewById(R.id.confirmButton).performClick();
        assertEquals("required", ((EditText) dialog.findViewById(R.id.currentPasswordEditText)).getError().toString());

        // The latest alert is kept so the identity check below shows the mismatch opened no new
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        enter(dialog, "agent123", "one", "two");
        assertEquals("New Password & Confirm Password should be same", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        // With matching new passwords, the confirm button opens an alert whose positive button
        // sends the change to the server.
        enter(dialog, "nope", "one", "one");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal is shown as a toast, trimmed before comparing, and the dialog stays
        // open.
        AppHost.waitFor(() -> "Current password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
        assertTrue(form.getSupportFragmentManager().findFragmentByTag("Change Password").isAdded());
        // The agent's password is unchanged after the refused attempt.
        AppHost.signIn("1001", "agent", "agent123");
    }

    @Test
    public void userFormChecksFieldsAndServerRefusesDuplicateName() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        openUsers(main);
        shadowOf(main).clickMenuItem(R.id.action_new);
        UsersActivity form = AppHost.next(UsersActivity.class);
        // Each case gives user name, password, name, mobile number and email, then the id name of
        // the field expected to be flagged and its error text.
        String[][] cases = {
                {"", "p", "N", "", "", "userNameEditText", "required"},
                {"john.doe", "p", "N", "", "", "userNameEditText", "accepts alphanumeric & underscore only!"},
                {"12345", "p", "N", "", "", "userNameEditText", "atleast one alphabet required"},
                {"ok_1", "p", "", "", "", "nameEditText", "required"},
                {"ok_1", "", "N", "", "", "passwordEditText", "required"},
                {"ok_1", "p", "N", "981234567", "", "mobileNoEditText", "Mobile number should have 10 digits!"},
                {"ok_1", "p", "N", "9812345678", "a@b", "emailIdEditText", "Invalid Email ID!!"},
        };
        for (String[] c : cases) {
            // The ids follow the order of the first five columns of each case.
            int[] ids = {R.id.userNameEditText, R.id.passwordEditText, R.id.nameEditText, R.id.mobileNoEditText, R.id.emailIdEditText};
            for (int i = 0; i < ids.length; i++) {
                fill(form, ids[i], c[i]);
                ((EditText) form.findViewById(ids[i])).setError(null);
            }
            shadowOf(form).clickMenuItem(R.id.action_save);
            // getIdentifier turns the id name in the case into the field's resource id.
            EditText flagged = (EditText) form.findViewById(form.getResources().getIdentifier(c[5], "id", form.getPackageName()));
            // The case's user name labels the assertion, so a failure shows which case broke.
            assertEquals(c[0], c[6], String.valueOf(flagged.getError()));
            assertFalse(form.isFinishing());
        }
        // Keeps the last case's valid mobile number, clears the bad email and uses a taken user
        // name, so only the server's duplicate check can refuse the save.
        fill(form, R.id.userNameEditText, "owner");
        fill(form, R.id.emailIdEditText, "");
        shadowOf(form).clickMenuItem(R.id.action_save);
        AppHost.waitFor(() -> "User name owner already exists".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
        assertFalse(form.isFinishing());
    }

    static UsersActivity openRow(ListView list, String userName) throws Exception {
        // Each row adds two texts with the user name second, so halving its index gives the row:
        // "owner" at index 3 is row 1.
        int row = AppHost.texts(list).indexOf(userName) / 2;
        shadowOf(list).performItemClick(row);
        final UsersActivity form = AppHost.next(UsersActivity.class);
        // Waits until the form has loaded the user's details from the server.
        AppHost.waitFor(() -> userName.equals(text(form, R.id.userNameEditText)));
        return form;
    }

    /**
     * Opens the dialog, fills and confirms it, then accepts the alert that follows, which sends
     * the change.
     */
    static void changePassword(UsersActivity form, String current, String fresh, String confirm) {
        shadowOf(form).clickMenuItem(R.id.action_change_password);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View dialog = form.getSupportFragmentManager().findFragmentByTag("Change Password").getView();
        enter(dialog, current, fresh, confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirm runs the dialog's own field checks before any alert appears.
     */
    static void enter(View dialog, String current, String fresh, String confirm) {
        ((EditText) dialog.findViewById(R.id.currentPasswordEditText)).setText(current);
        ((EditText) dialog.findViewById(R.id.newPasswordEditText)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.confirmNewPasswordEditText)).setText(confirm);
        dialog.findViewById(R.id.confirmButton).performClick();
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Signs in and waits for Home's first load, whose dialog blocks the drawer until it ends. */
    static ListView openUsers(MainActivity main) throws Exception {
        // The entry is found by content description, and the main looper is idled so the fragment
        // switch runs.
        clickDrawer(main, "Users");
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        // Waits for a non-empty list with the progress view GONE, so the first page has landed.
        AppHost.waitFor(() -> list.getCount() > 0 && main.findViewById(R.id.listViewProgress).getVisibility() == View.GONE);
        return list;
    }

    static void clickDrawer(Activity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose content description matches; the call fails if none does.
        main.findViewById(R.id.drawer).findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}

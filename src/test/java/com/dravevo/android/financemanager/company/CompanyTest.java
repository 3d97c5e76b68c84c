/*
 * Robolectric tests for the company profile screen, each run against a FinanceServer that setUp
 * starts through AppHost and tearDown stops. An owner's edit is checked end to end. The form is
 * reached from the main drawer, saved through its menu and confirmed by a toast. The result is
 * then read back from the local CompanyHelper store and by reopening the form. Invalid input is
 * checked one field at a time, and an agent sign-in is checked for a drawer without the Users and
 * Company rows. The static helpers open, fill and text are package-visible for reuse.
 */
package com.dravevo.android.financemanager.company;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravevo.android.financemanager.AppHost;
import com.dravevo.android.financemanager.MainActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.db.CompanyHelper;
import com.dravevo.android.financemanager.users.UsersTest;
import com.dravevo.android.financemanager.ws.model.CompanyV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Set before each test and stopped after it, so every test talks to its own running server.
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
    public void ownerEditsCompanyProfile() throws Exception {
        MainActivity main = AppHost.signIn("1001", "owner", "owner123");
        CompanyActivity form = open(main);
        assertEquals("0821-200001", text(form, R.id.phoneNoEditText));
        fill(form, R.id.nameEditText, "Sunrise Finance Ltd");
        fill(form, R.id.addressEditText, "14 Main Road, Mysuru");
        ((CheckBox) form.findViewById(R.id.transactionSmsCheckBox)).setChecked(true);
        shadowOf(form).clickMenuItem(R.id.action_save);
        // A successful save finishes the activity, so waiting for isFinishing keeps the toast and
        // database checks after the save has completed.
        AppHost.waitFor(form::isFinishing);
        assertEquals("Company saved", ShadowToast.getTextOfLatestToast());
        CompanyV2 local = new CompanyHelper(RuntimeEnvironment.getApplication()).getCompany();
        assertEquals("Sunrise Finance Ltd", local.getName());
        assertEquals("14 Main Road, Mysuru", local.getAddress());

        // Reopening from the same main screen shows that the form loads the saved name and SMS
        // checkbox, not only that the local store holds them.
        form = open(main);
        assertEquals("Sunrise Finance Ltd", text(form, R.id.nameEditText));
        assertTrue(((CheckBox) form.findViewById(R.id.transactionSmsCheckBox)).isChecked());
    }

    @Test
    public void companyFormRefusesBadInput() throws Exception {
        CompanyActivity form = open(AppHost.signIn("1001", "owner", "owner123"));
        int[] ids = {R.id.nameEditText, R.id.phoneNoEditText, R.id.mobileNoEditText, R.id.emailIdEditText, R.id.addressEditText};
        // Row c fills the five fields in the order of ids, and its last column is the error
        // expected on ids[c] alone, so each row breaks exactly one field. For example, row 1 puts
        // a single space in the phone field and expects "invalid phone number!!!", and row 2 gives
        // the mobile 11 digits.
        String[][] cases = {
                {"", "0821", "", "", "Road", "required"},
                {"Co", " ", "", "", "Road", "invalid phone number!!!"},
                {"Co", "0821", "98000000011", "", "Road", "Mobile number must be 10 digits!!!"},
                {"Co", "0821", "", "office@sunrise", "Road", "Invalid Email ID!!"},
                {"Co", "0821", "", "", "", "required"},
        };
        for (int c = 0; c < cases.length; c++) {
            for (int i = 0; i < ids.length; i++) {
                fill(form, ids[i], cases[c][i]);
                ((EditText) form.findViewById(ids[i])).setError(null);
            }
            shadowOf(form).clickMenuItem(R.id.action_save);
            // String.valueOf turns a missing error into "null", so the comparison fails instead of
            // throwing.
            assertEquals(cases[c][5], String.valueOf(((EditText) form.findViewById(ids[c])).getError()));
            assertFalse(form.isFinishing());
        }
        // The stored name is still the seeded value, so none of the refused saves reached the
        // local store.
        assertEquals("Sunrise Finance", new CompanyHelper(RuntimeEnvironment.getApplication()).getCompany().getName());
    }

    @Test
    public void agentSeesNeitherUsersNorCompany() throws Exception {
        MainActivity main = AppHost.signIn("1001", "agent", "agent123");
        // One list collects matches for both titles, so an empty list means neither row exists. It
        // is then reused for Accounts, where exactly one match is expected.
        ArrayList<View> found = new ArrayList<>();
        for (String item : new String[]{"Users", "Company"}) {
            main.findViewById(R.id.drawer).findViewsWithText(found, item, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        assertTrue(found.isEmpty());
        main.findViewById(R.id.drawer).findViewsWithText(found, "Accounts", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
    }

    static CompanyActivity open(MainActivity main) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Drawer rows are matched by content description, and get(0) throws when there is no
        // Company row, so callers must sign in as a user who has one.
        main.findViewById(R.id.drawer).findViewsWithText(found, "Company", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        final CompanyActivity form = AppHost.next(CompanyActivity.class);
        // The form fills in its fields after it opens, so a non-empty name field marks its data as
        // loaded before any reads.
        AppHost.waitFor(() -> text(form, R.id.nameEditText).length() > 0);
        return form;
    }

    static void fill(CompanyActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static String text(CompanyActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}

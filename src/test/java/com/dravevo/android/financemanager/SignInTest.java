package com.dravevo.android.financemanager;

import android.widget.EditText;

import com.dravevo.android.financemanager.db.CompanyHelper;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import financeserver.FinanceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
    public void launchWithoutStoredUserOpensSignIn() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(AppHost.next(LoginActivity.class));
    }

    @Test
    public void signInRunsFirstSyncAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "1001", "owner", "owner123");
        login.findViewById(R.id.signInButton).performClick();
        AppHost.next(SyncDataActivity.class);
        MainActivity main = AppHost.next(MainActivity.class);
        assertEquals("owner", OAuthUtil.getDefaultUser().getUserName());
        System.out.println(AppHost.texts(main.getWindow().getDecorView()));
    }

    private static void fill(LoginActivity login, String account, String user, String password) {
        ((EditText) login.findViewById(R.id.accountNoEditText)).setText(account);
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
    }
}

package com.dravevo.android.financemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.android.financemanager.account.AccountsTest;
import com.dravevo.android.financemanager.constants.RestServiceConstants;
import com.dravevo.android.financemanager.db.OAuthUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way the device would: the replacement server on 127.0.0.1, the install-time
 * permissions of the manifest granted, and activities started from the intents the app fires.
 */
public class AppHost {

    public static FinanceServer startServer() throws Exception {
        FinanceServer server = FinanceServer.start(0, new File("stubs/seed.json"));
        RestServiceConstants.URL = server.url();
        OAuthUtil.clear();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE);
        return server;
    }

    /** Signs in through LoginActivity and follows the first sync to MainActivity. */
    public static MainActivity signIn(String account, String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.accountNoEditText)).setText(account);
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.signInButton).performClick();
        next(SyncDataActivity.class);
        MainActivity main = next(MainActivity.class);
        // Home loads behind a dialog that blocks the screen until its sync ends.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return main;
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on background threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity the app starts and brings it up from that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Tells the list's scroll listener that its last rows are in view, as a fling to the end does. */
    public static void scrollToEnd(AbsListView list) {
        int count = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, Math.max(0, count - 10), Math.min(10, count), count);
    }

    /** Every text the view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Holds the AsyncTasks started from now on, as a slow network does, until runHeld. */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Does the held tasks' background work; their results wait for the main looper. */
    public static void runHeld(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) task.run();
    }

    /** Opens another drawer section at once, before a waiting result reaches the one left. */
    public static void leaveFor(MainActivity main, String section) {
        AccountsTest.find(main.findViewById(R.id.drawer), section).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }
}

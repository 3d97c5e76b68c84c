package com.dravevo.android.financemanager;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import financeserver.FinanceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): starts the replacement server, launches the
 * launcher activity in its host and prints the screen that comes up; with -Daccount, -Duser and -Dpassword
 * it signs in and prints the screen that the first sync leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FinanceServer server = AppHost.startServer();
        System.out.println("Server: " + server.url());
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            final Activity[] shown = new Activity[1];
            AppHost.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
                }
            });
            String next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
            shown[0] = next.endsWith(".MainActivity") ? AppHost.next(MainActivity.class) : AppHost.next(LoginActivity.class);
            print(shown[0]);
            String account = System.getProperty("account");
            if (account != null) {
                try {
                    print(AppHost.signIn(account, System.getProperty("user", ""), System.getProperty("password", "")));
                } catch (AssertionError e) {
                    System.out.println("Sign-in stayed on the sign-in screen: " + ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}

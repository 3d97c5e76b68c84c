package com.dravevo.android.financemanager;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand (clients, OAuthUtil).
 */
public class DravevoApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

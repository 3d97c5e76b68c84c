/*
 * Gives table helpers a DbHelper and the user whose tenant id scopes their queries, defaulting to
 * OAuthUtil's default user when none is passed.
 */
package com.dravevo.android.financemanager.db;

import android.content.Context;

import com.dravevo.android.financemanager.ws.model.UserAuthV2;

public class BaseHelper {
    protected DbHelper dbHelper;
    protected UserAuthV2 oAuth;


    public BaseHelper(Context context) {
        dbHelper = new DbHelper(context);
        oAuth = OAuthUtil.getDefaultUser();
    }

    public BaseHelper(Context context, UserAuthV2 oAuth) {
        dbHelper = new DbHelper(context);
        this.oAuth = oAuth;
    }
}

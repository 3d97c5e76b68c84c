/*
 * Loads a cursor of users on a background thread by passing the query given at construction to
 * UserHelper.getCursor.
 */
package com.dravevo.android.financemanager.users;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravevo.android.financemanager.common.AsyncLoader;
import com.dravevo.android.financemanager.db.UserHelper;

public class UsersLoader extends AsyncLoader<Cursor> {

	private String query;

	public UsersLoader(Context context, String query) {
		super(context);
		this.query = query;
	}

	@Override
	public Cursor loadInBackground() {
		Log.d("CursorLoader", "loadInBackground");

		// A new helper is made on each load.
		UserHelper helper = new UserHelper(getContext());

		return helper.getCursor(query);
	}
}

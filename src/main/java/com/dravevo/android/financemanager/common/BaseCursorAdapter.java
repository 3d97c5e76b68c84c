/*
 * Common parent for the list adapters. It only forwards both CursorAdapter constructors, so
 * subclasses still supply newView and bindView.
 */
package com.dravevo.android.financemanager.common;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

public abstract class BaseCursorAdapter extends CursorAdapter {

    public BaseCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public BaseCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
}

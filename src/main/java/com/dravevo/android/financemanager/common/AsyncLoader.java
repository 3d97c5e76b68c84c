package com.dravevo.android.financemanager.common;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader base that starts loading as soon as it is started; subclasses implement loadInBackground.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}

package com.gl.music.adapter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads in the background and keeps the last result, so a restarted activity or fragment gets it
 * back without a new query. forceLoad or restartLoader query again.
 */
public abstract class ResultCachingLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public ResultCachingLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}

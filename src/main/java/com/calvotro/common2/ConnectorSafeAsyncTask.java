/*
 * Holds the activity only weakly, so a running task does not keep it alive. The task passes the
 * result on to onSafePostExecute only after checking the activity's state. Subclasses override
 * onSafePostExecute, which does nothing by default.
 */
package com.calvotro.common2;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask whose result is delivered through onSafePostExecute only while its activity is still
 * usable (neither finishing nor destroyed), since the activity's connectors are gone after that.
 */
public abstract class ConnectorSafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<CommonActivity> mActivity;

    public ConnectorSafeAsyncTask(CommonActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    protected final void onPostExecute(Result result) {
        CommonActivity activity = mActivity.get();
        if (activity != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
            onSafePostExecute(result);
        }
    }

    protected void onSafePostExecute(Result result) {
    }
}

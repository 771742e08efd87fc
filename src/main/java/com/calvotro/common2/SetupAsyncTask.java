/*
 * Tells the permissions checker that checking has started before the background run. It reports
 * checking as finished only after every task succeeds and onSetupComplete returns true. An
 * activity result that arrived before setup sits in three activity fields; it is replayed once and
 * then cleared. The activity is held weakly, and no UI-thread step runs once it is collected,
 * finishing or destroyed.
 */
package com.calvotro.common2;

import android.content.Intent;
import android.os.AsyncTask;

import com.calvotro.common.analytics.ALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an activity's setup tasks in order in the background and stops at the first one that does
 * not succeed. On success it completes the activity's setup on the UI thread: onSetupComplete, the
 * setup listeners, the permission listeners and any activity result that arrived before setup.
 */
public class SetupAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Lets the application choose how the task is built; CommonApplication's creator simply calls
     * the constructor.
     */
    public interface SetupAsyncTaskCreator {
        SetupAsyncTask create(CommonActivity activity, List<SetupTasks.SetupCallable> tasks);
    }

    private final WeakReference<CommonActivity> mActivity;
    private final List<SetupTasks.SetupCallable> mTasks;

    public SetupAsyncTask(CommonActivity activity, List<SetupTasks.SetupCallable> tasks) {
        mActivity = new WeakReference<>(activity);
        // A copy, because the activity may add or remove tasks while these run.
        mTasks = new ArrayList<>(tasks);
    }

    @Override
    protected void onPreExecute() {
        CommonActivity activity = mActivity.get();
        if (activity != null && activity.getPermissionsChecker() != null) {
            activity.getPermissionsChecker().notifyStartChecking();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        for (SetupTasks.SetupCallable task : mTasks) {
            // isCancelled is checked only between tasks, so a task already in call runs to its end
            // before cancellation is seen.
            if (isCancelled()) {
                return false;
            }
            try {
                // Only Boolean.TRUE counts as success; false and null both stop the run, and the
                // remaining tasks are skipped.
                if (!Boolean.TRUE.equals(task.call())) {
                    ALog.i(this, "setup task failed: %s", task);
                    return false;
                }
            } catch (Exception e) {
                // An exception stops the run the same way a failed task does.
                ALog.w(this, e, "setup task threw: %s", task);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        CommonActivity activity = mActivity.get();
        // A failed run ends here, so the setup listeners, notifyChecked and the stored activity
        // result are not reached. On cancellation AsyncTask calls onCancelled instead of this
        // method.
        if (!success || activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
            return;
        }
        // setupComplete takes onSetupComplete's answer, so false leaves the activity marked
        // incomplete and skips the rest.
        activity.setupComplete = activity.onSetupComplete();
        if (!activity.setupComplete) {
            return;
        }
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (CommonActivity.OnSetupCompleteListener listener : new ArrayList<>(activity.mOnSetupListeners)) {
            listener.onSetupComplete();
        }
        if (activity.getPermissionsChecker() != null) {
            activity.getPermissionsChecker().notifyChecked();
        }
        if (activity.activityResultRequestCode != null) {
            int requestCode = activity.activityResultRequestCode;
            // Unboxed to int, so activityResultResultCode must be set whenever
            // activityResultRequestCode is.
            int resultCode = activity.activityResultResultCode;
            Intent data = activity.activityResultData;
            // Cleared before onSetupCompleteActivityResult runs, so a result stored during that
            // call is kept for later instead of being wiped.
            activity.activityResultRequestCode = null;
            activity.activityResultResultCode = null;
            activity.activityResultData = null;
            activity.onSetupCompleteActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Builds the setup checks an activity runs before use by adding six SetupCallable tasks to a
 * collection the caller supplies; each task returns true to pass and false to fail. Every task
 * holds the activity only through a weak reference, and call() returns false without running the
 * task when the activity is gone, finishing or not resumed. Tasks cache what they load on shared
 * activity fields (employee, clover, merchant, mAuthResult) and pass at once when that field is
 * already set. Toasts and the dependency-failure callback are posted to a main-looper handler, so
 * they reach the UI thread whatever thread runs the task.
 */
package com.calvotro.common2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calvotro.common.R;
import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.sdk.v3.employees.EmployeeConnector;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class SetupTasks {
  private static final String TAG = SetupTasks.class.getSimpleName();
  public static final String USE_CREDENTIALS = "android.permission.USE_CREDENTIALS";

  /**
   * Bound to the main looper so runnables posted from task code run on the UI thread.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());

  public static abstract class SetupCallable implements Callable<Boolean> {
    /**
     * Weak so a pending task does not keep a destroyed activity alive; a cleared reference makes
     * call() return false instead of throwing.
     */
    private WeakReference<CommonActivity> mCommonActivityWeakReference;

    protected SetupCallable(CommonActivity commonActivity) {
      mCommonActivityWeakReference = new WeakReference<CommonActivity>(commonActivity);
    }

    /**
     * Final so every subclass keeps the liveness check; callInternal gets the strong reference
     * taken here.
     */
    @Override
    public final Boolean call() {
      CommonActivity activity = mCommonActivityWeakReference.get();
      if (activity == null || activity.isFinishing() || !activity.isActivityResumed()) {
        return false;
      }
      return callInternal(activity);
    }

    protected abstract Boolean callInternal(CommonActivity activity);
  }

  /**
   * Only adds to the given collection, so it must be mutable; a list keeps the tasks in the order
   * they are added here.
   */
  public static void addTasks(final CommonActivity commonActivity, Collection<SetupCallable> setupTasks) {


    // Access check: when access is denied, a long toast is shown, but only if the activity is
    // still resumed when the posted runnable runs.
    setupTasks.add(new SetupCallable(commonActivity) {
      @Override
      public Boolean callInternal(CommonActivity commonActivity) {
        try {
          boolean hasPermission = commonActivity.getPermissionsChecker().checkAccessPermission(commonActivity, commonActivity.getAccount(), null);
          if (!hasPermission) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                if (commonActivity.isActivityResumed()) {
                  Toast.makeText(commonActivity, R.string.you_do_not_have_permission_to_use_this_app, Toast.LENGTH_LONG).show();
                }
              }
            });
          }
          return hasPermission;
        } catch (IllegalArgumentException e) {
          // An IllegalArgumentException from the checker counts as a connection failure: it shows
          // a short toast and fails the task rather than propagating.
          ALog.w(this, e, "failed checking permissions");
          handler.post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(commonActivity, R.string.unable_to_connect_to_clover_services, Toast.LENGTH_SHORT).show();
            }
          });
          return false;
        }
      }
    });

    setupTasks.add(new SetupCallable(commonActivity) {
      @Override
      public Boolean callInternal(CommonActivity commonActivity) {
        // A cached employee passes at once. Otherwise one is loaded through the "employee"
        // connector, and a null employee passes only when isRequiresEmployee() is false. A missing
        // connector or any exception fails the task.
        if (commonActivity.employee != null) {
          return true;
        }
        EmployeeConnector connector = commonActivity.getConnector("employee");
        if (connector != null) {
          try {
            commonActivity.employee = connector.getEmployee();
            if (commonActivity.isRequiresEmployee() && commonActivity.employee == null) {
              return false;
            }
            return true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return false;
      }
    });

    setupTasks.add(new SetupCallable(commonActivity) {
      @Override
      public Boolean callInternal(CommonActivity commonActivity) {
        if (commonActivity.clover != null) {
          return true;
        }
        // Loads the shared object from the connector; when it is non-null its merchant is cached
        // too. A null result, a missing connector or any exception fails the task.
        CloverConnector connector = commonActivity.getConnector("clover");
        if (connector != null) {
          try {
            commonActivity.clover = connector.getClover();
            if (commonActivity.clover != null) {
              commonActivity.merchant = commonActivity.clover.getMerchant();
            }
            if (commonActivity.clover == null) {
              return false;
            }
            return true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return false;
      }
    });

    setupTasks.add(new SetupCallable(commonActivity) {
      @Override
      public Boolean callInternal(CommonActivity commonActivity) {
        // A cached auth result passes at once.
        if (commonActivity.mAuthResult != null) {
          return true;
        }

        try {
          PackageManager pm = commonActivity.getPackageManager();
          int res = pm.checkPermission(USE_CREDENTIALS, commonActivity.getPackageName());
          // Without the credentials permission the task still passes and mAuthResult stays null,
          // so later code must cope with a missing auth result.
          if (res == PackageManager.PERMISSION_GRANTED) {
            try {
              // Can block for up to 30 seconds waiting for authentication.
              commonActivity.mAuthResult = CloverAuth.authenticate(commonActivity, commonActivity.getAccount(), false, 30L, TimeUnit.SECONDS);
              ALog.i(this, "Obtained auth result: %s, package: %s", commonActivity.mAuthResult, commonActivity.getPackageName());
            } catch (SecurityException e) {
              // A SecurityException fails the task; any other exception is caught by the outer
              // handler and also fails it.
              ALog.w(this, "Unable to obtain auth token: %s (permissions problem?), package: %s", e, commonActivity.getPackageName());
              return false;
            }
          } else {
            ALog.i(this, "Not granted permission: %s, auth result is not available, package: %s", USE_CREDENTIALS, commonActivity.getPackageName());
            return true;
          }
        } catch (Exception e) {
          ALog.e(this, e, "Unable to obtain auth token, package: %s", commonActivity.getPackageName());
          return false;
        }

        return true;
      }
    });

    setupTasks.add(new SetupCallable(commonActivity) {
      @Override
      public Boolean callInternal(CommonActivity commonActivity) {
        try {
          // When dependencies are not met, onApkDependenciesFailed runs on the main thread and the
          // task fails; an exception from the check also fails it.
          if (!commonActivity.isApkDependenciesMet()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                commonActivity.onApkDependenciesFailed();
              }
            });
            return false;
          }
          return true;
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
      }
    });

    setupTasks.add(new SetupCallable(commonActivity) {
      @Override
      public Boolean callInternal(CommonActivity commonActivity) {
        // Always passes; it only runs the checker's general permission check with the account and
        // employee.
        commonActivity.getPermissionsChecker().checkPermissions(commonActivity, commonActivity.getAccount(), commonActivity.getEmployee());
        return true;
      }
    });
  }

}

/*
 * Base dialog fragment that waits for its host CommonActivity to finish setup, then copies the
 * activity's merchant, employee, clover and token and calls onSetupComplete. onResume either
 * starts that step at once or registers a setup listener with the activity, which onPause removes
 * again. The copy is posted to the handler and its conditions are checked again when it runs, so
 * it happens after the current call returns and only if the fragment is still resumed and not
 * dismissed. Connector listeners added in onCreate and removed in onDestroy forward clover and
 * employee changes only after setup has completed.
 */
package com.calvotro.common2;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.calvotro.common.R;
import com.calvotro.common2.clover.Clover;
import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.merchant.Merchant;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.EmployeeConnector;

public abstract class CommonFragment extends DialogFragment
        implements CloverConnector.OnCloverChangedListener, EmployeeConnector.OnActiveEmployeeChangedListener {
    private static final String TAG = "CommonFragment";
    /**
     * True only after onSetupComplete has run; reset in onDestroy. The connector listeners check
     * it.
     */
    private boolean setupComplete;
    protected Merchant merchant = null;
    protected Employee employee = null;
    protected Clover clover = null;
    private String token = null;
    /**
     * Set once by setDismissed and never cleared; it blocks setup and change forwarding.
     */
    private boolean dismissed;
    /**
     * Bound to the looper of the thread that constructs the fragment; setup work is posted here.
     */
    protected final Handler handler = new Handler();
    private CreateAnimatorCallback onCreateAnimatorCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a CommonActivity.
        final CommonActivity activity = (CommonActivity) getActivity();
        if (activity != null && !activity.isFinishing() && !dismissed) {
            // The internal wrappers are registered, not this fragment, so changes reach
            // onCloverChanged and onActiveEmployeeChanged only after setup has completed.
            final CloverConnector cloverConnector = getConnector("clover");
            cloverConnector.addOnCloverChangedListener(mInternalCloverChangedListener);
            final EmployeeConnector employeeConnector = getConnector("employee");
            employeeConnector.addOnActiveEmployeeChangedListener(mInternalEmployeeChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no account, this resume only shows a toast and setup is not attempted.
        if (getAccount() == null) {
            toastLong(getString(R.string.clover_account_not_found));
        } else if (!handleSetupComplete()) {
            // The activity is not ready yet; its callback runs handleSetupComplete later, and
            // onPause removes the listener so no callback arrives while paused.
            getCommonActivity().addOnSetupCompleteListener(mOnSetupCompleteListener);
        }
    }

    /**
     * Returns true when the setup work was posted, not when it has run. The same checks are
     * repeated inside the Runnable because the fragment may pause, detach or be dismissed before
     * it runs.
     */
    private boolean handleSetupComplete() {
        boolean result = false;
        final CommonActivity activity = (CommonActivity) getActivity();
        if (activity != null && !activity.isFinishing() && !isDetached() &&
                isResumed() && activity.isSetupComplete() && !dismissed) {
            result = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final CommonActivity activity = (CommonActivity) getActivity();
                    if (activity != null && !activity.isFinishing() && !isDetached() &&
                            isResumed() && activity.isSetupComplete() && !dismissed) {
                        merchant = activity.merchant;
                        employee = activity.employee;
                        clover = activity.clover;
                        token = activity.getToken();
                        onSetupComplete();
                        // Set after onSetupComplete, so during that call isSetupComplete is still
                        // false and the change listeners still ignore events.
                        setupComplete = true;
                    }
                }
            });
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        getCommonActivity().removeOnSetupCompleteListener(mOnSetupCompleteListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared first so the change listeners stop forwarding even before they are removed.
        setupComplete = false;
        CommonActivity activity = getCommonActivity();
        if (activity != null) {
            final CloverConnector cloverConnector = activity.getConnector("clover");
            if (cloverConnector != null) {
                cloverConnector.removeOnCloverChangedListener(mInternalCloverChangedListener);
            }
            final EmployeeConnector employeeConnector = activity.getConnector("employee");
            if (employeeConnector != null) {
                employeeConnector.removeOnActiveEmployeeChangedListener(mInternalEmployeeChangeListener);
            }
        }
    }

    protected com.calvotro.common2.CommonActivity getCommonActivity() {
        return (com.calvotro.common2.CommonActivity) getActivity();
    }

    /**
     * Returns null when no activity is attached; otherwise the activity's connector, cast to
     * whatever S the caller expects.
     */
    protected <S extends ServiceConnector> S getConnector(String name) {
        S result = null;
        CommonActivity activity = getCommonActivity();
        if (activity != null) {
            result = activity.getConnector(name);
        }
        return result;
    }

    protected Account getAccount() {
        Account result = null;
        com.calvotro.common2.CommonActivity activity = getCommonActivity();
        if (activity != null) {
            result = activity.getAccount();
        }
        return result;
    }

    protected void toastLong(String text) {
        final Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public Employee getEmployee() {
        return employee;
    }

    public Clover getClover() {
        return clover;
    }

    /**
     * When the activity is done setting up, onSetupComplete will be called.  You can depend on
     * the merchant, employee, etc., being loaded by this point in the lifecycle.
     */
    protected void onSetupComplete() {
    }

    protected String getToken() {
        return token;
    }

    public boolean isSetupComplete() {
        return setupComplete;
    }

    @Override
    public void onCloverChanged(Clover clover) {
        this.clover = clover;
        merchant = clover.getMerchant();
    }

    @Override
    public void onActiveEmployeeChanged(Employee employee) {
        // A null employee is ignored, so the last known one stays.
        if (employee != null) {
            this.employee = employee;
        }
    }

    public void setOnCreateAnimatorCallback(CreateAnimatorCallback callback) {
        onCreateAnimatorCallback = callback;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The callback's result is returned as is, even if it is null.
        if (onCreateAnimatorCallback != null) {
            return onCreateAnimatorCallback.onCreateAnimator(transit, enter, nextAnim);
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    public interface CreateAnimatorCallback {
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim);
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Package-private, so only code in this package can mark the fragment dismissed.
     */
    void setDismissed() {
        dismissed = true;
    }

    private CommonActivity.OnSetupCompleteListener mOnSetupCompleteListener = new CommonActivity.OnSetupCompleteListener() {
        @Override
        public void onSetupComplete() {
            handleSetupComplete();
        }
    };

    private CloverConnector.OnCloverChangedListener mInternalCloverChangedListener = new CloverConnector.OnCloverChangedListener() {
        @Override
        public void onCloverChanged(Clover clover) {
            // Changes that come before setup completes, after dismissal or while the activity is
            // finishing are dropped; at setup the fragment copies the activity's current values
            // instead.
            final CommonActivity activity = (CommonActivity) getActivity();
            if (activity != null && !activity.isFinishing() && !isDetached() &&
                    isSetupComplete() && !dismissed) {
                CommonFragment.this.onCloverChanged(clover);
            }
        }
    };

    private EmployeeConnector.OnActiveEmployeeChangedListener mInternalEmployeeChangeListener =
            new EmployeeConnector.OnActiveEmployeeChangedListener() {
                @Override
                public void onActiveEmployeeChanged(Employee employee) {
                    final CommonActivity activity = (CommonActivity) getActivity();
                    if (activity != null && !activity.isFinishing() && !isDetached() &&
                            isSetupComplete() && !dismissed) {
                        CommonFragment.this.onActiveEmployeeChanged(employee);
                    }
                }
            };

    /**
     * Default false: the progress view is always hidden and only the content is toggled.
     */
    protected boolean isShowSetupProgressAsSpinner() {
        return false;
    }

    protected View getSetupProgressView() {
        // getView() must not be null, so call this only while the fragment's view exists.
        return getView().findViewById(R.id.setup_progress_view);
    }

    protected View getSetupContentView() {
        return getView().findViewById(R.id.setup_content_view);
    }

    /**
     * Does nothing unless both views exist. For example, show=true with the default setting hides
     * both the progress view and the content.
     */
    protected void showSetupProgress(boolean show) {
        final View setupProgressView = getSetupProgressView();
        final View contentView = getSetupContentView();

        if (setupProgressView != null && contentView != null) {
            if (isShowSetupProgressAsSpinner()) {
                setupProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                setupProgressView.setVisibility(View.GONE);
            }

            if (contentView != null) {
                contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }
}

/*
 * Asks for an employee PIN and logs that employee in on the merchant supplied by the hosting
 * activity. When PinDialogFragment reports a full PIN, onPinEntered looks up the employee. A match
 * becomes the active employee, is passed to the activity if it implements OnLoginListener, and
 * closes the dialog; no match shows an error. The activity must implement MerchantSource, or the
 * cast fails.
 */
package com.calvotro.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvotro.common.R;
import com.calvotro.common.analytics.ALog;
import com.calvotro.sdk.Employee;
import com.calvotro.sdk.Merchant;
import com.calvotro.sdk.MerchantSource;

@Deprecated
public class EmployeeLoginDialogFragment
        extends PinDialogFragment
{
    public static EmployeeLoginDialogFragment newInstance()
    {
        EmployeeLoginDialogFragment f = new EmployeeLoginDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    public void onViewCreated(View view)
    {
        super.onViewCreated(view);
        String title = getResources().getString(R.string.pinTitle, new Object[] { getResources().getString(R.string.pinLogin) });
        setTitle(title);
        showDialogTitle(title, view);
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onPause()
    {
        super.onPause();
        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().removeAllTabs();
    }

    protected void onPinEntered(String pin)
    {
        // Clearing first leaves an empty entry row, ready for a retry after an error.
        clearPin();
        Merchant m = ((MerchantSource)getActivity()).getMerchant();
        ALog.d(this, "login m=%s", new Object[] { m });
        Employee employee = m.findEmployee(pin);
        if (employee != null)
        {
            m.setActiveEmployee(employee);
            notifyOnLogin(employee);
            dismiss();
        }
        else
        {
            showError(R.string.pinError);
        }
    }

    private void notifyOnLogin(Employee employee) {
        Activity activity = getActivity();
        if ((activity instanceof OnLoginListener))
            ((OnLoginListener)activity).onLogin(employee);
    }

    public static abstract interface OnLoginListener
    {
        public abstract void onLogin(Employee employee);
    }
}

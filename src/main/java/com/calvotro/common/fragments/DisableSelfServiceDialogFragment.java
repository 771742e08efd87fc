/*
 * Shows a confirmation dialog with Cancel and OK. Cancel only dismisses it, while OK looks up the
 * clover connector on the hosting activity and calls enableSelfService with a null first argument
 * and an empty callback.
 */
package com.calvotro.common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvotro.common.R;
import com.calvotro.common2.CommonActivity;
import com.calvotro.common2.clover.CloverConnector;

/**
 * Asks whether to leave self-service mode and, on OK, clears the self-service code through the
 * clover connector.
 */
public class DisableSelfServiceDialogFragment extends DialogFragment {

    public static DialogFragment newInstance() {
        return new DisableSelfServiceDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_self_service_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host must be a CommonActivity; any other activity fails this cast
                        // when OK is tapped.
                        CloverConnector connector = ((CommonActivity) getActivity()).getConnector(CommonActivity.CLOVER_CONNECTOR);
                        // The plain CloverCallback has no overrides, so the call's outcome is not
                        // reported back to this dialog.
                        connector.enableSelfService(null, new CloverConnector.CloverCallback<Void>());
                    }
                })
                .create();
    }
}

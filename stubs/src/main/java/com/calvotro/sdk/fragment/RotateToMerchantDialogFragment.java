// Stand-in for the platform SDK (com.calvotro.sdk): asks the customer to turn the device back to
// the merchant, showing the instructions it is given.
package com.calvotro.sdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class RotateToMerchantDialogFragment extends DialogFragment {
  public static RotateToMerchantDialogFragment newInstance(String instructions) {
    Bundle args = new Bundle();
    args.putString("instructions", instructions);
    RotateToMerchantDialogFragment fragment = new RotateToMerchantDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setMessage(getArguments().getString("instructions"))
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}

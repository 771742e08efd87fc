// Stand-in for the platform SDK (com.calvotro.sdk): asks the customer to hand the device back to
// the merchant, showing the title and instructions it is given.
package com.calvotro.sdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ReturnToMerchantDialogFragment extends DialogFragment {
  public static ReturnToMerchantDialogFragment newInstance(String instructions) {
    return newInstance(0, null, null, instructions);
  }

  public static ReturnToMerchantDialogFragment newInstance(String title, String instructions) {
    return newInstance(0, null, title, instructions);
  }

  public static ReturnToMerchantDialogFragment newInstance(int id, Bundle extras, String instructions) {
    return newInstance(id, extras, null, instructions);
  }

  /** id and extras travel in the arguments for the host to read back. */
  public static ReturnToMerchantDialogFragment newInstance(int id, Bundle extras, String title, String instructions) {
    Bundle args = new Bundle();
    args.putInt("id", id);
    args.putBundle("extras", extras);
    args.putString("title", title);
    args.putString("instructions", instructions);
    ReturnToMerchantDialogFragment fragment = new ReturnToMerchantDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    return new AlertDialog.Builder(getActivity())
        .setTitle(args.getString("title"))
        .setMessage(args.getString("instructions"))
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}

/*
 * Shows the how_promos_work_dialog layout in a plain dialog with no title bar, and dismisses it
 * when the close view is clicked.
 */
package com.calvotro.customers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvotro.customers.R;

/**
 * Explains how promos reach the audience; opened from the snackbar shown after a promo was sent.
 */
public class HowPromosWorkDialog extends Dialog {
  public HowPromosWorkDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView, because the window rejects feature
    // requests once content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.how_promos_work_dialog);
    // Binding comes after setContentView, so R.id.close exists and gets onCloseClicked attached.
    ButterKnife.bind(this);
  }

  @OnClick(R.id.close)
  void onCloseClicked() {
    dismiss();
  }
}

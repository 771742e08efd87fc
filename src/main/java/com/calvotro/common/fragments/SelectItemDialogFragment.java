/*
 * Shows a dialog that lists the adapter's cursor rows under a title naming the barcode, and hands
 * the chosen row to the callback as an Item with a quantity. Tapping a row gives quantity 1, and
 * pressing 1 to 9 picks the highlighted row with that quantity. Each pick goes through
 * onItemClicked, which builds the Item with InventoryHelper.ItemAdapter, reports it and dismisses.
 * Dismissal detaches the adapter's cursor and then calls callback.onDismiss. An optional add-new
 * listener adds positive and negative buttons.
 */
package com.calvotro.common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.calvotro.common.R;
import com.calvotro.common2.InventoryHelper;
import com.calvotro.sdk.v3.inventory.Item;

public class SelectItemDialogFragment extends DialogFragment {

  public interface Callback {
    public void onItemSelected(DialogFragment fragment, Item item, int quantity);
    public void onDismiss();
  }

  private final CursorAdapter adapter;
  private final String itemBarcode;
  private Callback callback;
  private View.OnClickListener addNewItemOnClickListener;

  /**
   * A null addNewItemOnClickListener leaves the dialog with no buttons at all, only the list.
   */
  public SelectItemDialogFragment(CursorAdapter adapter, String itemBarcode, Callback callback,
                                  View.OnClickListener addNewItemOnClickListener) {
    this.adapter = adapter;
    this.itemBarcode = itemBarcode;
    this.callback = callback;
    this.addNewItemOnClickListener = addNewItemOnClickListener;
  }

  /**
   * For the system re-creating the fragment after a rotation or process restore. The adapter and
   * callback are not restored, so such a fragment closes without showing.
   */
  public SelectItemDialogFragment() {
    this(null, null, null, null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int style = DialogFragment.STYLE_NORMAL, theme = R.style.DialogTheme;
    setStyle(style, theme);
    // setShowsDialog(false) keeps onCreateDialog from building a dialog around a null adapter
    // before dismiss runs.
    if (adapter == null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.selectItemFor, itemBarcode));
    builder.setOnKeyListener(new DialogInterface.OnKeyListener() { //Do this so pressing 1-9 will select item
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-down of digits 1 to 9 picks the highlighted row with that digit as quantity, e.g.
        // KEYCODE_3 gives 3 - 1 + 1 = 3; with no row highlighted (touch mode) it picks nothing.
        // Returning false leaves the key to the dialog's normal handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && //ignore up-stroke
            keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
          AlertDialog alertDialog = (AlertDialog) dialog;
          Cursor selected = (Cursor) alertDialog.getListView().getSelectedItem();
          if (selected != null) {
            onItemClicked(selected, keyCode - KeyEvent.KEYCODE_1 + 1);
          }
        }
        return false;
      }
    });
    // Moves the adapter's cursor to the tapped position and reads that row. A null cursor or a
    // failed move picks nothing and leaves the dialog open.
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which){
        Cursor adapterCursor = adapter.getCursor();
        if (adapterCursor != null && adapterCursor.moveToPosition(which)) {
          onItemClicked(adapterCursor, 1);
        }
      }
    });

    if (addNewItemOnClickListener != null) {
      builder.setPositiveButton(R.string.addNewItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // The click listener gets a null view, so it must not rely on its argument.
              addNewItemOnClickListener.onClick(null);
              SelectItemDialogFragment.this.dismiss();
            }
          }
      );
      builder.setNegativeButton(R.string.cancel, null);
    }

    AlertDialog alertDialog = builder.create();
    // Dialog buttons exist only once the dialog is shown, so their text size is set here.
    // getDimension already returns pixels, so COMPLEX_UNIT_PX applies it without a second scaling.
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        Button button = (Button)((Dialog)dialog).findViewById(android.R.id.button1);
        if (button != null) {
          button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textL));
        }
        button = (Button)((Dialog)dialog).findViewById(android.R.id.button2);
        if (button != null) {
          button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textL));
        }
      }
    });
    return alertDialog;
  }

  /**
   * Exceptions from building the Item or from the callback are printed and swallowed. dismiss runs
   * in every case, so the dialog closes even when reporting fails.
   */
  private void onItemClicked(Cursor cursor, int quantity) {
    try {
      Item i = new InventoryHelper.ItemAdapter().getObjectFromCursor(cursor);
      callback.onItemSelected(this, i, quantity);
    } catch (Exception e) {
      e.printStackTrace();
    }
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Swapping in null detaches the cursor from the adapter before the caller is told the dialog
    // has closed.
    adapter.swapCursor(null);
    callback.onDismiss();
  }

  /**
   * Without a dialog this does nothing. The stored itemBarcode is final and is not changed, so a
   * dialog built later still uses the constructor's barcode.
   */
  public void updateTitle(String itemBarcode) {
    if (getDialog() != null) {
      getDialog().setTitle(getString(R.string.selectItemFor, itemBarcode));
    }
  }

  public void swapCursor(Cursor cursor) {
    adapter.swapCursor(cursor);
  }
}

package com.calvotro.customers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class AddNoteActivity_ViewBinding<T extends AddNoteActivity> implements Unbinder {
  protected T target;

  /**
   * View references are kept only so unbind can detach the listeners added here.
   */
  private View view2131689666;

  private TextWatcher view2131689666TextWatcher;

  private View view2131689663;

  private View view2131689667;

  @UiThread
  public AddNoteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this view; the text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.note, "field 'note' and method 'onNoteTextChanged'");
    target.note = Utils.castView(view, R.id.note, "field 'note'", EditText.class);
    view2131689666 = view;
    // Only onTextChanged is forwarded; the other two callbacks do nothing.
    view2131689666TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNoteTextChanged(p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131689666TextWatcher);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancelButton' and method 'onCancelClicked'");
    target.cancelButton = Utils.castView(view, R.id.cancel, "field 'cancelButton'", Button.class);
    view2131689663 = view;
    // A debouncing listener drops rapid repeat taps, so one burst of clicks reaches the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", Button.class);
    view2131689667 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.note = null;
    target.cancelButton = null;
    target.saveButton = null;

    ((TextView) view2131689666).removeTextChangedListener(view2131689666TextWatcher);
    view2131689666TextWatcher = null;
    view2131689666 = null;
    view2131689663.setOnClickListener(null);
    view2131689663 = null;
    view2131689667.setOnClickListener(null);
    view2131689667 = null;

    this.target = null;
  }
}

/*
 * Binds the email EditText of an EmailEditView and forwards every text change to
 * target.onTextChanged. unbind() reverses this once: it removes the watcher and nulls the field
 * and the target, and a second call throws.
 */
package com.calvotro.customers.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

/**
 * Binds the email field and forwards its text changes to onTextChanged.
 */
public class EmailEditView_ViewBinding<T extends EmailEditView> implements Unbinder {
  protected T target;

  private TextWatcher emailEditTextWatcher;

  @UiThread
  public EmailEditView_ViewBinding(final T target, View source) {
    this.target = target;

    // Throws if customerProfileEmailEdit is missing or is not an EditText.
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.customerProfileEmailEdit, "field 'emailEdit' and method 'onTextChanged'", EditText.class);
    emailEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    // The watcher is kept in a field so that unbind can remove this same instance.
    target.emailEdit.addTextChangedListener(emailEditTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The watcher is removed before emailEdit is nulled, because the field is needed to reach the
    // view.
    target.emailEdit.removeTextChangedListener(emailEditTextWatcher);
    emailEditTextWatcher = null;
    target.emailEdit = null;

    this.target = null;
  }
}

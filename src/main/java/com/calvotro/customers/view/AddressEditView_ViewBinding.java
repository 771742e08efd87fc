/*
 * Connects an AddressEditView to views found under source. The constructor looks up six required
 * EditText fields and the remove view, puts one TextWatcher on all six fields and sets a click
 * listener on the remove view. unbind() detaches these listeners and nulls the target's fields and
 * this binding's references. After that the binding is spent, and a second unbind throws.
 */
package com.calvotro.customers.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

/**
 * Binds the six address fields, forwarding each one's text changes to onTextChanged, and wires
 * the remove view to delete.
 */
public class AddressEditView_ViewBinding<T extends AddressEditView> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind detaches the watcher from exactly the views it was added to, even after
   * the target's fields are nulled.
   */
  private EditText[] textChangedViews;

  private TextWatcher textWatcher;

  private View removeView;

  @UiThread
  public AddressEditView_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not an EditText. The description
    // string names the field in that error.
    target.address1 = Utils.findRequiredViewAsType(source, R.id.customerProfileAddress1Edit, "field 'address1' and method 'onTextChanged'", EditText.class);
    target.address2 = Utils.findRequiredViewAsType(source, R.id.customerProfileAddress2Edit, "field 'address2' and method 'onTextChanged'", EditText.class);
    target.address3 = Utils.findRequiredViewAsType(source, R.id.customerProfileAddress3Edit, "field 'address3' and method 'onTextChanged'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.customerProfileCityEdit, "field 'city' and method 'onTextChanged'", EditText.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.customerProfileStateEdit, "field 'state' and method 'onTextChanged'", EditText.class);
    target.zip = Utils.findRequiredViewAsType(source, R.id.customerProfileZipEdit, "field 'zip' and method 'onTextChanged'", EditText.class);
    // One watcher serves all six fields, since they all call the same method.
    textWatcher = new TextWatcher() {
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
    textChangedViews = new EditText[] {target.address1, target.address2, target.address3, target.city, target.state, target.zip};
    // The watcher must be added to every field here, or edits in that field would not call
    // target.onTextChanged.
    for (EditText view : textChangedViews) {
      view.addTextChangedListener(textWatcher);
    }
    removeView = Utils.findRequiredView(source, R.id.customerProfileAddressRemove, "method 'delete'");
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a quick double tap does not call delete twice.
    removeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so this makes a repeated unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Listeners are removed before the array and the watcher are nulled, because both are needed
    // here.
    for (EditText view : textChangedViews) {
      view.removeTextChangedListener(textWatcher);
    }
    textChangedViews = null;
    textWatcher = null;
    target.address1 = null;
    target.address2 = null;
    target.address3 = null;
    target.city = null;
    target.state = null;
    target.zip = null;
    // Clearing the click listener stops a late click from calling delete on a target that is no
    // longer bound.
    removeView.setOnClickListener(null);
    removeView = null;

    this.target = null;
  }
}

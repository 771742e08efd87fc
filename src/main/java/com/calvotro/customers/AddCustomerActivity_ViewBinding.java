/*
 * Connects an AddCustomerActivity to its layout: it fills the activity's view fields and sends
 * clicks, long clicks and note text changes to the activity's handler methods, and unbind undoes
 * all of this. The constructor resolves each id through Butter Knife's required-view lookups,
 * which fail when a view is missing or has the wrong type. Every view that gets a listener is also
 * kept in a private field, so unbind can remove that exact listener before it nulls the activity's
 * fields.
 */
package com.calvotro.customers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddCustomerActivity_ViewBinding<T extends AddCustomerActivity> implements Unbinder {
  /**
   * Null after unbind; a second unbind checks this and throws.
   */
  protected T target;

  /**
   * This field and the ones below are kept only so unbind can detach the listeners installed in
   * the constructor.
   */
  private View addPhoneView;

  private View addEmailView;

  private View addAddressView;

  private View birthdayEditView;

  private View noteEditView;

  /**
   * The same watcher instance is needed later, because removeTextChangedListener only removes the
   * exact object that was added.
   */
  private TextWatcher noteEditTextWatcher;

  @UiThread
  public AddCustomerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.firstNameEdit = Utils.findRequiredViewAsType(source, R.id.customerProfileFirstNameEdit, "field 'firstNameEdit'", EditText.class);
    target.lastNameEdit = Utils.findRequiredViewAsType(source, R.id.customerProfileLastNameEdit, "field 'lastNameEdit'", EditText.class);
    target.companyEdit = Utils.findRequiredViewAsType(source, R.id.customerProfileCompanyEdit, "field 'companyEdit'", EditText.class);
    target.addressList = Utils.findRequiredViewAsType(source, R.id.customerProfileAddressList, "field 'addressList'", LinearLayout.class);
    target.phoneList = Utils.findRequiredViewAsType(source, R.id.customerProfilePhoneList, "field 'phoneList'", LinearLayout.class);
    target.emailList = Utils.findRequiredViewAsType(source, R.id.customerProfileEmailList, "field 'emailList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.customerProfileAddPhone, "field 'addPhone' and method 'addBlankPhoneView'");
    target.addPhone = view;
    addPhoneView = view;
    // Butter Knife's DebouncingOnClickListener drops repeated clicks that come in quick
    // succession, so a fast double tap adds one row rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBlankPhoneView();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerProfileAddEmail, "field 'addEmail' and method 'addBlankEmailView'");
    target.addEmail = view;
    addEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBlankEmailView();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerProfileAddAddress, "field 'addAddress' and method 'addBlankAddressView'");
    target.addAddress = view;
    addAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBlankAddressView();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerProfileBirthdayEdit, "field 'birthdayEdit', method 'onBirthdayClicked', and method 'onBirthdayLongClicked'");
    // The view is fetched untyped first because it also receives click listeners, then cast and
    // type-checked for the EditText field.
    target.birthdayEdit = Utils.castView(view, R.id.customerProfileBirthdayEdit, "field 'birthdayEdit'", EditText.class);
    birthdayEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdayClicked();
      }
    });
    // The long click is not debounced; returning the handler's true consumes it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBirthdayLongClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerProfileNoteEdit, "field 'noteEdit' and method 'onNoteTextChanged'");
    target.noteEdit = Utils.castView(view, R.id.customerProfileNoteEdit, "field 'noteEdit'", EditText.class);
    noteEditView = view;
    // Only onTextChanged forwards anything: the start, before and count values go to the activity,
    // the text itself is dropped, and the other two callbacks do nothing.
    noteEditTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(noteEditTextWatcher);
    target.deleteButton = Utils.findRequiredView(source, R.id.customerProfileDelete, "field 'deleteButton'");
    target.followingLayout = Utils.findRequiredView(source, R.id.customerProfileFollowingLayout, "field 'followingLayout'");
    target.followingGlyph = Utils.findRequiredViewAsType(source, R.id.customerProfilefollowingGlyph, "field 'followingGlyph'", ImageView.class);
    target.followingTitle = Utils.findRequiredViewAsType(source, R.id.customerProfileFollowingTitle, "field 'followingTitle'", TextView.class);
    target.followingSubtitle = Utils.findRequiredViewAsType(source, R.id.customerProfileFollowingSubtitle, "field 'followingSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of failing on the already-null view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstNameEdit = null;
    target.lastNameEdit = null;
    target.companyEdit = null;
    target.addressList = null;
    target.phoneList = null;
    target.emailList = null;
    target.addPhone = null;
    target.addEmail = null;
    target.addAddress = null;
    target.birthdayEdit = null;
    target.noteEdit = null;
    target.deleteButton = null;
    target.followingLayout = null;
    target.followingGlyph = null;
    target.followingTitle = null;
    target.followingSubtitle = null;

    // The anonymous listeners hold the target, so removing them from the views drops those
    // references to the activity.
    addPhoneView.setOnClickListener(null);
    addPhoneView = null;
    addEmailView.setOnClickListener(null);
    addEmailView = null;
    addAddressView.setOnClickListener(null);
    addAddressView = null;
    birthdayEditView.setOnClickListener(null);
    birthdayEditView.setOnLongClickListener(null);
    birthdayEditView = null;
    ((TextView) noteEditView).removeTextChangedListener(noteEditTextWatcher);
    noteEditTextWatcher = null;
    noteEditView = null;

    // The target is cleared last, marking these bindings as released.
    this.target = null;
  }
}

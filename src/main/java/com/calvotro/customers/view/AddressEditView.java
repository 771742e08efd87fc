/*
 * An editable postal-address row with six text fields, whose edits are reported to a
 * DataChangedListener, and a remove button. A caller fills the row with setAddress, reads it back
 * with getAddress, and can ask isFormNonEmpty whether anything was typed. The id from setAddress
 * is held, so getAddress returns an Address with that same id. The layout is inflated and bound
 * only in the constructor that takes a listener.
 */
package com.calvotro.customers.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.calvotro.customers.DataChangedListener;
import com.calvotro.customers.R;
import com.calvotro.sdk.internal.util.Strings;
import com.calvotro.sdk.v1.customer.Address;

public class AddressEditView extends RelativeLayout {
  @BindView(R.id.customerProfileAddress1Edit)
  EditText address1;
  @BindView(R.id.customerProfileAddress2Edit)
  EditText address2;
  @BindView(R.id.customerProfileAddress3Edit)
  EditText address3;
  @BindView(R.id.customerProfileCityEdit)
  EditText city;
  @BindView(R.id.customerProfileStateEdit)
  EditText state;
  @BindView(R.id.customerProfileZipEdit)
  EditText zip;
  /**
   * Id of the address last passed to setAddress. It stays null until then, so a new row builds an
   * Address with no id.
   */
  private String id;

  private DataChangedListener listener;

  public AddressEditView(Context context, DataChangedListener listener) {
    super(context);
    init(context, listener);
  }

  public AddressEditView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public AddressEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void init(Context context, DataChangedListener listener) {
    inflate(context, R.layout.customer_address_view, this);
    ButterKnife.bind(this);
    this.listener = listener;
  }

  @OnTextChanged({
      R.id.customerProfileAddress1Edit, R.id.customerProfileAddress2Edit,
      R.id.customerProfileAddress3Edit, R.id.customerProfileCityEdit,
      R.id.customerProfileStateEdit, R.id.customerProfileZipEdit })
  void onTextChanged() {
    // Any change in any of the six fields reaches the listener, including text written by
    // setAddress or clear.
    listener.notifyOnDataChanged();
  }

  @OnClick(R.id.customerProfileAddressRemove)
  void delete() {
    ViewGroup parent = (ViewGroup) this.getParent();
    // If this row is its parent's only child, it is emptied rather than removed, so at least one
    // address form stays on screen. With two or more rows it is removed.
    if (parent.getChildCount() == 1) {
      clear();
    } else {
      parent.removeView(this);
    }
    // Called in both branches, so the listener sees a removal as well as a clearing.
    listener.notifyOnDataChanged();
  }

  public Address getAddress() {
    // Each field is trimmed, so input of only spaces becomes an empty string. The id from
    // setAddress is attached unchanged.
    return new Address.Builder().address1(address1.getText().toString().trim())
        .address2(address2.getText().toString().trim())
        .address3(address3.getText().toString().trim())
        .city(city.getText().toString().trim())
        .state(state.getText().toString().trim())
        .zip(zip.getText().toString().trim()).id(id)
        .build();
  }

  public void setAddress(@Nullable Address address) {
    // A null address leaves the fields and the held id as they were.
    if (address != null) {
      address1.setText(address.getAddress1());
      address2.setText(address.getAddress2());
      address3.setText(address.getAddress3());
      city.setText(address.getCity());
      state.setText(address.getState());
      zip.setText(address.getZip());
      id = address.getId();
    }
  }

  public boolean isFormNonEmpty() {
    // True as soon as one trimmed field has text, so a form holding only spaces counts as empty.
    boolean nonEmpty =
        !Strings.isNullOrEmpty(address1.getText().toString().trim()) ||
            !Strings.isNullOrEmpty(address2.getText().toString().trim()) ||
            !Strings.isNullOrEmpty(address3.getText().toString().trim()) ||
            !Strings.isNullOrEmpty(city.getText().toString().trim()) ||
            !Strings.isNullOrEmpty(state.getText().toString().trim()) ||
            !Strings.isNullOrEmpty(zip.getText().toString().trim());
    return nonEmpty;
  }

  /**
   * Leaves id untouched, so a cleared last row still carries its earlier address id into
   * getAddress.
   */
  private void clear() {
    address1.setText("");
    address2.setText("");
    address3.setText("");
    city.setText("");
    state.setText("");
    zip.setText("");
  }
}

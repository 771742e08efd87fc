/*
 * Collects a new customer's name, company, phone numbers, email addresses, addresses, birthday and
 * note in one form, then creates that customer on the server. The phone, email and address lists
 * hold edit views built with this activity as their DataChangedListener, and each reported change
 * re-runs setEditableViewsRemovableAndAddable to update the add buttons and remove controls. The
 * save menu item runs saveToServer only when no save is running and some field has content.
 * saveToServer reads the whole form on the UI thread, then a background task creates the customer
 * and attaches each phone, email, address and the metadata under the new id. The busy flag blocks
 * both a second save and finish while that task runs.
 */
package com.calvotro.customers;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import com.calvotro.common.appcompat.CommonNavigationActivity;
import com.calvotro.common.http.HttpRequestTask;
import com.calvotro.common.util.KeyboardHelper;
import com.calvotro.common.util.Utils;
import com.calvotro.common2.ConnectorSafeAsyncTask;
import com.calvotro.common2.MenuBuilder;
import com.calvotro.customers.util.EditTextUtil;
import com.calvotro.customers.view.AddressEditView;
import com.calvotro.customers.view.BirthdayPickerDialog;
import com.calvotro.customers.view.EmailEditView;
import com.calvotro.customers.view.PhoneNumberEditView;
import com.calvotro.sdk.internal.util.Strings;
import com.calvotro.sdk.v1.customer.Address;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.CustomerConnector;
import com.calvotro.sdk.v1.customer.EmailAddress;
import com.calvotro.sdk.v1.customer.PhoneNumber;
import com.calvotro.sdk.v3.customers.CustomerMetadata;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddCustomerActivity extends CommonNavigationActivity implements DataChangedListener {
  @BindView(R.id.customerProfileFollowingLayout) View followingLayout;
  @BindView(R.id.customerProfilefollowingGlyph) ImageView followingGlyph;
  @BindView(R.id.customerProfileFollowingTitle) TextView followingTitle;
  @BindView(R.id.customerProfileFollowingSubtitle) TextView followingSubtitle;
  @BindView(R.id.customerProfileFirstNameEdit) EditText firstNameEdit;
  @BindView(R.id.customerProfileLastNameEdit) EditText lastNameEdit;
  @BindView(R.id.customerProfileCompanyEdit) EditText companyEdit;

  @BindView(R.id.customerProfileAddressList) LinearLayout addressList;
  @BindView(R.id.customerProfilePhoneList) LinearLayout phoneList;
  @BindView(R.id.customerProfileEmailList) LinearLayout emailList;
  @BindView(R.id.customerProfileBirthdayEdit) EditText birthdayEdit;
  @BindView(R.id.customerProfileNoteEdit) EditText noteEdit;

  @BindView(R.id.customerProfileAddPhone) View addPhone;
  @BindView(R.id.customerProfileAddEmail) View addEmail;
  @BindView(R.id.customerProfileAddAddress) View addAddress;
  @BindView(R.id.customerProfileDelete) View deleteButton;

  /**
   * Null means no birthday has been chosen; only its month and day are used, and the year is
   * always fixed to BirthdayPickerDialog.YEAR.
   */
  private Calendar birthdayDate;
  /**
   * True from the moment a save starts until the background task delivers its result; while it is
   * set, the save item does nothing and finish is ignored.
   */
  protected boolean busy;

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setContentView(R.layout.add_customer_activity);
    // Binding must follow setContentView so the ids resolve, and startup must follow binding
    // because it adds rows to the bound list layouts.
    ButterKnife.bind(this);
    setTitle(R.string.add_new_customer);
    startup();
  }

  @Override
  public MenuBuilder createMenuBuilder() {
    MenuBuilder mb = super.createMenuBuilder();
    mb.addTextMenuItem(getString(R.string.save), R.id.menu_save, new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // The empty check keeps an untouched form from creating a blank customer, and the busy
        // check keeps a double tap from creating two; the click is consumed either way.
        if (!busy && !isDataEmpty()) {
          saveToServer();
        }
        return true;
      }
    });
    return mb;
  }

  protected void startup() {
    // This will set the fields to be removable
    addBlankAddressView();
    addBlankPhoneView();
    addBlankEmailView();
  }

  /**
   * The removable flag set here is overridden at once by setEditableViewsRemovableAndAddable, so a
   * lone row ends up not removable.
   */
  @OnClick(R.id.customerProfileAddPhone)
  void addBlankPhoneView() {
    addPhoneView(null).setRemovable(true);
    setEditableViewsRemovableAndAddable();
  }

  @OnClick(R.id.customerProfileAddEmail)
  void addBlankEmailView() {
    addEmailView(null).setRemovable(true);
    setEditableViewsRemovableAndAddable();
  }

  @OnClick(R.id.customerProfileAddAddress)
  void addBlankAddressView() {
    addAddressView(null);
    setEditableViewsRemovableAndAddable();
  }

  /**
   * Returning true consumes the long press, so the EditText's own long-press handling never runs
   * on the birthday field.
   */
  @OnLongClick(R.id.customerProfileBirthdayEdit)
  boolean onBirthdayLongClicked() {
    return true;
  }

  @OnClick(R.id.customerProfileBirthdayEdit)
  void onBirthdayClicked() {
    // The picker opens on the stored birthday if there is one, otherwise on today's month and day.
    Calendar c = birthdayDate;
    if (c == null) {
      c = Calendar.getInstance();
    }
    int birthdayMonth = c.get(Calendar.MONTH);
    int birthdayDay = c.get(Calendar.DAY_OF_MONTH);
    final BirthdayPickerDialog dialog = new BirthdayPickerDialog(this, birthdayMonth, birthdayDay);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == DatePickerDialog.BUTTON_NEGATIVE) {
          dialog.cancel();
        }
      }
    });
    dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.set), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DatePickerDialog.BUTTON_POSITIVE) {
          // Reads from the outer dialog reference because the callback only receives the
          // DialogInterface, which has no date picker.
          final DatePicker dp = dialog.getDatePicker();
          setBirthday(dp.getMonth(), dp.getDayOfMonth());
        }
      }
    });
    dialog.show();
  }

  @OnTextChanged(R.id.customerProfileNoteEdit)
  void onNoteTextChanged(int start, int before, int count) {
    // The remove control on the note field is shown only while it holds text.
    if (noteEdit.length() == 0) {
      EditTextUtil.setNotRemovable(noteEdit);
    } else {
      EditTextUtil.setRemovable(noteEdit);
    }
  }

  protected void setBirthday(int month, int day) {
    if (birthdayDate == null) {
      birthdayDate = Calendar.getInstance();
    }
    birthdayDate.set(Calendar.MONTH, month);
    birthdayDate.set(Calendar.DAY_OF_MONTH, day);
    // the year isn't picked, so use a leap year b/c feb 29 is a valid date
    birthdayDate.set(Calendar.YEAR, BirthdayPickerDialog.YEAR);
    // For example, month 1 and day 29 display as "February 29".
    birthdayEdit.setText(DateFormat.format("MMMM dd", birthdayDate));
    // Clearing the field also nulls birthdayDate, so the birthday no longer counts as data in
    // isDataEmpty and buildCustomerMetadata sends no date of birth.
    EditTextUtil.setRemovable(birthdayEdit, new EditTextUtil.OnRemoveClickedListener() {
      @Override
      public void onRemoveClicked(EditText v) {
        birthdayEdit.setText("");
        birthdayDate = null;
        birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 ,0);
      }
    });
  }

  /**
   * Make sure that the proper views are removable and addable.
   */
  protected void setEditableViewsRemovableAndAddable() {

    // The add phone button appears only once at least one row holds a non-empty number; INVISIBLE
    // keeps its layout space, unlike the address button, which uses GONE.
    if (getPhoneNumbers().size() > 0) {
      addPhone.setVisibility(View.VISIBLE);
    } else {
      addPhone.setVisibility(View.INVISIBLE);
    }

    if (getEmailAddresses().size() > 0) {
      addEmail.setVisibility(View.VISIBLE);
    } else {
      addEmail.setVisibility(View.INVISIBLE);
    }

    // Rows can be removed only while the list has more than one child, so the last phone or email
    // row always stays.
    for (int i = 0; i < phoneList.getChildCount(); i++) {
      final View child = phoneList.getChildAt(i);
      if (child instanceof PhoneNumberEditView) {
        ((PhoneNumberEditView) child).setRemovable(phoneList.getChildCount() > 1);
      }
    }
    for (int i = 0; i < emailList.getChildCount(); i++) {
      final View child = emailList.getChildAt(i);
      if (child instanceof EmailEditView) {
        ((EmailEditView) child).setRemovable(emailList.getChildCount() > 1);
      }
    }

    if (getAddresses().size() > 0) {
      addAddress.setVisibility(View.VISIBLE);
    } else {
      addAddress.setVisibility(View.GONE);
    }
  }

  /**
   * A null phone gives a blank row; the same holds for the email and address helpers below.
   */
  protected PhoneNumberEditView addPhoneView(PhoneNumber phone) {
    PhoneNumberEditView pv = new PhoneNumberEditView(this, this);
    pv.setPhoneNumber(phone);
    phoneList.addView(pv);
    return pv;
  }

  protected EmailEditView addEmailView(EmailAddress email) {
    EmailEditView ev = new EmailEditView(this, this);
    ev.setEmail(email);
    emailList.addView(ev);
    return ev;
  }

  protected AddressEditView addAddressView(Address address) {
    AddressEditView av = new AddressEditView(this, this);
    av.setAddress(address);
    addressList.addView(av);
    return av;
  }

  @Override
  public void finish() {
    // While a save runs, every close path ends here and is ignored; onSafePostExecute clears busy
    // before its own finish call.
    if (!busy) {
      super.finish();
      overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
  }

  @Override
  public boolean isNavigationEnabled(@Nullable Bundle savedInstanceState) {
    return false;
  }

  void setBusy(boolean busy) {
    this.busy = busy;
  }

  public void saveToServer() {
    // Every value is read from the views here, on the UI thread, so the background task never
    // touches a view.
    final CustomerConnector connector = getConnector("customer");
    final String firstName = firstNameEdit.getText().toString();
    final String lastName = lastNameEdit.getText().toString();
    final List<PhoneNumber> phoneNumbers = getPhoneNumbers();
    final List<EmailAddress> emailAddresses = getEmailAddresses();
    final List<Address> addresses = getAddresses();
    final CustomerMetadata customerMetadata = buildCustomerMetadata();
    setBusy(true);

    new ConnectorSafeAsyncTask<Void, Void, Exception>(this) {

      @Override
      protected Exception doInBackground(Void... params) {
        try {
          // Any exception from this call or the later ones skips the remaining calls and becomes
          // the task's result instead of being thrown.
          Customer customer = connector.createCustomer(firstName, lastName, true);
          // Phones
          for (PhoneNumber phoneNumber : phoneNumbers) {
            connector.addPhoneNumber(customer.getId(), phoneNumber.getPhoneNumber());
          }
          // Emails
          for (EmailAddress email : emailAddresses) {
            connector.addEmailAddress(customer.getId(), email.getEmailAddress());
          }
          // Addresses
          for (com.calvotro.sdk.v1.customer.Address address : addresses) {
            connector.addAddress(customer.getId(), address.getAddress1(), address.getAddress2(), address.getAddress3(),
                address.getCity(), address.getState(), address.getZip());
          }
          // Metadata
          HttpRequestTask httpRequestTask = HttpRequestTask.newPostRequest(AddCustomerActivity.this, "/v3/merchants/current/customers/"
              + customer.getId() + "/metadata", customerMetadata, getEmployee().getId(), null);
          httpRequestTask.execute();
        } catch (Exception e) {
          return e;
        }
        return null;
      }

      @Override
      protected void onSafePostExecute(Exception exception) {
        // Busy is cleared first; otherwise the finish call below would be ignored.
        setBusy(false);
        if (exception == null) {
          KeyboardHelper keyboardHelper = new KeyboardHelper(AddCustomerActivity.this);
          keyboardHelper.hideKeyboard(firstNameEdit);
          final Intent data = new Intent();
          data.putExtra("com.calvotro.intent.extra.CUSTOMER_EDITED", true);
          // The extra tells the calling screen that a customer was saved.
          setResult(RESULT_OK, data);
          finish();

          KeyboardHelper.hideKeyboard(firstNameEdit, AddCustomerActivity.this);
        } else {
          // On failure the activity stays open with the form intact, so the user can try again.
          Utils.showErrorDialog(AddCustomerActivity.this, R.string.customer_error, R.string.problem_saving);
        }
      }
    }.execute();
  }

  @Override
  protected void onHomePressed() {
    super.onHomePressed();
    finish();
  }

  private boolean isDataEmpty() {
    // True only when every field is blank; a single non-empty field enables saving.
    return isEmpty(firstNameEdit)
        && isEmpty(lastNameEdit)
        && isEmpty(companyEdit)
        && getEmailAddresses().isEmpty()
        && getPhoneNumbers().isEmpty()
        && getAddresses().isEmpty()
        && isEmpty(birthdayEdit)
        && isEmpty(noteEdit);
  }

  protected boolean isEmpty(EditText editText) {
    // Whitespace-only text counts as empty.
    return TextUtils.isEmpty(editText.getText().toString().trim());
  }

  @NonNull
  @UiThread
  protected CustomerMetadata buildCustomerMetadata() {
    // Company and note are trimmed and set even when they are empty strings.
    CustomerMetadata cm = new CustomerMetadata()
        .setBusinessName(companyEdit.getText().toString().trim())
        .setNote(noteEdit.getText().toString().trim());
    if (birthdayDate != null) {
      cm.setDobDay(birthdayDate.get(Calendar.DAY_OF_MONTH))
          .setDobMonth(birthdayDate.get(Calendar.MONTH) + 1);
    }
    return cm;
  }

  private List<PhoneNumberEditView> getPhoneNumberEditViews() {
    List<PhoneNumberEditView> pnvList = new ArrayList<>();
    // Add the phone numbers
    for (int i = 0; i < phoneList.getChildCount(); i++) {
      View child = phoneList.getChildAt(i);
      if (child instanceof PhoneNumberEditView) {
        pnvList.add((PhoneNumberEditView) child);
      }
    }
    return pnvList;
  }

  /**
   * Rows whose number text is null or empty are skipped, so blank rows are neither sent nor
   * counted as data; getEmailAddresses filters emails the same way.
   */
  protected List<PhoneNumber> getPhoneNumbers() {
    List<PhoneNumber> list = new ArrayList<>();
    List<PhoneNumberEditView> pnvList = getPhoneNumberEditViews();
    for (PhoneNumberEditView pnv : pnvList) {
      PhoneNumber pn = pnv.getPhoneNumber();
      if (isPhoneNumberNonEmpty(pn)) {
        list.add(pn);
      }
    }
    return list;
  }

  protected boolean isPhoneNumberNonEmpty(PhoneNumber pn) {
    return !Strings.isNullOrEmpty(pn.getPhoneNumber());
  }

  private List<EmailEditView> getEmailEditViews() {
    List<EmailEditView> eevList = new ArrayList<>();
    // Add the email addresses
    for (int i = 0; i < emailList.getChildCount(); i++) {
      View child = emailList.getChildAt(i);
      if (child instanceof EmailEditView) {
        eevList.add((EmailEditView) child);
      }
    }
    return eevList;
  }

  protected List<EmailAddress> getEmailAddresses() {
    List<EmailAddress> list = new ArrayList<>();
    List<EmailEditView> eevList = getEmailEditViews();
    for (EmailEditView eev : eevList) {
      EmailAddress e = eev.getEmail();
      if (isEmailNonEmpty(e)) {
        list.add(e);
      }
    }
    return list;
  }

  protected boolean isEmailNonEmpty(EmailAddress e) {
    return !Strings.isNullOrEmpty(e.getEmailAddress());
  }

  private List<AddressEditView> getAddressEditViews() {
    List<AddressEditView> eavList = new ArrayList<>();
    // Add the addresses
    for (int i = 0; i < addressList.getChildCount(); i++) {
      View child = addressList.getChildAt(i);
      if (child instanceof AddressEditView) {
        eavList.add((AddressEditView) child);
      }
    }
    return eavList;
  }

  /**
   * getAddress is called only for forms that report content, so blank address forms are left out.
   */
  protected List<Address> getAddresses() {
    List<Address> list = new ArrayList<>();
    List<AddressEditView> eavList = getAddressEditViews();
    for (AddressEditView eav : eavList) {
      if (eav.isFormNonEmpty()) {
        Address a = eav.getAddress();
        list.add(a);
      }
    }
    return list;
  }

  @Override
  public void notifyOnDataChanged() {
    setEditableViewsRemovableAndAddable();
  }
}

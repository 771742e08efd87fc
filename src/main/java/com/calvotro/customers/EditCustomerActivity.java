/*
 * Lets staff edit or delete an existing customer passed in the launching intent, reusing the
 * add-customer form from its base class. onCreate reads the customer and metadata extras, startup
 * checks the customer has an id and fills the form through updateUI, and the delete button opens a
 * confirmation dialog that deletes on a background task. saveToServer runs on a background task:
 * it posts metadata, then compares each phone, email and address list against the original
 * customer to delete, add or update entries, then sets the name and reloads the customer. Results
 * go back to the caller through setResult before finish.
 */
package com.calvotro.customers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.http.HttpRequestTask;
import com.calvotro.common.util.Utils;
import com.calvotro.common2.ConnectorSafeAsyncTask;
import com.calvotro.customers.view.EmailEditView;
import com.calvotro.customers.view.PhoneNumberEditView;
import com.calvotro.sdk.internal.util.Strings;
import com.calvotro.sdk.v1.BindingException;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v1.ServiceException;
import com.calvotro.sdk.v1.customer.Address;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.CustomerConnector;
import com.calvotro.sdk.v1.customer.EmailAddress;
import com.calvotro.sdk.v1.customer.PhoneNumber;
import com.calvotro.sdk.v3.customers.CustomerMetadata;

import java.util.List;

public class EditCustomerActivity extends AddCustomerActivity {

  public static final int EDIT_CUSTOMER_REQUEST_CODE = 2;
  /**
   * Held so the Cancel listener can dismiss it; replaced each time the delete button is tapped.
   */
  private Dialog confirmDeleteDialog;
  private Customer customer;
  /**
   * Metadata from the intent, used only to fill the form; saveToServer builds and returns its own
   * copy.
   */
  private CustomerMetadata metadata;
  /**
   * Set in startup only once the customer has a non-null id; each per-item server method below
   * does nothing while it is empty.
   */
  private String customerId;


  @Override public void onCreate(Bundle savedInstanceState) {
    // Extras are read before super.onCreate so customer and metadata are already set if the base
    // class runs startup or updateUI while it is created.
    customer = getIntent().getParcelableExtra("com.calvotro.intent.extra.CUSTOMER");
    metadata = getIntent().getParcelableExtra("com.calvotro.intent.extra.CUSTOMER_METADATA");
    super.onCreate(savedInstanceState);
    // startup finishes the screen when there is no customer to edit.
    if (isFinishing()) {
      // Returning here avoids dereferencing a null customer in the lines below.
      return;
    }
    // The marketing flag picks both texts and the glyph, so all three stay consistent with each
    // other.
    followingTitle.setText(customer.getMarketingAllowed() ? getString(R.string.following_you_title): getString(R.string.not_following_title));
    followingSubtitle.setText(customer.getMarketingAllowed() ? getString(R.string.following_subtitle) : getString(R.string.not_following_subtitle));
    followingGlyph.setImageResource(customer.getMarketingAllowed() ? R.drawable.following_on : R.drawable.following_off);
    // The delete button and the following section are shown only on this edit screen.
    deleteButton.setVisibility(View.VISIBLE);
    followingLayout.setVisibility(View.VISIBLE);
    setTitle(R.string.edit_customer);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_close_24dp);
  }

  @OnClick(R.id.customerProfileDelete)
  void onDeleteClicked() {
    confirmDeleteDialog = new AlertDialog.Builder(this)
        .setMessage(R.string.customer_delete_confirm)
        .setTitle(R.string.delete_customer)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          // Both buttons are disabled first so a second tap can't start another delete while the
          // task runs.
          @Override public void onClick(DialogInterface dialog, int id) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            final CustomerConnector connector = getConnector("customer");
            setBusy(true);
            new ConnectorSafeAsyncTask<Void, Void, Boolean>(EditCustomerActivity.this) {
              @Override protected Boolean doInBackground(Void... voids) {
                try {
                  // Any failure, including a null customerId, is logged and turned into false
                  // rather than thrown.
                  connector.deleteCustomer(customerId);
                  return true;
                } catch (Exception e) {
                  ALog.e(this, e, "Failed to delete customer with id %s", customerId);
                  return false;
                }
              }

              @Override protected void onSafePostExecute(Boolean result) {
                setBusy(false);
                if (!result) {
                  Toast.makeText(EditCustomerActivity.this,
                      R.string.problem_deleting_customer,
                      Toast.LENGTH_LONG).show();
                } else {
                  // RESULT_FIRST_USER tells the caller the customer was deleted, distinct from
                  // RESULT_OK used after a save.
                  setResult(RESULT_FIRST_USER);
                  finish();
                }
              }
            }.execute();
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int id) {
            confirmDeleteDialog.dismiss();
          }
        })
        .create();
    confirmDeleteDialog.show();
  }

  @Override protected void startup() {
    // Both a missing extra and a customer without an id end the screen, since every server call
    // needs the id.
    if (customer == null || customer.getId() == null) {
      Toast.makeText(this, R.string.customer_does_not_exist, Toast.LENGTH_LONG).show();
      finish();
    } else {
      customerId = customer.getId();
      updateUI();
    }
  }

  @Override public void saveToServer() {
    // Same guard as startup; without an id there is nothing to update.
    if (customer == null || customer.getId() == null) {
      return;
    }
    final CustomerConnector connector =
        getConnector("customer");
    // Create payload for posting metadata.
    final CustomerMetadata metadata = buildCustomerMetadata();
    // The busy state is cleared in onSafePostExecute on both success and failure.
    setBusy(true);
    new ConnectorSafeAsyncTask<Void, Void, Customer>(this) {
      @Override protected Customer doInBackground(final Void... params) {
        // This local shadows the field; it stays null unless every step below succeeds.
        Customer customer = null;
        try {
          // Metadata is posted first; if it throws, no phone, email, address or name change is
          // sent.
          HttpRequestTask.newPostRequest(
              EditCustomerActivity.this,
              "/v3/merchants/current/customers/" + customerId + "/metadata",
              metadata,
              getEmployee().getId(),
              null).execute();

          // Save and delete phone numbers.
          deleteRemovedPhoneNumbers();
          // Deletions run before updates so entries the user removed are gone before kept and new
          // ones are written.
          updatePhoneNumbers();

          // Save and delete emails.
          deleteRemovedEmails();
          updateEmails();

          // Save and delete addresses.
          deleteRemovedAddresses();
          updateAddresses();

          // Save name.
          updateCustomerNameAndMarketing();
          // The customer is reloaded so the caller receives the server's state after all edits
          // rather than the form's values.
          customer = connector.getCustomer(customerId);
        } catch (Exception e) {
          // A null customer is reported as a save error below.
        }
        return customer;
      }

      @Override protected void onSafePostExecute(Customer customer) {
        setBusy(false);
        // Steps that finished before a failure are not rolled back, so the server can hold a
        // partial save when this dialog shows.
        if (customer == null) {
          Utils.showErrorDialog(EditCustomerActivity.this, R.string.customer_error, R.string.problem_saving);
        } else {
          Intent intent = new Intent();
          intent.putExtra("com.calvotro.intent.extra.CUSTOMER", customer);
          // The freshly built metadata is returned, not the field read from the intent.
          intent.putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", metadata);
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
      }
    }.execute();
  }

  /**
   * Deletes each original phone number whose id no longer appears among the form's entries; form
   * entries without an id are new and never match. Example: original ids A and B, form holds A and
   * one new number; B is deleted, A is kept, and the new number is left for updatePhoneNumbers.
   * Matching is a nested scan, so cost grows with the product of both list sizes.
   */
  @WorkerThread private void deleteRemovedPhoneNumbers()
      throws ServiceException, RemoteException, BindingException, ClientException {
    final List<PhoneNumber> oldPhoneNumbers = customer.getPhoneNumbers();
    final List<PhoneNumber> editedPhoneNumbers = getPhoneNumbers();
    for (PhoneNumber old : oldPhoneNumbers) {
      boolean removed = true;
      for (PhoneNumber edited : editedPhoneNumbers) {
        if (edited.getId() != null && edited.getId().equals(old.getId())) {
          removed = false;
          break;
        }
      }
      if (removed) {
        deletePhoneNumber(old);
      }
    }
  }

  /**
   * Sends every form entry, unchanged ones included, through updatePhoneNumber, which picks
   * delete, add or set.
   */
  private void updatePhoneNumbers()
      throws ServiceException, RemoteException, BindingException, ClientException {
    for (PhoneNumber edited : getPhoneNumbers()) {
      updatePhoneNumber(edited);
    }
  }

  /**
   * Same id comparison as deleteRemovedPhoneNumbers, applied to email addresses.
   */
  @WorkerThread private void deleteRemovedEmails()
      throws ServiceException, RemoteException, BindingException, ClientException {
    final List<EmailAddress> oldEmails = customer.getEmailAddresses();
    final List<EmailAddress> editedEmails = getEmailAddresses();
    for (EmailAddress old : oldEmails) {
      boolean removed = true;
      for (EmailAddress edited : editedEmails) {
        if (edited.getId() != null && edited.getId().equals(old.getId())) {
          removed = false;
          break;
        }
      }
      if (removed) {
        deleteEmailAddress(old);
      }
    }
  }

  /**
   * Each form email goes to updateEmailAddress, which deletes blanks and adds or sets the rest.
   */
  private void updateEmails()
      throws ServiceException, RemoteException, BindingException, ClientException {
    for (EmailAddress edited : getEmailAddresses()) {
      updateEmailAddress(edited);
    }
  }

  /**
   * Same id comparison as for phone numbers, applied to addresses.
   */
  @WorkerThread private void deleteRemovedAddresses()
      throws ServiceException, RemoteException, BindingException, ClientException {
    final List<Address> oldAddresses = customer.getAddresses();
    final List<Address> editedAddresses = getAddresses();
    for (Address old : oldAddresses) {
      boolean removed = true;
      for (Address edited : editedAddresses) {
        if (edited.getId() != null && edited.getId().equals(old.getId())) {
          removed = false;
          break;
        }
      }
      if (removed) {
        deleteAddress(old);
      }
    }
  }

  /**
   * Each form address goes to updateAddress; an entry with all fields blank is deleted instead of
   * saved.
   */
  private void updateAddresses()
      throws ServiceException, RemoteException, BindingException, ClientException {
    for (Address edited : getAddresses()) {
      updateAddress(edited);
    }
  }

  private void updateMetadataUI() {
    // Without metadata the company, note and birthday fields keep their current contents.
    if(metadata != null) {
      companyEdit.setText(metadata.getBusinessName());
      noteEdit.setText(metadata.getNote());
      // A birthday is set only when both month and day are present. The stored month is 1-based
      // and setBirthday takes it 0-based, so month 3 with day 14 becomes setBirthday(2, 14).
      if (metadata.getDobMonth() != null ) {
        if( metadata.getDobDay() != null) {
          setBirthday(metadata.getDobMonth() - 1 /* January == 0 based */, metadata.getDobDay());
        }
      }
    }
  }

  public void updateUI() {
    // Update the edit text fields, and the rest of the UI, with the data in the customer passed
    // in the intent.
    firstNameEdit.setText(customer.getFirstName());
    lastNameEdit.setText(customer.getLastName());
    // The child-count check stops a placeholder row being added when rows already exist in the
    // list.
    if (customer.getPhoneNumbers().size() == 0 && phoneList.getChildCount() == 0) {
      // If there are no phone numbers present, and there are no empty records in the UI, then we add one empty
      // record.  We'll set removable to false so you can't delete the only entry.
      PhoneNumberEditView editPhoneView = addPhoneView(null);
      editPhoneView.setRemovable(false);
    } else {
      for (PhoneNumber number : customer.getPhoneNumbers()) {
        PhoneNumberEditView editPhoneView = addPhoneView(number);
        editPhoneView.setRemovable(true);
      }
    }
    // Unlike phones and emails, address rows get no setRemovable call here; their removability
    // comes only from the call at the end.
    if (customer.getAddresses().size() == 0 && addressList.getChildCount() == 0) {
      addAddressView(null);
    } else {
      for (Address address : customer.getAddresses()) {
        addAddressView(address);
      }
    }
    if (customer.getEmailAddresses().size() == 0 && emailList.getChildCount() == 0) {
      // If there are no email addresses present, and there are no empty records in the UI, then we add one empty
      // record.  We'll set removable to false so you can't delete the only entry.
      EmailEditView editEmailView = addEmailView(null);
      editEmailView.setRemovable(false);
    } else {
      for (EmailAddress address : customer.getEmailAddresses()) {
        EmailEditView editEmailView = addEmailView(address);
        editEmailView.setRemovable(true);
      }
    }
    // Update related metadata (company, birthdate, etc)
    updateMetadataUI();
    // Restore removability affordances and rules.
    setEditableViewsRemovableAndAddable();
  }

  /**
   * Sends only the first and last name from the form; the marketing flag isn't written here. Empty
   * text fields are sent as empty strings.
   */
  public void updateCustomerNameAndMarketing()
      throws ServiceException, RemoteException, BindingException, ClientException {

    if (!TextUtils.isEmpty(customerId) && customer != null) {
      CustomerConnector customerConnector =
          getConnector("customer");
      String newFirstName = firstNameEdit.getText().toString();
      String newLastName = lastNameEdit.getText().toString();
      customerConnector.setName(customer.getId(), newFirstName, newLastName);
    }
  }

  /**
   * Chooses one call per entry: blank entries are deleted, entries without an id are added, and
   * entries with an id are overwritten whether or not they changed.
   */
  private void updatePhoneNumber(PhoneNumber phoneNumber) throws ServiceException,
      RemoteException, BindingException, ClientException {
    if (!TextUtils.isEmpty(customerId)) {
      if (!isPhoneNumberNonEmpty(phoneNumber)) {
        deletePhoneNumber(phoneNumber);
      } else {
        CustomerConnector customerConnector =
            getConnector("customer");
        if ( phoneNumber.getId() == null) {
          customerConnector.addPhoneNumber(customer.getId(), phoneNumber.getPhoneNumber());
        } else {
          customerConnector
              .setPhoneNumber(customer.getId(), phoneNumber.getId(), phoneNumber.getPhoneNumber());
        }
      }
    }
  }


  /**
   * Called both for entries the user removed and for entries left blank in the form.
   */
  @WorkerThread private void deletePhoneNumber(PhoneNumber phoneNumber)
      throws ServiceException, RemoteException, BindingException, ClientException {
    if (!TextUtils.isEmpty(customerId)) {
      CustomerConnector customerConnector =
          getConnector("customer");
      customerConnector.deletePhoneNumber(customer.getId(), phoneNumber.getId());
    }
  }


  /**
   * Same three-way choice as updatePhoneNumber, with the set and add branches checked in the
   * opposite order.
   */
  private void updateEmailAddress(EmailAddress emailAddress) throws ServiceException,
      RemoteException, BindingException, ClientException {
    if (!TextUtils.isEmpty(customerId)) {
      if (!isEmailNonEmpty(emailAddress)) {
        deleteEmailAddress(emailAddress);
      } else {
        CustomerConnector customerConnector =
            getConnector("customer");
        if ( emailAddress.getId() != null ) {
          customerConnector
              .setEmailAddress(customer.getId(), emailAddress.getId(), emailAddress.getEmailAddress());
        } else {
          customerConnector.addEmailAddress(customer.getId(), emailAddress.getEmailAddress());
        }
      }
    }
  }

  /**
   * Deletes by the entry's id under the customer's id; nothing is sent while customerId is empty.
   */
  private void deleteEmailAddress(EmailAddress emailAddress) throws ServiceException,
      RemoteException, BindingException, ClientException {
    if (!TextUtils.isEmpty(customerId)) {
      CustomerConnector customerConnector =
          getConnector("customer");
      customerConnector.deleteEmailAddress(customer.getId(), emailAddress.getId());
    }
  }

  /**
   * Blank addresses are deleted; otherwise an id selects setAddress and no id selects addAddress,
   * sending all six fields either way.
   */
  private void updateAddress(Address address) throws ServiceException, RemoteException,
      BindingException, ClientException {
    if (!TextUtils.isEmpty(customerId)) {
      if (isAddressEmpty(address)) {
        deleteAddress(address);
      } else {
        CustomerConnector customerConnector =
            getConnector("customer");
        if ( address.getId() != null ) {
          customerConnector.setAddress(
              customer.getId(),
              address.getId(),
              address.getAddress1(),
              address.getAddress2(),
              address.getAddress3(),
              address.getCity(),
              address.getState(),
              address.getZip());
        } else {
          customerConnector.addAddress(customer.getId(),
              address.getAddress1(),
              address.getAddress2(),
              address.getAddress3(),
              address.getCity(),
              address.getState(),
              address.getZip());
        }
      }
    }
  }

  private boolean isAddressEmpty(Address address) {
    // True only when all six fields are null or empty; an address holding just a zip such as 12345
    // counts as filled and is saved.
    return Strings.isNullOrEmpty(address.getAddress1())
        && Strings.isNullOrEmpty(address.getAddress2())
        && Strings.isNullOrEmpty(address.getAddress3())
        && Strings.isNullOrEmpty(address.getCity())
        && Strings.isNullOrEmpty(address.getState())
        && Strings.isNullOrEmpty(address.getZip());
  }

  /**
   * Reached from deleteRemovedAddresses for removed rows and from updateAddress for blank ones.
   */
  private void deleteAddress(Address address) throws ServiceException, RemoteException,
      BindingException, ClientException {
    if (!TextUtils.isEmpty(customerId)) {
      CustomerConnector customerConnector =
          getConnector("customer");
      customerConnector.deleteAddress(customer.getId(), address.getId());
    }
  }
}

// Stand-in for the platform SDK (com.calvotro.sdk): the customer service's connector; its service is
// com.calvotro.stubs.device.CustomerService, reached in-process through DeviceServices.
package com.calvotro.sdk.v1.customer;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvotro.sdk.v1.BindingException;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.ServiceException;
import com.calvotro.stubs.device.CustomerService;

import java.util.List;

public class CustomerConnector extends ServiceConnector<CustomerService> {
  private static final String PHONES = "phone_numbers";
  private static final String EMAILS = "email_addresses";
  private static final String ADDRESSES = "addresses";

  public CustomerConnector(Context context, Account account, OnServiceConnectedListener client) {
    super(context, account, client);
  }

  @Override
  protected String getServiceIntentAction() {
    return CustomerService.ACTION;
  }

  @Override
  protected String getServiceIntentPackage() {
    return "com.calvotro.engine";
  }

  @Override
  protected CustomerService getServiceInterface(IBinder binder) {
    return (CustomerService) binder.queryLocalInterface(CustomerService.DESCRIPTOR);
  }

  private <T> T call(ServiceCallable<CustomerService, T> callable) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(callable);
  }

  private void run(ServiceRunnable<CustomerService> runnable) throws RemoteException, ClientException, ServiceException, BindingException {
    execute(runnable);
  }

  public List<Customer> getCustomers() throws RemoteException, ClientException, ServiceException, BindingException {
    return getCustomers(null);
  }

  public List<Customer> getCustomers(String query) throws RemoteException, ClientException, ServiceException, BindingException {
    return call((service, status) -> service.getCustomers(query, status));
  }

  /** Null if there is no customer with that id. */
  public Customer getCustomer(String customerId) throws RemoteException, ClientException, ServiceException, BindingException {
    return call((service, status) -> service.getCustomer(customerId, status));
  }

  public Customer createCustomer(String firstName, String lastName, boolean marketingAllowed) throws RemoteException, ClientException, ServiceException, BindingException {
    return call((service, status) -> service.createCustomer(firstName, lastName, marketingAllowed, status));
  }

  public void setName(String customerId, String firstName, String lastName) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.update(customerId, null, null, status, "firstName", firstName, "lastName", lastName));
  }

  public void deleteCustomer(String customerId) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.delete(customerId, null, null, status));
  }

  public void addPhoneNumber(String customerId, String phoneNumber) throws RemoteException, ClientException, ServiceException, BindingException {
    setPhoneNumber(customerId, null, phoneNumber);
  }

  public void setPhoneNumber(String customerId, String phoneNumberId, String phoneNumber) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.update(customerId, PHONES, phoneNumberId, status, "phoneNumber", phoneNumber));
  }

  public void deletePhoneNumber(String customerId, String phoneNumberId) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.delete(customerId, PHONES, phoneNumberId, status));
  }

  public void addEmailAddress(String customerId, String emailAddress) throws RemoteException, ClientException, ServiceException, BindingException {
    setEmailAddress(customerId, null, emailAddress);
  }

  public void setEmailAddress(String customerId, String emailAddressId, String emailAddress) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.update(customerId, EMAILS, emailAddressId, status, "emailAddress", emailAddress));
  }

  public void deleteEmailAddress(String customerId, String emailAddressId) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.delete(customerId, EMAILS, emailAddressId, status));
  }

  public void addAddress(String customerId, String address1, String address2, String address3, String city, String state, String zip) throws RemoteException, ClientException, ServiceException, BindingException {
    setAddress(customerId, null, address1, address2, address3, city, state, zip);
  }

  public void setAddress(String customerId, String addressId, String address1, String address2, String address3, String city, String state, String zip) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.update(customerId, ADDRESSES, addressId, status,
        "address1", address1, "address2", address2, "address3", address3, "city", city, "state", state, "zip", zip));
  }

  public void deleteAddress(String customerId, String addressId) throws RemoteException, ClientException, ServiceException, BindingException {
    run((service, status) -> service.delete(customerId, ADDRESSES, addressId, status));
  }
}

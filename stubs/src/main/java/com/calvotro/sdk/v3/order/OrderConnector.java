// Stand-in for the platform SDK (com.calvotro.sdk): the order service's connector; its service is
// com.calvotro.stubs.device.OrderService, reached in-process through DeviceServices.
package com.calvotro.sdk.v3.order;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvotro.sdk.v1.BindingException;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.ServiceException;
import com.calvotro.stubs.device.OrderService;

public class OrderConnector extends ServiceConnector<OrderService> {
  public OrderConnector(Context context, Account account, OnServiceConnectedListener client) {
    super(context, account, client);
  }

  @Override
  protected String getServiceIntentAction() {
    return OrderService.ACTION;
  }

  @Override
  protected String getServiceIntentPackage() {
    return "com.calvotro.engine";
  }

  @Override
  protected OrderService getServiceInterface(IBinder binder) {
    return (OrderService) binder.queryLocalInterface(OrderService.DESCRIPTOR);
  }

  /** Null if there is no order with that id. */
  public Order getOrder(String orderId) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute((ServiceCallable<OrderService, Order>) (service, status) -> service.getOrder(orderId, status));
  }
}

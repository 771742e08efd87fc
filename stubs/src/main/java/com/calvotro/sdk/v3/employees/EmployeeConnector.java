// Stand-in for the platform SDK (com.calvotro.sdk): the employee service's connector; its service is
// com.calvotro.stubs.device.EmployeeService, reached in-process through DeviceServices.
package com.calvotro.sdk.v3.employees;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvotro.sdk.v1.BindingException;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.ServiceException;
import com.calvotro.stubs.device.EmployeeService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EmployeeConnector extends ServiceConnector<EmployeeService> {
  public interface OnActiveEmployeeChangedListener {
    void onActiveEmployeeChanged(Employee employee);
  }

  /** A callback that ignores the outcome. */
  public static class EmployeeCallback<T> implements Callback<T> {
    @Override
    public void onServiceSuccess(T result, ResultStatus status) {
    }

    @Override
    public void onServiceFailure(ResultStatus status) {
    }

    @Override
    public void onServiceConnectionFailure() {
    }
  }

  private final List<OnActiveEmployeeChangedListener> listeners = new CopyOnWriteArrayList<>();
  // Hears the service on any thread and tells the listeners on the main thread.
  private final Consumer<Employee> hook = employee -> mHandler.post(() -> {
    for (OnActiveEmployeeChangedListener listener : listeners) listener.onActiveEmployeeChanged(employee);
  });

  public EmployeeConnector(Context context, Account account, OnServiceConnectedListener client) {
    super(context, account, client);
  }

  @Override
  protected String getServiceIntentAction() {
    return EmployeeService.ACTION;
  }

  @Override
  protected String getServiceIntentPackage() {
    return "com.calvotro.engine";
  }

  @Override
  protected EmployeeService getServiceInterface(IBinder binder) {
    return (EmployeeService) binder.queryLocalInterface(EmployeeService.DESCRIPTOR);
  }

  @Override
  public synchronized void disconnect() {
    EmployeeService service = mService;
    if (service != null) service.removeListener(hook);
    super.disconnect();
  }

  /** The active employee, or null when nobody is signed in. */
  public Employee getEmployee() throws RemoteException, ClientException, ServiceException, BindingException {
    return execute((ServiceCallable<EmployeeService, Employee>) (service, status) -> service.getActiveEmployee(status));
  }

  public void logout(Callback<Void> callback) {
    execute((ServiceRunnable<EmployeeService>) (service, status) -> service.logout(status), callback);
  }

  public void addOnActiveEmployeeChangedListener(OnActiveEmployeeChangedListener listener) {
    listeners.add(listener);
    EmployeeService service = mService;
    if (service == null && connect()) service = mService;
    if (service != null) service.addListener(hook);
  }

  public void removeOnActiveEmployeeChangedListener(OnActiveEmployeeChangedListener listener) {
    listeners.remove(listener);
  }
}

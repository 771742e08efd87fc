/*
 * Gives callers typed access to a remote shift service through the inherited service connector, so
 * they can list, fetch, create and update shifts. Most operations come in two forms: one hands an
 * anonymous callable plus a callback to the inherited execute, and the other passes only the
 * callable and returns what execute yields, propagating its declared exceptions. Each callable
 * forwards the method's arguments, plus the status object it receives, unchanged to the matching
 * IShiftService call. The three overrides near the top supply the intent action, the package and
 * the binder-to-interface conversion that the base connector relies on.
 */
package com.calvotro.common2.shift;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvotro.common.analytics.ALog;
import com.calvotro.sdk.v1.BindingException;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.ServiceException;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.IShiftService;
import com.calvotro.sdk.v3.employees.Shift;

import java.util.List;

public class ShiftConnector extends ServiceConnector<IShiftService> {
  private static final String TAG = ShiftConnector.class.getSimpleName();

  /**
   * The account and listener go to the base connector unchanged; no state of its own is kept here.
   */
  public ShiftConnector(Context context, Account account, OnServiceConnectedListener client) {
    super(context, account, client);
  }

  @Override
  protected String getServiceIntentAction() {
    return "com.calvotro.common.intent.action.SHIFT_SERVICE";
  }

  @Override
  protected String getServiceIntentPackage() {
    return "com.calvotro.shifts";
  }

  @Override
  protected IShiftService getServiceInterface(IBinder iBinder) {
    // Standard AIDL conversion: yields the local implementation when the binder is in-process,
    // otherwise a proxy that marshals calls across the binder.
    return IShiftService.Stub.asInterface(iBinder);
  }

  /**
   * Default callback whose three handlers only log the outcome; callers subclass it and override
   * the handlers they care about.
   */
  public static class ShiftCallback<T> implements Callback<T> {
    @Override
    public void onServiceSuccess(T result, ResultStatus status) {
      // The result itself is not logged, only the status.
      ALog.i(this, "on service success: %s", status);
    }

    @Override
    public void onServiceFailure(ResultStatus status) {
      ALog.w(this, "on service failure: %s", status);
    }

    @Override
    public void onServiceConnectionFailure() {
      ALog.w(this, "on service connect failure");
    }

  }
  private static abstract class ShiftRunnable implements com.calvotro.sdk.v1.ServiceConnector.ServiceRunnable<IShiftService> {}
  private static abstract class ShiftCallable<T> implements ServiceCallable<IShiftService, T> {}

  /**
   * Asynchronous form: the shift list arrives through the callback's handlers instead of a return
   * value; limit, startTime and endTime pass through to the service as given.
   */
  public void getShifts(final int limit, final long startTime, final long endTime, ShiftCallback<List<Shift>> callback) {
    execute(new ShiftCallable<List<Shift>>() {
      @Override
      public List<Shift> call(IShiftService service, ResultStatus status) throws RemoteException {
        // The status object supplied by execute travels with the remote call, so the service side
        // can report its outcome through it.
        return service.getShifts(limit, startTime, endTime, status);
      }
    }, callback);
  }

  /**
   * Blocking form of the same query; connection, client, service and remote failures surface as
   * the declared checked exceptions.
   */
  public List<Shift> getShifts(final int limit, final long startTime, final long endTime) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new ShiftCallable<List<Shift>>() {
      @Override
      public List<Shift> call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getShifts(limit, startTime, endTime, status);
      }
    });
  }

  /**
   * Same as getShifts but scoped to one employee id, with the same pass-through of limit and time
   * bounds.
   */
  public void getEmployeeShifts(final String employeeId, final int limit, final long startTime, final long endTime, ShiftCallback<List<Shift>> callback) {
    execute(new ShiftCallable<List<Shift>>() {
      @Override
      public List<Shift> call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getEmployeeShifts(employeeId, limit, startTime, endTime, status);
      }
    }, callback);
  }

  public List<Shift> getEmployeeShifts(final String employeeId, final int limit, final long startTime, final long endTime) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new ShiftCallable<List<Shift>>() {
      @Override
      public List<Shift> call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getEmployeeShifts(employeeId, limit, startTime, endTime, status);
      }
    });
  }

  /**
   * Fetches one shift by employee id and shift id and delivers it through the callback.
   */
  public void getShift(final String employeeId, final String shiftId, ShiftCallback<Shift> callback) {
    execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getShift(employeeId, shiftId, status);
      }
    }, callback);
  }

  public Shift getShift(final String employeeId, final String shiftId) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getShift(employeeId, shiftId, status);
      }
    });
  }

  /**
   * Blocking lookup of the employee's current shift; it returns whatever the service returns for
   * that id.
   */
  public Shift getCurrentShift(final String employeeId) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getCurrentShift(employeeId, status);
      }
    });
  }

  public void getCurrentShift(final String employeeId, ShiftCallback<Shift> callback) {
    execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.getCurrentShift(employeeId, status);
      }
    }, callback);
  }

  /**
   * Asks the service to create a shift for the given employee; the resulting Shift reaches the
   * callback.
   */
  public void createShift(final Employee employee, ShiftCallback<Shift> callback) {
    execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.createShift(employee, status);
      }
    }, callback);
  }

  public Shift createShift(final Employee employee) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.createShift(employee, status);
      }
    });
  }

  /**
   * Shorthand that always sends offline as false.
   */
  public void updateShift(final Shift shift, ShiftCallback<Shift> callback) {
    updateShift(shift, false, callback);
  }

  /**
   * The offline flag passes to the service unchanged; its meaning is decided by the service.
   */
  public void updateShift(final Shift shift, final boolean offline, ShiftCallback<Shift> callback) {
    execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.updateShift(shift, offline, status);
      }
    }, callback);
  }

  public Shift updateShift(final Shift shift, final boolean offline) throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new ShiftCallable<Shift>() {
      @Override
      public Shift call(IShiftService service, ResultStatus status) throws RemoteException {
        return service.updateShift(shift, offline, status);
      }
    });
  }

}

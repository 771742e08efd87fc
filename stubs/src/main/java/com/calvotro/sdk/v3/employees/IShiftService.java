// Stand-in for the platform SDK (com.calvotro.sdk): the shift service's interface; its device side
// is com.calvotro.stubs.device.ShiftService, reached in-process through DeviceServices.
package com.calvotro.sdk.v3.employees;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.calvotro.sdk.v1.ResultStatus;

import java.util.List;

public interface IShiftService extends IInterface {
  List<Shift> getShifts(int limit, long startTime, long endTime, ResultStatus status) throws RemoteException;

  List<Shift> getEmployeeShifts(String employeeId, int limit, long startTime, long endTime, ResultStatus status) throws RemoteException;

  Shift getShift(String employeeId, String shiftId, ResultStatus status) throws RemoteException;

  Shift getCurrentShift(String employeeId, ResultStatus status) throws RemoteException;

  Shift createShift(Employee employee, ResultStatus status) throws RemoteException;

  Shift updateShift(Shift shift, boolean offline, ResultStatus status) throws RemoteException;

  abstract class Stub extends Binder implements IShiftService {
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.employees.IShiftService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** The service object behind an in-process binder, or null. */
    public static IShiftService asInterface(IBinder binder) {
      // A remote binder gives null from queryLocalInterface, so this returns null, unlike an
      // AIDL-generated Stub, which wraps such a binder in a proxy.
      IInterface service = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
      return service instanceof IShiftService ? (IShiftService) service : null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}

// Stand-in for the point-of-sale device's shift service (IShiftService): reads and changes the
// platform server's shifts.
package com.calvotro.stubs.device;

import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.IShiftService;
import com.calvotro.sdk.v3.employees.Shift;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;

import java.util.List;

public class ShiftService extends IShiftService.Stub {
  public static final String ACTION = "com.calvotro.common.intent.action.SHIFT_SERVICE";
  private static final String SHIFTS = PlatformService.MERCHANT + "/shifts";

  /** Shifts begun between the times, newest first; a limit of 0 or less means all. */
  @Override
  public List<Shift> getShifts(int limit, long startTime, long endTime, ResultStatus status) {
    return list("", limit, startTime, endTime, status);
  }

  @Override
  public List<Shift> getEmployeeShifts(String employeeId, int limit, long startTime, long endTime, ResultStatus status) {
    return list("employeeId=" + PlatformService.enc(employeeId) + "&", limit, startTime, endTime, status);
  }

  private List<Shift> list(String filter, int limit, long startTime, long endTime, ResultStatus status) {
    String query = "?" + filter + "start=" + startTime + "&end=" + endTime + (limit > 0 ? "&limit=" + limit : "");
    return PlatformService.call(status, () -> JsonRecord.listOf(Shift::new, PlatformClient.get(SHIFTS + query)));
  }

  /** Null if the employee has no shift with that id. */
  @Override
  public Shift getShift(String employeeId, String shiftId, ResultStatus status) {
    return PlatformService.find(status, () -> {
      JSONObject shift = PlatformClient.get(SHIFTS + "/" + PlatformService.enc(shiftId));
      JSONObject employee = shift.optJSONObject("employee");
      return employee != null && employee.optString("id").equals(employeeId) ? JsonRecord.of(Shift::new, shift) : null;
    });
  }

  /** The employee's open shift (no outTime), or null. */
  @Override
  public Shift getCurrentShift(String employeeId, ResultStatus status) {
    List<Shift> open = PlatformService.call(status, () -> JsonRecord.listOf(Shift::new,
        PlatformClient.get(SHIFTS + "?open=true&limit=1&employeeId=" + PlatformService.enc(employeeId))));
    return open == null || open.isEmpty() ? null : open.get(0);
  }

  /** Begins a shift for the employee now. */
  @Override
  public Shift createShift(Employee employee, ResultStatus status) {
    return PlatformService.call(status, () -> JsonRecord.of(Shift::new, PlatformClient.post(SHIFTS,
        new JSONObject().put("employee", new JSONObject().put("id", employee.getId())))));
  }

  /** Stores the shift's fields (e.g. its outTime); offline changes go to the server all the same. */
  @Override
  public Shift updateShift(Shift shift, boolean offline, ResultStatus status) {
    JSONObject json = JsonRecord.jsonOf(shift);
    return PlatformService.call(status, () -> JsonRecord.of(Shift::new,
        PlatformClient.post(SHIFTS + "/" + PlatformService.enc(json.getString("id")), json)));
  }
}

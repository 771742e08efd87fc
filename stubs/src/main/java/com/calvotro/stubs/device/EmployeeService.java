// Stand-in for the point-of-sale device's employee service (behind the SDK's EmployeeConnector):
// keeps the device's active employee, read from the platform server's employees, and tells
// listeners when it changes.
package com.calvotro.stubs.device;

import android.content.Context;

import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class EmployeeService extends PlatformService {
  public static final String ACTION = "com.calvotro.sdk.employee.intent.action.EMPLOYEE_SERVICE";
  public static final String DESCRIPTOR = "com.calvotro.stubs.device.EmployeeService";
  private static final String EMPLOYEES = MERCHANT + "/employees";
  private static final Set<Consumer<Employee>> LISTENERS = new CopyOnWriteArraySet<>();

  // Device state, kept across binds. A new platform server address starts a new session, in which
  // the merchant's first employee is signed in until someone logs out.
  private static String sessionUrl;
  private static String activeId;
  private static boolean signedOut;

  public EmployeeService(Context context) {
    super(context, DESCRIPTOR);
  }

  private static synchronized void session() {
    String url = System.getProperty(PlatformClient.URL_PROPERTY);
    if (!Objects.equals(url, sessionUrl)) {
      sessionUrl = url;
      activeId = null;
      signedOut = false;
    }
  }

  /** The active employee; null after a logout or when the employee no longer exists. */
  public Employee getActiveEmployee(ResultStatus status) {
    session();
    if (signedOut) return null;
    return find(status, () -> {
      JSONObject employee;
      if (activeId == null) {
        JSONArray all = PlatformClient.get(EMPLOYEES).getJSONArray("elements");
        if (all.length() == 0) return null;
        employee = all.getJSONObject(0);
        activeId = employee.getString("id");
      } else {
        employee = PlatformClient.get(EMPLOYEES + "/" + enc(activeId));
      }
      return JsonRecord.of(Employee::new, employee);
    });
  }

  public void logout(ResultStatus status) {
    session();
    synchronized (EmployeeService.class) {
      signedOut = true;
      activeId = null;
    }
    notifyListeners(null);
  }

  /** Signs in the employee with this PIN (the PIN pad's part); a wrong PIN answers 401. */
  public Employee login(String pin, ResultStatus status) {
    session();
    Employee employee = call(status, () -> {
      JSONArray all = PlatformClient.get(EMPLOYEES).getJSONArray("elements");
      for (int i = 0; i < all.length(); i++) {
        if (Objects.equals(pin, all.getJSONObject(i).optString("pin", null))) {
          return JsonRecord.of(Employee::new, all.getJSONObject(i));
        }
      }
      status.setStatus(401, "Wrong PIN");
      return null;
    });
    if (employee != null) {
      synchronized (EmployeeService.class) {
        signedOut = false;
        activeId = employee.getId();
      }
      notifyListeners(employee);
    }
    return employee;
  }

  public void addListener(Consumer<Employee> listener) {
    LISTENERS.add(listener);
  }

  public void removeListener(Consumer<Employee> listener) {
    LISTENERS.remove(listener);
  }

  private static void notifyListeners(Employee employee) {
    for (Consumer<Employee> listener : LISTENERS) listener.accept(employee);
  }
}

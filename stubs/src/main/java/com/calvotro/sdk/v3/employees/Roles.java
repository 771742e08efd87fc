// Stand-in for the platform SDK (com.calvotro.sdk): the merchant's permission sets by role, read from
// the platform server (permissions [{name, packageName, roles}] and the employees' roles), and the
// device's active employee from its employee service.
package com.calvotro.sdk.v3.employees;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.calvotro.stubs.platform.PlatformClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Objects;

public class Roles {
  private static final String TAG = "Roles";

  private final Context context;
  private final Account account;

  public Roles(Context context, Account account) {
    this.context = context;
    this.account = account;
  }

  public boolean isPermissionExists(String name, String packageName) {
    try {
      return permission(name, packageName) != null;
    } catch (IOException | JSONException e) {
      Log.w(TAG, "no permission data", e);
      return false;
    }
  }

  public boolean isPermissionAllowed(String name, String packageName, String employeeId) {
    return isPermissionAllowed(name, packageName, employeeId, null);
  }

  /**
   * A defined permission allows the roles it lists; an undefined one allows any employee whose role
   * is at least minimumRole (any employee when null). A null employee id stands for the device's
   * active employee; nobody is allowed when no one is signed in.
   */
  public boolean isPermissionAllowed(String name, String packageName, String employeeId, AccountRole minimumRole) {
    EmployeeConnector employees = new EmployeeConnector(context, account, null);
    try {
      if (employeeId == null) {
        Employee active = employees.getEmployee();
        if (active == null) return false;
        employeeId = active.getId();
      }
      AccountRole role = AccountRole.valueOf(PlatformClient.get("/v3/merchants/current/employees/" + URLEncoder.encode(employeeId, "UTF-8")).getString("role"));
      JSONObject permission = permission(name, packageName);
      if (permission == null) return minimumRole == null || role.compareTo(minimumRole) >= 0;
      JSONArray roles = permission.optJSONObject("roles") == null ? null : permission.getJSONObject("roles").optJSONArray("elements");
      for (int i = 0; roles != null && i < roles.length(); i++) {
        if (role.name().equals(roles.getString(i))) return true;
      }
      return false;
    } catch (Exception e) {
      Log.w(TAG, "permission " + name + " not checked", e);
      return false;
    } finally {
      employees.disconnect();
    }
  }

  private static JSONObject permission(String name, String packageName) throws IOException, JSONException {
    JSONArray all = PlatformClient.get("/v3/merchants/current/permissions?name=" + URLEncoder.encode(name, "UTF-8")).getJSONArray("elements");
    for (int i = 0; i < all.length(); i++) {
      if (Objects.equals(packageName, all.getJSONObject(i).optString("packageName", null))) return all.getJSONObject(i);
    }
    return null;
  }
}

/*
 * Gathers permission set names, each with an optional package and minimum role, checks them for
 * one employee through Roles, and caches the latest results so isAllowed can answer later. The
 * access permission is checked on its own by checkAccessPermission and is never cached. Listeners
 * are notified through package-private methods, and notifyChecked passes whatever map
 * checkPermissions stored last.
 */
package com.calvotro.common2;

import android.accounts.Account;
import android.content.Context;

import com.calvotro.sdk.v3.employees.AccountRole;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.Roles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PermissionsChecker {

    /**
     * Stays "_ACCESS" with no package until setCustomAccessPermission replaces both.
     */
    private String accessPermissionName = "_ACCESS";
    private String accessPermissionPackageName = null;

    private final List<PermissionParams> permissionParams = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Empty until checkPermissions runs, so isAllowed returns false for every name before then.
     */
    private HashMap<String, Boolean> permissionsResultMap = new HashMap<>();

    public PermissionsChecker() {}

    /**
     * Each name is checked with a null package and a null minimum role.
     */
    public PermissionsChecker add(String... permissionParamsStrings) {
        for (String permissionName : permissionParamsStrings) {
            this.permissionParams.add(new PermissionParams(permissionName, null, null));
        }
        return this;
    }

    public PermissionsChecker add(String permissionSetName, String packageName, AccountRole accountRole) {
        this.permissionParams.add(new PermissionParams(permissionSetName, packageName, accountRole));
        return this;
    }

    public PermissionsChecker addListener(Listener listener) {
        this.listeners.add(listener);
        return this;
    }

    public boolean checkAccessPermission(Context context, Account account, Employee employee) {
        Roles roles = new Roles(context, account);
        boolean permissionRequired = roles.isPermissionExists(accessPermissionName, accessPermissionPackageName);
        // If the access permission set does not exist, access is granted without asking Roles; a
        // null employee is passed as a null id.
        return !permissionRequired || new Roles(context, account).isPermissionAllowed(accessPermissionName, accessPermissionPackageName, employee == null ? null : employee.getId());
    }

    public Map<String, Boolean> checkPermissions(Context context, Account account, Employee employee) {
        HashMap<String, Boolean> permissionsResult = new HashMap<>();
        // Each call builds a fresh map that replaces the cache; when a name was added twice, the
        // later entry's result wins.
        for (PermissionParams params : permissionParams) {
            permissionsResult.put(params.permissionSetName,
                    new Roles(context, account)
                            .isPermissionAllowed(params.permissionSetName, params.packageName, employee == null ? null : employee.getId(), params.minimumRole));
        }
        this.permissionsResultMap = permissionsResult;
        return permissionsResultMap;
    }

    public boolean isAllowed(String permissionSetName) {
        // Only the literal default name is rejected; a custom access name passed here returns
        // false unless it was also added and checked.
        if ("_ACCESS".equals(permissionSetName)) {
            throw new IllegalArgumentException("Access Permission is checked differently and the value is not cached");
        }
        return Boolean.TRUE.equals(permissionsResultMap.get(permissionSetName));
    }

    void notifyStartChecking() {
        for (Listener listener : listeners) {
            listener.onStartChecking();
        }
    }

    void notifyChecked() {
        for (Listener listener : listeners) {
            listener.onPermissionsChecked(permissionsResultMap);
        }
    }

    public PermissionsChecker setCustomAccessPermission(String permissionSetName, String packageName) {
        this.accessPermissionName = permissionSetName;
        this.accessPermissionPackageName = packageName;
        return this;
    }

    private static class PermissionParams {
        String permissionSetName;
        String packageName;
        AccountRole minimumRole;

        PermissionParams(String permissionSetName, String packageName, AccountRole minimumRole) {
            this.permissionSetName = permissionSetName;
            this.packageName = packageName;
            this.minimumRole = minimumRole;
        }
    }

    public interface Listener {
        void onStartChecking();
        void onPermissionsChecked(Map<String, Boolean> permissionResults);
    }
}

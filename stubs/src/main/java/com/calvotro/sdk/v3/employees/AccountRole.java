// Stand-in for the platform SDK (com.calvotro.sdk): an employee's role, lowest first.
package com.calvotro.sdk.v3.employees;

public enum AccountRole {
  EMPLOYEE, MANAGER, ADMIN
}

/*
 * Two public string fields, both null until set.
 */
package com.calvotro.common.message;

/** A card an employee can swipe to log in (Jackson POJO, element of Employee.employeeCards). */
public class EmployeeCard {
  public String id;
  public String number;
}

// Stand-in for the platform SDK (com.calvotro.sdk): an employee's shift, {id, employee, inTime, outTime} (v3 record, kept as JSON).
package com.calvotro.sdk.v3.employees;

import android.os.Parcelable;

import com.calvotro.stubs.sdk.JsonParcelable;
import com.calvotro.stubs.sdk.JsonRecord;

public class Shift extends JsonParcelable {
  public static final Parcelable.Creator<Shift> CREATOR = JsonRecord.creator(Shift::new, Shift.class);
}

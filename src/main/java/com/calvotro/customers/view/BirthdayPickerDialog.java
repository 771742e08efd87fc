/*
 * A month-and-day picker for birthdays: the year is pinned to a fixed leap year and its view is
 * hidden, and the title shows the chosen month and day.
 */
package com.calvotro.customers.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class BirthdayPickerDialog extends DatePickerDialog {
  public static final int YEAR = 1904; // a leap year
  public BirthdayPickerDialog(Context context, int month, int day) {
    super(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth, null, YEAR, month, day);
    this.getDatePicker().setCalendarViewShown(false);
    // The year view is found by its platform resource name at runtime.
    int yearViewId = context.getResources().getIdentifier("android:id/year", null, null);
    this.getDatePicker().findViewById(yearViewId).setVisibility(View.GONE);
  }

  @Override
  public void onDateChanged(@NonNull DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Whatever year the picker reports is replaced by YEAR, so February 29 stays a valid choice.
    super.onDateChanged(view, YEAR, monthOfYear, dayOfMonth);
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, YEAR);
    c.set(Calendar.MONTH, monthOfYear);
    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    this.setTitle(DateFormat.format("MMMM dd", c));
  }
}

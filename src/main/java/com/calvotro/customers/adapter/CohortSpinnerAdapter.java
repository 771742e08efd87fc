/*
 * Adapts CohortListing items for a spinner. The closed spinner uses the platform
 * simple_spinner_item with the cohort's title. Each drop-down row inflates the two-line list item,
 * with the title above the description. Both views get their text from title(), so the count
 * format stays the same in both places.
 */
package com.calvotro.customers.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvotro.customers.model.CohortListing;

import java.text.NumberFormat;
import java.util.List;

/**
 * Cohorts for the list's spinner: the name with the member count (none for a count of 0, as for
 * "All"), and in the drop-down the cohort's description below it.
 */
public class CohortSpinnerAdapter extends ArrayAdapter<CohortListing> {

  public CohortSpinnerAdapter(Context context, List<CohortListing> cohortListings) {
    super(context, android.R.layout.simple_spinner_item, cohortListings);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView view = (TextView) super.getView(position, convertView, parent);
    view.setText(title(getItem(position)));
    return view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as it is, so both text lines and the description's visibility are
    // set again below for the new position.
    View view = convertView != null ? convertView
        : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
    CohortListing listing = getItem(position);
    ((TextView) view.findViewById(android.R.id.text1)).setText(title(listing));
    TextView description = view.findViewById(android.R.id.text2);
    description.setText(listing.getDescription());
    // The visibility is set both ways, so a recycled row whose old cohort was hidden shows the
    // line again. An empty or null description removes the line instead of leaving a blank gap.
    description.setVisibility(TextUtils.isEmpty(listing.getDescription()) ? View.GONE : View.VISIBLE);
    return view;
  }

  private static String title(CohortListing listing) {
    // The count is formatted for the default locale. For example, "VIP" with 1200 members gives
    // "VIP (1,200)" in a US locale, and a count of 0 gives just "VIP".
    return listing.getCount() == 0 ? listing.getName()
        : listing.getName() + " (" + NumberFormat.getInstance().format(listing.getCount()) + ")";
  }
}

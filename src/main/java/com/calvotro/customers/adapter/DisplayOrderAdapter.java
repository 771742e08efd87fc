/*
 * Fills order list rows from DisplayOrder items, with each view showing text already formatted by
 * the order. Rows are recycled through a ViewHolder stored in the view's tag. The date is hidden
 * for orders created today, so such rows show only the time, details and total.
 */
package com.calvotro.customers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.customers.R;
import com.calvotro.customers.model.DisplayOrder;

import java.util.List;

public class DisplayOrderAdapter extends ArrayAdapter<DisplayOrder> {
  public DisplayOrderAdapter(Context context, int textViewResourceId, List<DisplayOrder> objects) {
    super(context, textViewResourceId, objects);
  }

  @Override
  @NonNull
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    ViewHolder holder;

    DisplayOrder displayOrder = getItem(position);

    // Only new rows are inflated and bound. A recycled row reuses the holder kept in its tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.customer_order_item, parent, false);

      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    int dateVisibility;

    // Hide the date for orders created today
    if (displayOrder.isCreatedToday()) {
      dateVisibility = View.GONE;
    } else {
      dateVisibility = View.VISIBLE;
    }

    // Visibility is set on every call, so a recycled row that hid its date shows it again for an
    // older order. The date text is set even when it is hidden.
    holder.date.setVisibility(dateVisibility);
    holder.date.setText(displayOrder.getDisplayDate());

    holder.details.setText(displayOrder.getDisplayDetails());
    holder.time.setText(displayOrder.getDisplayCreatedTime());
    holder.total.setText(displayOrder.getDisplayTotal());

    return convertView;
  }

  static class ViewHolder {
    @BindView(R.id.orderItemTime)
    TextView time;

    @BindView(R.id.orderItemDate)
    TextView date;

    @BindView(R.id.orderItemDetails)
    TextView details;

    @BindView(R.id.orderItemTotal)
    TextView total;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }
}

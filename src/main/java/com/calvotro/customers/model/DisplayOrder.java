/*
 * Turns an order into ready-made display strings. The constructor records the creation time
 * through initializeTime, then fills in the id, a line-item summary and a currency-formatted
 * total. DisplayTransaction uses the package-private constructor and fields to fill the same
 * strings from payments, refunds or credits.
 */
package com.calvotro.customers.model;

import android.support.annotation.NonNull;

import com.calvotro.common.util.CurrencyUtils;
import com.calvotro.common.util.Utils;
import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.Order;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Formats an order for display. */
public class DisplayOrder implements Comparable<DisplayOrder> {
  String id;
  String displayDetails;
  String displayTotal;
  /**
   * Captured when the object is built, so isCreatedToday is judged against that moment, not the
   * time it is read.
   */
  private final Calendar now = Calendar.getInstance();
  private String displayCreatedTime;
  private String displayDate;

  /**
   * One Calendar is shared by all instances as scratch space, and each initializeTime call
   * overwrites it.
   */
  private static final Calendar calendar = Calendar.getInstance();
  private boolean isCreatedToday;
  private Long timestamp;

  DisplayOrder() {
  }

  public DisplayOrder(@NonNull Order o, @NonNull Currency currencyCode) {
    initializeTime(o.getCreatedTime());
    id = o.getId();
    displayDetails = getLineItemText(o);
    // A null order total is shown as a zero amount.
    displayTotal = CurrencyUtils.longToAmountString(
        currencyCode, o.getTotal() == null ? 0 : o.getTotal());
  }

  void initializeTime(Long createdAt) {
    timestamp = createdAt;
    Date createdDate = new Date(timestamp);
    calendar.setTime(createdDate);
    // Year and day-of-year must both match, since the day number alone repeats every year.
    isCreatedToday = (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
      calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));
    displayCreatedTime = Utils.formatTime(createdDate, java.text.DateFormat.SHORT);
    displayDate = Utils.formatDate(createdDate, java.text.DateFormat.SHORT);
  }

  public boolean isCreatedToday() {
    return isCreatedToday;
  }

  public String getId() {
    return id;
  }

  public String getDisplayDate() {
    return displayDate;
  }

  public String getDisplayDetails() {
    return displayDetails;
  }

  public String getDisplayCreatedTime() {
    return displayCreatedTime;
  }

  public String getDisplayTotal() {
    return displayTotal;
  }

  private String getLineItemText(@NonNull Order o) {
    String lineItemText;
    List<LineItem> lineItems = o.getLineItems();
    if (lineItems != null && !lineItems.isEmpty()) {
      Map<String, Integer> lineItemToCountMap = new HashMap<>();
      StringBuilder builder = new StringBuilder();
      for (LineItem lineItem : lineItems) {
        String name = lineItem.getName();
        // Example: items Coffee, Tea, Coffee count as Coffee 2 and Tea 1, shown as "2 x Coffee, 1
        // x Tea". The HashMap decides the order, so it need not follow the order's item order.
        int count = lineItemToCountMap.containsKey(name) ? lineItemToCountMap.get(name) : 0;
        lineItemToCountMap.put(name, ++count);
      }
      for (String key : lineItemToCountMap.keySet()) {
        if (builder.length() > 0) {
          builder.append(", ");
        }
        builder.append(lineItemToCountMap.get(key));
        builder.append(" x ");
        builder.append(key);
      }
      lineItemText = builder.toString();
    } else {
      lineItemText = "";
    }
    return lineItemText;
  }

  @Override
  public int compareTo(@NonNull DisplayOrder o) {
    // The earlier timestamp ranks after the later one, so sorting puts the newest first. For
    // example, 200 compared with 100 returns -1.
    return timestamp < o.timestamp ? 1 : timestamp.equals(o.timestamp) ? 0 : -1;
    // descending order
  }
}

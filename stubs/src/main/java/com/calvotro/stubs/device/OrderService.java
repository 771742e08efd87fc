// Stand-in for the point-of-sale device's order service (behind the SDK's v3 OrderConnector): reads
// the platform server's orders.
package com.calvotro.stubs.device;

import android.content.Context;

import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.sdk.JsonRecord;

public class OrderService extends PlatformService {
  public static final String ACTION = "com.calvotro.sdk.order.intent.action.ORDER_SERVICE";
  public static final String DESCRIPTOR = "com.calvotro.stubs.device.OrderService";

  public OrderService(Context context) {
    super(context, DESCRIPTOR);
  }

  /** The order with its line items, payments, refunds and credits; null if there is none. */
  public Order getOrder(String id, ResultStatus status) {
    return find(status, () -> JsonRecord.of(Order::new, PlatformClient.get(MERCHANT + "/orders/" + enc(id))));
  }
}

// Stand-in for the point-of-sale device's bound services: maps a service intent action to an
// in-process binder, so SDK connectors work without another package to bind to.
package com.calvotro.stubs.device;

import android.content.Context;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class DeviceServices {
  private static final Map<String, Function<Context, IBinder>> FACTORIES = new ConcurrentHashMap<>();

  static {
    // One line per device service stand-in: register(action, context -> binder).
    register(CustomerService.ACTION, CustomerService::new);
    register(EmployeeService.ACTION, EmployeeService::new);
    register(OrderService.ACTION, OrderService::new);
    register(ShiftService.ACTION, context -> new ShiftService());
    register(CloverService.ACTION, CloverService::new);
    register(InventoryService.ACTION, context -> new InventoryService());
  }

  private DeviceServices() {
  }

  /**
   * The factory runs on every bind; a service that keeps state across binds keeps it itself.
   * Returns null when nothing serves the action.
   */
  public static IBinder bind(Context context, String action) {
    Function<Context, IBinder> factory = action == null ? null : FACTORIES.get(action);
    return factory == null ? null : factory.apply(context);
  }

  static void register(String action, Function<Context, IBinder> factory) {
    FACTORIES.put(action, factory);
  }
}

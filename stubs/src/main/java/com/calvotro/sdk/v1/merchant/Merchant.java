// Stand-in for the platform SDK (com.calvotro.sdk): the merchant as the engine service hands it
// over, read from its data bundle: "id", "account" (Account), "defaultCurrency" (ISO code, USD when
// unset), "merchantPlanId", "modules" (string list of Module names; unknown names are skipped).
// The local (device) bundle carries nothing the merchant needs.
package com.calvotro.sdk.v1.merchant;

import android.accounts.Account;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class Merchant {
  public static final String KEY_ID = "id";
  public static final String KEY_ACCOUNT = "account";
  public static final String KEY_CURRENCY = "defaultCurrency";
  public static final String KEY_MERCHANT_PLAN_ID = "merchantPlanId";
  public static final String KEY_MODULES = "modules";

  private final Bundle data;

  public Merchant(Bundle data, Bundle localData) {
    this.data = data;
  }

  public String getId() {
    return data.getString(KEY_ID);
  }

  public Account getAccount() {
    return data.getParcelable(KEY_ACCOUNT);
  }

  public Currency getCurrency() {
    return Currency.getInstance(data.getString(KEY_CURRENCY, "USD"));
  }

  public String getMerchantPlanId() {
    return data.getString(KEY_MERCHANT_PLAN_ID);
  }

  public List<Module> getModules() {
    List<Module> modules = new ArrayList<>();
    List<String> names = data.getStringArrayList(KEY_MODULES);
    for (String name : names == null ? Collections.<String>emptyList() : names) {
      for (Module module : Module.values()) {
        if (module.name().equals(name)) {
          modules.add(module);
        }
      }
    }
    return modules;
  }
}

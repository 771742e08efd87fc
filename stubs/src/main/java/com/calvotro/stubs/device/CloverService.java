// Stand-in for the point-of-sale engine's clover service (behind common2.clover.CloverConnector):
// builds the merchant's Clover from the platform server, keeps the merchant properties set on this
// device and tells listeners of them, and passes REST calls and app lookups to the platform server
// through PlatformClient.
package com.calvotro.stubs.device;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.calvotro.common2.clover.Clover;
import com.calvotro.common2.clover.ICloverListener2;
import com.calvotro.common2.clover.ICloverService;
import com.calvotro.sdk.OrderTitle;
import com.calvotro.sdk.ReceiptProperties;
import com.calvotro.sdk.service.IEndpointCallback;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v1.merchant.Merchant;
import com.calvotro.sdk.v3.apps.App;
import com.calvotro.sdk.v3.merchant.TipSuggestion;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CloverService extends ICloverService.Stub {
  public static final String ACTION = "com.calvotro.common.intent.action.CLOVER_SERVICE";
  private static final String MERCHANT = "/v3/merchants/current";

  // Device state, kept across binds for one platform server address: properties set on this device
  // (merchant and device-local ones) and the registered listeners.
  private static String sessionUrl;
  private static final Bundle properties = new Bundle();
  private static final Bundle localProperties = new Bundle();
  private static final Set<ICloverListener2> listeners = new CopyOnWriteArraySet<>();

  private final Context context;

  public CloverService(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  private static synchronized void session() {
    String url = System.getProperty(PlatformClient.URL_PROPERTY);
    if (!Objects.equals(url, sessionUrl)) {
      sessionUrl = url;
      properties.clear();
      localProperties.clear();
    }
  }

  @Override
  public Clover getClover(ResultStatus status) {
    session();
    return PlatformService.call(status, () -> {
      Bundle data = merchantData(PlatformClient.get(MERCHANT));
      Bundle local = new Bundle();
      // These connection, syncing and target values are fixed here and not read from any live
      // link, so every Clover this stub returns reports a connected, non-syncing, local device.
      // The device's service reports its current state instead. Only isTesting can change, because
      // the localProperties laid over this bundle below replace the false set here once
      // setTestMode has run.
      local.putString("connectionStatus", Clover.ConnectionState.CONNECTED.name());
      local.putBoolean("isSyncing", false);
      local.putBoolean("isTesting", false);
      local.putString("target", "local");
      synchronized (CloverService.class) {
        data.putAll(properties);
        local.putAll(localProperties);
      }
      return new Clover(data, local);
    });
  }

  /** The merchant's data bundle: the merchant's own fields, its address and its properties. */
  private Bundle merchantData(JSONObject merchant) throws JSONException {
    Bundle data = new Bundle();
    data.putString(Merchant.KEY_ID, merchant.optString("id", null));
    data.putParcelable(Merchant.KEY_ACCOUNT, CloverAccount.getAccount(context));
    data.putString(Merchant.KEY_CURRENCY, merchant.optString("currency", "USD"));
    JSONObject plan = merchant.optJSONObject("merchantPlan");
    data.putString(Merchant.KEY_MERCHANT_PLAN_ID, plan == null ? null : plan.optString("id", null));
    ArrayList<String> modules = new ArrayList<>();
    JSONObject moduleList = merchant.optJSONObject("modules");
    JSONArray names = moduleList == null ? null : moduleList.optJSONArray("elements");
    for (int i = 0; names != null && i < names.length(); i++) {
      modules.add(names.getString(i));
    }
    data.putStringArrayList(Merchant.KEY_MODULES, modules);
    put(data, merchant.optJSONObject("address"));
    put(data, merchant.optJSONObject("properties"));
    return data;
  }

  /** Booleans, whole numbers and text as such; objects and lists as their JSON text. */
  private static void put(Bundle bundle, JSONObject values) throws JSONException {
    if (values == null) return;
    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = values.get(key);
      if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
        bundle.putLong(key, (Long) value);
      } else if (value != JSONObject.NULL) {
        bundle.putString(key, value.toString());
      }
    }
  }

  private void set(Bundle change, boolean local) throws RemoteException {
    session();
    synchronized (CloverService.class) {
      (local ? localProperties : properties).putAll(change);
    }
    for (ICloverListener2 listener : listeners) {
      if (local) {
        listener.onLocalPropertiesChanged(change);
      } else {
        listener.onPropertiesChanged(change);
      }
    }
  }

  private void setString(String key, String value) throws RemoteException {
    Bundle change = new Bundle();
    change.putString(key, value);
    set(change, false);
  }

  private void setBoolean(String key, boolean value) throws RemoteException {
    Bundle change = new Bundle();
    change.putBoolean(key, value);
    set(change, false);
  }

  @Override
  public void setSignatureThreshold(String currencyCode, long threshold, ResultStatus status) throws RemoteException {
    try {
      String old;
      synchronized (CloverService.class) {
        old = properties.getString("signatureThreshold");
      }
      JSONObject thresholds = old == null ? new JSONObject() : new JSONObject(old);
      setString("signatureThreshold", thresholds.put(currencyCode, threshold).toString());
    } catch (JSONException e) {
      status.setStatus(500, String.valueOf(e));
    }
  }

  @Override
  public void setOrderTitle(OrderTitle orderTitle, ResultStatus status) throws RemoteException {
    setString("orderTitle", orderTitle.name());
  }

  @Override
  public void setOrderTitleMax(int orderTitleMax, ResultStatus status) throws RemoteException {
    Bundle change = new Bundle();
    change.putInt("orderTitleMax", orderTitleMax);
    set(change, false);
  }

  @Override
  public void setResetOnReportingTime(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("resetOnReportingTime", value);
  }

  @Override
  public void setTestMode(boolean value, ResultStatus status) throws RemoteException {
    Bundle change = new Bundle();
    change.putBoolean("isTesting", value);
    set(change, true);
  }

  @Override
  public void setCashManagementEnabled(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("cashManagementEnabled", value);
  }

  @Override
  public void setCardSwiper(String value, ResultStatus status) throws RemoteException {
    setString("cardSwiper", value);
  }

  @Override
  public void submitEmail(String address, String name, String subject, String body, ResultStatus status) {
    // This stub never sends the email: every call only sets status 501 and returns. The device's
    // service submits the message for sending instead.
    status.setStatus(501, "This device cannot send email");
  }

  @Override
  public Bundle request(Bundle request, ResultStatus status) {
    status.setStatus(501, "No request handler on this device: " + request);
    return null;
  }

  @Override
  public boolean get(String endpoint, IEndpointCallback callback, ResultStatus status) {
    return send("GET", endpoint, null, callback);
  }

  @Override
  public String getSync(String endpoint, ResultStatus status) {
    return PlatformService.call(status, () -> PlatformClient.send("GET", endpoint, null));
  }

  @Override
  public boolean post(String endpoint, String body, IEndpointCallback callback, ResultStatus status) {
    return send("POST", endpoint, body, callback);
  }

  @Override
  public String postSync(String endpoint, String body, ResultStatus status) {
    return PlatformService.call(status, () -> PlatformClient.send("POST", endpoint, body));
  }

  /** Answers the callback from a background thread, as a remote service's binder thread would. */
  private static boolean send(String method, String endpoint, String body, IEndpointCallback callback) {
    new Thread(() -> {
      try {
        try {
          callback.onSuccess(PlatformClient.send(method, endpoint, body));
        } catch (PlatformClient.StatusException e) {
          callback.onFailure(e.code, e.body, e.toString());
        } catch (IOException e) {
          callback.onFailure(503, e.getMessage(), e.toString());
        }
      } catch (RemoteException e) {
        // The caller is gone.
      }
    }, "clover-service-" + method).start();
    return true;
  }

  @Override
  public void addListener2(ICloverListener2 listener, ResultStatus status) {
    listeners.add(listener);
  }

  @Override
  public void removeListener2(ICloverListener2 listener, ResultStatus status) {
    listeners.remove(listener);
  }

  @Override
  public List<App> getApps(ResultStatus status) {
    return PlatformService.call(status, () -> JsonRecord.listOf(App::new, PlatformClient.get(MERCHANT + "/apps")));
  }

  /** Apps are read from the server on every call, so there is nothing to sync. */
  @Override
  public void syncApps(ResultStatus status) {
  }

  @Override
  public void syncSemiIntegratedApps(ResultStatus status) {
  }

  @Override
  public void syncCarouselApps(boolean isMcc, ResultStatus status) {
  }

  /** Null when the server has no such app. */
  @Override
  public App getAppById(String id, ResultStatus status) {
    return PlatformService.call(status, () -> {
      try {
        return JsonRecord.of(App::new, PlatformClient.get(MERCHANT + "/apps/" + id));
      } catch (PlatformClient.StatusException e) {
        if (e.code == 404) return null;
        throw e;
      }
    });
  }

  /** Null when the server has no app of that package. */
  @Override
  public App getAppByPackageName(String packageName, ResultStatus status) {
    return PlatformService.call(status, () -> {
      List<App> apps = JsonRecord.listOf(App::new,
          PlatformClient.get(MERCHANT + "/apps?packageName=" + URLEncoder.encode(packageName, "UTF-8")));
      return apps == null || apps.isEmpty() ? null : apps.get(0);
    });
  }

  @Override
  public void setMarketingEnabled(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("marketingEnabled", value);
  }

  @Override
  public void setMarketingPrefText(String value, ResultStatus status) throws RemoteException {
    setString("marketingPreferenceText", value);
  }

  @Override
  public void setAddress1(String value, ResultStatus status) throws RemoteException {
    setString("address1", value);
  }

  @Override
  public void setAddress2(String value, ResultStatus status) throws RemoteException {
    setString("address2", value);
  }

  @Override
  public void setAddress3(String value, ResultStatus status) throws RemoteException {
    setString("address3", value);
  }

  @Override
  public void setCity(String value, ResultStatus status) throws RemoteException {
    setString("city", value);
  }

  @Override
  public void setState(String value, ResultStatus status) throws RemoteException {
    setString("state", value);
  }

  @Override
  public void setZip(String value, ResultStatus status) throws RemoteException {
    setString("zip", value);
  }

  @Override
  public void setCountry(String value, ResultStatus status) throws RemoteException {
    setString("country", value);
  }

  @Override
  public void setPhoneNumber(String value, ResultStatus status) throws RemoteException {
    setString("phoneNumber", value);
  }

  @Override
  public void setWebsite(String value, ResultStatus status) throws RemoteException {
    setString("website", value);
  }

  @Override
  public void setNotesOnOrder(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("notesOnOrders", value);
  }

  @Override
  public void setDeleteOrders(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("deleteOrders", value);
  }

  @Override
  public void setStayInCategory(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("stayInCategory", value);
  }

  @Override
  public void setAutoLogout(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("autoLogout", value);
  }

  @Override
  public void setRemoveTaxEnabled(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("removeTaxEnabled", value);
  }

  @Override
  public void setGroupLineItems(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("groupLineItems", value);
  }

  @Override
  public void setOnPaperTipSignatures(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("onPaperTipSignatures", value);
  }

  @Override
  public void setTipsEnabled(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("tipsEnabled", value);
  }

  @Override
  public void setAllowsAlternateInventoryNames(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("alternateInventoryNames", value);
  }

  @Override
  public void setAllowClockOutWithOpenOrders(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("allowClockOutWithOpenOrders", value);
  }

  @Override
  public void setPromptForClockInAfterLogIn(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("logInClockInPrompt", value);
  }

  @Override
  public void setAutoPrint(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("autoPrint", value);
  }

  @Override
  public void setSendCloseoutEmail(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("sendCloseoutEmail", value);
  }

  /** A code turns self-service on; null or empty turns it off. */
  @Override
  public void enableSelfService(String code, ResultStatus status) throws RemoteException {
    Bundle change = new Bundle();
    change.putString("selfServiceCode", code);
    set(change, true);
  }

  @Override
  public void setReceiptProperties(ReceiptProperties receipt, ResultStatus status) throws RemoteException {
    setString("receiptProperties", receipt == null ? null : receipt.toString());
  }

  @Override
  public void setTipSuggestion(List<TipSuggestion> tipSuggestions, ResultStatus status) throws RemoteException {
    JSONArray all = new JSONArray();
    for (TipSuggestion suggestion : tipSuggestions) {
      all.put(JsonRecord.jsonOf(suggestion));
    }
    setString("tipSuggestions", all.toString());
  }

  @Override
  public void setCashBackEnabled(boolean value, ResultStatus status) throws RemoteException {
    setBoolean("cashBackEnabled", value);
  }

  @Override
  public void setCashBackOptions(String value, ResultStatus status) throws RemoteException {
    setString("cashBackOptions", value);
  }

  @Override
  public void setMerchantPlanId(String merchantPlanId, ResultStatus status) throws RemoteException {
    setString(Merchant.KEY_MERCHANT_PLAN_ID, merchantPlanId);
  }
}

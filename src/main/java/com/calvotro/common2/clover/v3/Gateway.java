/*
 * Holds one gateway record as a JSONObject and reads its nine fields lazily through a per-field
 * cache whose slots are indexed by CacheKey ordinals. Setters write into the JSON, add the field
 * name to a change log and reset that field's cache slot. Clear methods remove the key and drop it
 * from the log. mergeChanges and copyChanges use the log to copy only the fields that were set.
 * Parceling writes the JSON, then the extra bundle, then the change log, and CREATOR must read
 * them back in that same order.
 */
package com.calvotro.common2.clover.v3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.v3.JsonHelper;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Gateway implements Parcelable, Validator, JSONifiable {
  /**
   * Per-slot states kept in cacheState: not yet read from JSON, read and the key was absent, or
   * read and the key was present (its value may still be null).
   */
  private static final byte STATE_NOT_CACHED = 0;
  private static final byte STATE_CACHED_NO_VALUE = 1;
  private static final byte STATE_CACHED_VALUE = 2;
  /**
   * Rebuilds an instance from the three items written by writeToParcel, read in the same order:
   * wrapped JSON, extra bundle, change log.
   */
  public static final Parcelable.Creator<Gateway> CREATOR = new Parcelable.Creator<Gateway>() {
    @Override
    public Gateway createFromParcel(Parcel in) {
      Gateway inst = new Gateway(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      inst.bundle = in.readBundle(getClass().getClassLoader());
      // The change log is read without a class loader; logChange only ever stores String keys with
      // null values in it.
      inst.changeLog = in.readBundle();
      return inst;
    }

    @Override
    public Gateway[] newArray(int size) {
      return new Gateway[size];
    }
  };
  /**
   * The JSONObject passed in is kept as is, not copied, so later setter calls change the caller's
   * object too.
   */
  public static final JSONifiable.Creator<Gateway> JSON_CREATOR = new JSONifiable.Creator<Gateway>() {
    @Override
    public Gateway create(JSONObject jsonObject) {
      return new Gateway(jsonObject);
    }
  };

  /**
   * Every flag here is false, and validate() below performs no checks.
   */
  public static interface Constraints {
    public static final boolean PAYMENTPROCESSORNAME_IS_REQUIRED = false;
    public static final boolean PAYMENTGATEWAYAPI_IS_REQUIRED = false;
    public static final boolean ACCOUNTNAME_IS_REQUIRED = false;
    public static final boolean MID_IS_REQUIRED = false;
    public static final boolean SUPPORTSTIPPING_IS_REQUIRED = false;
    public static final boolean SUPPORTSTIPADJUST_IS_REQUIRED = false;
    public static final boolean SUPPORTSNAKEDCREDIT_IS_REQUIRED = false;
    public static final boolean KEYPREFIX_IS_REQUIRED = false;
    public static final boolean KEYINFO_IS_REQUIRED = false;
  }

  /**
   * Backing store for all fields; getJSONObject creates it on first use, so it is never null once
   * any accessor has run.
   */
  private JSONObject jsonObject = null;
  private Bundle bundle = null;
  /**
   * Keys are the names of fields set since the last reset, with null values; a non-null bundle is
   * what containsChanges reports.
   */
  private Bundle changeLog = null;

  /**
   * Parallel arrays, both allocated together in populateCache, holding the decoded value and the
   * CacheKey state for each slot.
   */
  private Object[] cache = null;
  private byte[] cacheState = null;

  /**
   * Returns null both when the key is absent and when it holds JSON null; hasPaymentProcessorName
   * and isNotNullPaymentProcessorName tell these cases apart.
   */
  @SuppressWarnings({"unchecked" })
  public String getPaymentProcessorName() {
    return (String) cacheGet(CacheKey.paymentProcessorName);
  }

  @SuppressWarnings({"unchecked" })
  public String getPaymentGatewayApi() {
    return (String) cacheGet(CacheKey.paymentGatewayApi);
  }

  @SuppressWarnings({"unchecked" })
  public String getAccountName() {
    return (String) cacheGet(CacheKey.accountName);
  }

  @SuppressWarnings({"unchecked" })
  public String getMid() {
    return (String) cacheGet(CacheKey.mid);
  }

  @SuppressWarnings({"unchecked" })
  public Boolean getSupportsTipping() {
    return (Boolean) cacheGet(CacheKey.supportsTipping);
  }

  @SuppressWarnings({"unchecked" })
  public Boolean getSupportsTipAdjust() {
    return (Boolean) cacheGet(CacheKey.supportsTipAdjust);
  }

  @SuppressWarnings({"unchecked" })
  public Boolean getSupportsNakedCredit() {
    return (Boolean) cacheGet(CacheKey.supportsNakedCredit);
  }

  @SuppressWarnings({"unchecked" })
  public String getKeyPrefix() {
    return (String) cacheGet(CacheKey.keyPrefix);
  }

  @SuppressWarnings({"unchecked" })
  public Map<String, String> getKeyInfo() {
    return (Map<String, String>) cacheGet(CacheKey.keyInfo);
  }

  public Gateway() {
  }

  /**
   * Deep-copies only the JSON; the extra bundle and the change log of src are not carried over,
   * and the cache starts empty.
   */
  public Gateway(Gateway src) {
    if (src.jsonObject != null) {
      this.jsonObject = JsonHelper.deepCopy(src.getJSONObject());
    }
  }

  /**
   * Malformed text is rethrown as IllegalArgumentException with the JSONException as its cause.
   */
  public Gateway(String json) throws IllegalArgumentException {
    try {
      this.jsonObject = new JSONObject(json);
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid json", e);
    }
  }

  public Gateway(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  @SuppressWarnings({"unchecked" })
  private <T> T cacheGet(CacheKey key) {
    int index = key.ordinal();
    populateCache(index);
    return (T) cache[index];
  }

  /**
   * True only for a present, non-null value: for {"mid":null}, isNotNullMid is false while hasMid
   * is true; for {}, both are false.
   */
  private boolean cacheValueIsNotNull(CacheKey key) {
    int index = key.ordinal();
    populateCache(index);
    return cache[index] != null;
  }

  /**
   * Counts a key holding JSON null as present, because populateCache marks it STATE_CACHED_VALUE
   * after has() succeeds.
   */
  private boolean cacheHasKey(CacheKey key) {
    int index = key.ordinal();
    populateCache(index);
    return cacheState[index] == STATE_CACHED_VALUE;
  }

  /**
   * The JSON key has just been removed by the caller, so the slot goes straight to
   * STATE_CACHED_NO_VALUE instead of being re-read.
   */
  private void cacheRemoveValue(CacheKey key) {
    int index = key.ordinal();
    populateCache(index);
    cache[index] = null;
    cacheState[index] = STATE_CACHED_NO_VALUE;
  }

  private void cacheMarkDirty(CacheKey key) {
    // if the cache hasn't been initialized, no need to mark that newly set values are dirty,
    // they can simply be read in if necessary
    if (cache != null) {
      int index = key.ordinal();
      cache[index] = null;
      cacheState[index] = STATE_NOT_CACHED;
    }
  }

  /**
   * Fills one slot on first access and allocates both arrays sized to the enum, so slot i always
   * belongs to CacheKey.values()[i]. A slot moves from STATE_NOT_CACHED to one of the two cached
   * states and is read from JSON only once until a setter or mergeChanges resets it.
   */
  private void populateCache(int index) {
    if (cache == null) {
      int numFields = CacheKey.values().length;
      cache = new Object[numFields];
      cacheState = new byte[numFields];
    }

    if (cacheState[index] == STATE_NOT_CACHED) {
      CacheKey key = CacheKey.values()[index];
      // The enum constant name doubles as the JSON key, so renaming a constant changes which key
      // is read; mergeChanges also depends on this through CacheKey.valueOf.
      if (getJSONObject().has(key.name())) {
        cache[index] = key.extractValue(this);
        cacheState[index] = STATE_CACHED_VALUE;
      } else {
        cacheState[index] = STATE_CACHED_NO_VALUE;
      }
    }
  }

  /**
   * Declaration order fixes each field's slot index in cache and cacheState.
   */
  private static enum CacheKey {
    paymentProcessorName {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractPaymentProcessorName();
      }
    },
    paymentGatewayApi {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractPaymentGatewayApi();
      }
    },
    accountName {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractAccountName();
      }
    },
    mid {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractMid();
      }
    },
    supportsTipping {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractSupportsTipping();
      }
    },
    supportsTipAdjust {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractSupportsTipAdjust();
      }
    },
    supportsNakedCredit {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractSupportsNakedCredit();
      }
    },
    keyPrefix {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractKeyPrefix();
      }
    },
    keyInfo {
      @Override
      public Object extractValue(Gateway instance) {
        return instance.extractKeyInfo();
      }
    };

    /**
     * Each constant delegates to the matching extract method, which decodes the raw JSON value.
     */
    public abstract Object extractValue(Gateway instance);
  }

  @Override
  public JSONObject getJSONObject() {
    if (jsonObject == null) {
      jsonObject = new JSONObject();
    }

    return jsonObject;
  }

  @Override
  public void validate() {
  }

  /**
   * isNull is true for a missing key or JSON null. Otherwise optString converts non-string values
   * to text, so a stored number 5 comes back as "5".
   */
  private String extractPaymentProcessorName() {
    return getJSONObject().isNull("paymentProcessorName") ? null : getJSONObject().optString("paymentProcessorName");
  }

  private String extractPaymentGatewayApi() {
    return getJSONObject().isNull("paymentGatewayApi") ? null : getJSONObject().optString("paymentGatewayApi");
  }

  private String extractAccountName() {
    return getJSONObject().isNull("accountName") ? null : getJSONObject().optString("accountName");
  }

  private String extractMid() {
    return getJSONObject().isNull("mid") ? null : getJSONObject().optString("mid");
  }

  private Boolean extractSupportsTipping() {
    // optBoolean accepts a boolean or the strings "true"/"false" in any letter case; any other
    // value yields false rather than null.
    return getJSONObject().isNull("supportsTipping") ? null : Boolean.valueOf(getJSONObject().optBoolean("supportsTipping"));
  }

  private Boolean extractSupportsTipAdjust() {
    return getJSONObject().isNull("supportsTipAdjust") ? null : Boolean.valueOf(getJSONObject().optBoolean("supportsTipAdjust"));
  }

  private Boolean extractSupportsNakedCredit() {
    return getJSONObject().isNull("supportsNakedCredit") ? null : Boolean.valueOf(getJSONObject().optBoolean("supportsNakedCredit"));
  }

  private String extractKeyPrefix() {
    return getJSONObject().isNull("keyPrefix") ? null : getJSONObject().optString("keyPrefix");
  }

  /**
   * Converts the nested JSON object into a Map through JsonHelper.toMap; an explicit JSON null
   * gives a null map.
   */
  private Map<String, String> extractKeyInfo() {
    Map<String, String> value;
    if (getJSONObject().isNull("keyInfo")) {
      value = null;
    } else {
      JSONObject jsonValue = getJSONObject().optJSONObject("keyInfo");
      value = JsonHelper.toMap(jsonValue);
    }
    return value;
  }

  public boolean isNotNullPaymentProcessorName() {
    return cacheValueIsNotNull(CacheKey.paymentProcessorName);
  }

  public boolean isNotNullPaymentGatewayApi() {
    return cacheValueIsNotNull(CacheKey.paymentGatewayApi);
  }

  public boolean isNotNullAccountName() {
    return cacheValueIsNotNull(CacheKey.accountName);
  }

  public boolean isNotNullMid() {
    return cacheValueIsNotNull(CacheKey.mid);
  }

  public boolean isNotNullSupportsTipping() {
    return cacheValueIsNotNull(CacheKey.supportsTipping);
  }

  public boolean isNotNullSupportsTipAdjust() {
    return cacheValueIsNotNull(CacheKey.supportsTipAdjust);
  }

  public boolean isNotNullSupportsNakedCredit() {
    return cacheValueIsNotNull(CacheKey.supportsNakedCredit);
  }

  public boolean isNotNullKeyPrefix() {
    return cacheValueIsNotNull(CacheKey.keyPrefix);
  }

  public boolean isNotNullKeyInfo() {
    return cacheValueIsNotNull(CacheKey.keyInfo);
  }

  /**
   * Checks for null first so that getKeyInfo().isEmpty() is never called on a null map.
   */
  public boolean isNotEmptyKeyInfo() {
    return isNotNullKeyInfo() && !getKeyInfo().isEmpty();
  }

  public boolean hasPaymentProcessorName() {
    return cacheHasKey(CacheKey.paymentProcessorName);
  }

  public boolean hasPaymentGatewayApi() {
    return cacheHasKey(CacheKey.paymentGatewayApi);
  }

  public boolean hasAccountName() {
    return cacheHasKey(CacheKey.accountName);
  }

  public boolean hasMid() {
    return cacheHasKey(CacheKey.mid);
  }

  public boolean hasSupportsTipping() {
    return cacheHasKey(CacheKey.supportsTipping);
  }

  public boolean hasSupportsTipAdjust() {
    return cacheHasKey(CacheKey.supportsTipAdjust);
  }

  public boolean hasSupportsNakedCredit() {
    return cacheHasKey(CacheKey.supportsNakedCredit);
  }

  public boolean hasKeyPrefix() {
    return cacheHasKey(CacheKey.keyPrefix);
  }

  public boolean hasKeyInfo() {
    return cacheHasKey(CacheKey.keyInfo);
  }

  /**
   * Logs the change before writing. A null argument is stored as JSONObject.NULL, so afterwards
   * hasPaymentProcessorName is true but isNotNullPaymentProcessorName is false. The slot is then
   * reset so the next getter re-reads the JSON.
   */
  public Gateway setPaymentProcessorName(String paymentProcessorName) {
    logChange("paymentProcessorName");
    try {
      getJSONObject().put("paymentProcessorName", (paymentProcessorName == null) ? JSONObject.NULL : JsonHelper.toJSON(paymentProcessorName));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.paymentProcessorName);
    return this;
  }

  public Gateway setPaymentGatewayApi(String paymentGatewayApi) {
    logChange("paymentGatewayApi");
    try {
      getJSONObject().put("paymentGatewayApi", (paymentGatewayApi == null) ? JSONObject.NULL : JsonHelper.toJSON(paymentGatewayApi));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.paymentGatewayApi);
    return this;
  }

  public Gateway setAccountName(String accountName) {
    logChange("accountName");
    try {
      getJSONObject().put("accountName", (accountName == null) ? JSONObject.NULL : JsonHelper.toJSON(accountName));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.accountName);
    return this;
  }

  public Gateway setMid(String mid) {
    logChange("mid");
    try {
      getJSONObject().put("mid", (mid == null) ? JSONObject.NULL : JsonHelper.toJSON(mid));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.mid);
    return this;
  }

  /**
   * Boolean values go through JsonHelper.toJSON like the string fields; null again becomes
   * JSONObject.NULL, which keeps the key present.
   */
  public Gateway setSupportsTipping(Boolean supportsTipping) {
    logChange("supportsTipping");
    try {
      getJSONObject().put("supportsTipping", (supportsTipping == null) ? JSONObject.NULL : JsonHelper.toJSON(supportsTipping));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.supportsTipping);
    return this;
  }

  public Gateway setSupportsTipAdjust(Boolean supportsTipAdjust) {
    logChange("supportsTipAdjust");
    try {
      getJSONObject().put("supportsTipAdjust", (supportsTipAdjust == null) ? JSONObject.NULL : JsonHelper.toJSON(supportsTipAdjust));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.supportsTipAdjust);
    return this;
  }

  public Gateway setSupportsNakedCredit(Boolean supportsNakedCredit) {
    logChange("supportsNakedCredit");
    try {
      getJSONObject().put("supportsNakedCredit", (supportsNakedCredit == null) ? JSONObject.NULL : JsonHelper.toJSON(supportsNakedCredit));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.supportsNakedCredit);
    return this;
  }

  public Gateway setKeyPrefix(String keyPrefix) {
    logChange("keyPrefix");
    try {
      getJSONObject().put("keyPrefix", (keyPrefix == null) ? JSONObject.NULL : JsonHelper.toJSON(keyPrefix));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.keyPrefix);
    return this;
  }

  /**
   * The map is converted by JsonHelper.toJSON before being stored, and the cache slot is reset so
   * getKeyInfo rebuilds a map from the stored JSON.
   */
  public Gateway setKeyInfo(Map<String, String> keyInfo) {
    logChange("keyInfo");
    try {
      getJSONObject().put("keyInfo", (keyInfo == null) ? JSONObject.NULL : JsonHelper.toJSON(keyInfo));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cacheMarkDirty(CacheKey.keyInfo);
    return this;
  }

  /**
   * Unlike setting null, this deletes the key so hasPaymentProcessorName becomes false, and it
   * drops the field from the log so mergeChanges will not copy it.
   */
  public void clearPaymentProcessorName() {
    unlogChange("paymentProcessorName");
    getJSONObject().remove("paymentProcessorName");
    cacheRemoveValue(CacheKey.paymentProcessorName);
  }

  public void clearPaymentGatewayApi() {
    unlogChange("paymentGatewayApi");
    getJSONObject().remove("paymentGatewayApi");
    cacheRemoveValue(CacheKey.paymentGatewayApi);
  }

  public void clearAccountName() {
    unlogChange("accountName");
    getJSONObject().remove("accountName");
    cacheRemoveValue(CacheKey.accountName);
  }

  public void clearMid() {
    unlogChange("mid");
    getJSONObject().remove("mid");
    cacheRemoveValue(CacheKey.mid);
  }

  public void clearSupportsTipping() {
    unlogChange("supportsTipping");
    getJSONObject().remove("supportsTipping");
    cacheRemoveValue(CacheKey.supportsTipping);
  }

  public void clearSupportsTipAdjust() {
    unlogChange("supportsTipAdjust");
    getJSONObject().remove("supportsTipAdjust");
    cacheRemoveValue(CacheKey.supportsTipAdjust);
  }

  public void clearSupportsNakedCredit() {
    unlogChange("supportsNakedCredit");
    getJSONObject().remove("supportsNakedCredit");
    cacheRemoveValue(CacheKey.supportsNakedCredit);
  }

  public void clearKeyPrefix() {
    unlogChange("keyPrefix");
    getJSONObject().remove("keyPrefix");
    cacheRemoveValue(CacheKey.keyPrefix);
  }

  public void clearKeyInfo() {
    unlogChange("keyInfo");
    getJSONObject().remove("keyInfo");
    cacheRemoveValue(CacheKey.keyInfo);
  }

  /**
   * Only the key set is used, so the value is always null; logging the same field twice leaves a
   * single entry.
   */
  private void logChange(String field) {
    if (changeLog == null) {
      changeLog = new Bundle();
    }

    changeLog.putString(field, null);
  }

  /**
   * Removing the last entry leaves an empty but non-null bundle, so containsChanges still returns
   * true afterwards.
   */
  private void unlogChange(String field) {
    if (changeLog != null) {
      changeLog.remove(field);
    }
  }

  public boolean containsChanges() {
    return changeLog != null;
  }

  /**
   * Drops the log without touching the JSON or the cache.
   */
  public void resetChangeLog() {
    changeLog = null;
  }

  /**
   * The result holds only the logged fields, taken from a deep copy of this object; its own log is
   * then cleared so it starts with no pending changes.
   */
  public Gateway copyChanges() {
    Gateway changes = new Gateway();
    changes.mergeChanges(this);
    changes.resetChangeLog();
    return changes;
  }

  /**
   * Copies each field named in src's log into this object and logs it here as well. Copying from a
   * deep copy of src means nested JSON values are not shared between the two objects. A logged
   * name that is no longer in src's JSON makes get() throw, and the exception is rethrown as
   * IllegalArgumentException.
   */
  public void mergeChanges(Gateway src) {
    if (src.changeLog != null) {
      try {
        JSONObject srcJsonObject = new Gateway(src).getJSONObject();
        JSONObject dstJsonObject = this.getJSONObject();

        for (String key : src.changeLog.keySet()) {
          dstJsonObject.put(key, srcJsonObject.get(key));
          logChange(key);
          // The copied field's slot must be reset, or a value cached earlier would hide the merged
          // one.
          cacheMarkDirty(CacheKey.valueOf(key));
        }
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
    }
  }

  /**
   * The extra bundle is created on first request and is parceled alongside the JSON, but no field
   * accessor reads it.
   */
  public Bundle getBundle() {
    if (this.bundle == null) {
      this.bundle = new Bundle();
    }

    return this.bundle;
  }

  @Override
  public String toString() {
    String json = getJSONObject().toString();
    // isEmpty() unparcels the bundles so their contents show in the output
    if (bundle != null) {
      bundle.isEmpty();
    }
    if (changeLog != null) {
      changeLog.isEmpty();
    }
    // Embeds the JSON text and the bundles' own string forms.
    return "Gateway{" + "json='" + json + '\'' + ", bundle=" + bundle + ", changeLog=" + changeLog + '}';
  }

  @Override
  public int describeContents() {
    // No flags are set here, so 0 is returned.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match CREATOR: wrapped JSON, then the extra bundle, then the change log,
    // either of which may be null.
    JsonParcelHelper.wrap(getJSONObject()).writeToParcel(dest, 0);
    dest.writeBundle(this.bundle);
    dest.writeBundle(this.changeLog);
  }
}

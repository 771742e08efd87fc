/*
 * SecureReport is a report record whose field values live in a JSON object held by a
 * GenericClient. Every getter, presence check, setter and clear method passes a CacheKey constant
 * to that client rather than touching a Java field. Instances come from a JSON string or object,
 * from a copy constructor, or from an Android Parcel through CREATOR. validate enforces the
 * required fields and maximum lengths listed in Constraints. copyChanges and mergeChanges move
 * change-tracked edits from one instance to another.
 */
package com.calvotro.common.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.ValueExtractorEnum;
import com.calvotro.sdk.v3.JsonHelper;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance state is genClient, so equality of content, serialization and change tracking
 * all depend on the client's JSON object and change log rather than on declared fields.
 */
public class SecureReport extends GenericParcelable implements Validator, JSONifiable {

  /**
   * The three reads are sequential, so the parcel must hold the wrapped JSON object first, then
   * the bundle, then the change-log bundle; reordering them would hand each value to the wrong
   * setter.
   */
  public static final Parcelable.Creator<SecureReport> CREATOR = new Parcelable.Creator<SecureReport>() {
    @Override public SecureReport createFromParcel(Parcel in) {
      final SecureReport instance = new SecureReport(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
        // getClass() here refers to the anonymous Creator, so its class loader is used to
        // unmarshal the bundle, while the change-log read on the next line passes no loader.
        instance.genClient.setBundle(in.readBundle(getClass().getClassLoader()));
        instance.genClient.setChangeLog(in.readBundle());
      return instance;
    }

    @Override public SecureReport[] newArray(int size) { return new SecureReport[size]; }
  };

  /**
   * Set by every constructor except the protected boolean one; it must be assigned before any
   * accessor runs, since each accessor dereferences it.
   */
  private GenericClient<SecureReport> genClient;

  /**
   * Builds through the JSONObject constructor, so the given object goes to the client as is, with
   * no copy made in this class.
   */
  public static final JSONifiable.Creator<SecureReport> JSON_CREATOR = new JSONifiable.Creator<SecureReport>() {
    @Override
    public SecureReport create(JSONObject jsonObject) {
      return new SecureReport(jsonObject);
    }
  };

  /**
   * Each constant's extractValue reads the JSON key spelled like the constant's own name and asks
   * the client for a specific Java type, so a constant and its key string are kept identical by
   * hand.
   */
  private enum CacheKey implements ValueExtractorEnum<SecureReport> {
    id {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("id", String.class);
        }
    },
    type {
      @Override
      public Object extractValue(SecureReport instance) {
        // type is the only field read with extractEnum, converting the stored value into a
        // SecureReportType rather than returning it as a String.
        return instance.genClient.extractEnum("type", com.calvotro.common.metrics.SecureReportType.class);
      }
    },
    cipherText {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("cipherText", String.class);
        }
    },
    createdTime {
      @Override
      public Object extractValue(SecureReport instance) {
        // Both time fields are read as Long, so getters return boxed values rather than
        // primitives.
        return instance.genClient.extractOther("createdTime", Long.class);
        }
    },
    clientCreatedTime {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("clientCreatedTime", Long.class);
        }
    },
    deviceId {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("deviceId", String.class);
        }
    },
    message {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("message", String.class);
        }
    },
    merchantId {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("merchantId", String.class);
        }
    },
    merchantName {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("merchantName", String.class);
        }
    },
    deviceSerial {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("deviceSerial", String.class);
        }
    },
    clearText {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("clearText", String.class);
        }
    },
    pinDisabled {
      @Override
      public Object extractValue(SecureReport instance) {
        // pinDisabled is the only Boolean field; like the others it comes back boxed.
        return instance.genClient.extractOther("pinDisabled", Boolean.class);
        }
    },
    originatingSerial {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("originatingSerial", String.class);
        }
    },
    originatingCpuId {
      @Override
      public Object extractValue(SecureReport instance) {
        return instance.genClient.extractOther("originatingCpuId", String.class);
      }
    }
  }

  /**
   * These constants document the limits but validate uses the literals 13, 16 and 32 directly, so
   * a change to a limit has to be made in both places to stay consistent.
   */
  public static interface Constraints {
    /** Max length for {@link com.calvotro.common.metrics.SecureReport#getId() id} field. */
    public static final long ID_MAX_LEN = 13;
    /**
     * Only type, cipherText and deviceId are marked required; every other field may be absent and
     * still pass validate.
     */
    public static final boolean ID_IS_REQUIRED = false;
    /** The field is required. */
    public static final boolean TYPE_IS_REQUIRED = true;
    /** The field is required. */
    public static final boolean CIPHERTEXT_IS_REQUIRED = true;
    public static final boolean CREATEDTIME_IS_REQUIRED = false;
    public static final boolean CLIENTCREATEDTIME_IS_REQUIRED = false;
    /** The field is required. */
    public static final boolean DEVICEID_IS_REQUIRED = true;
    public static final boolean MESSAGE_IS_REQUIRED = false;
    public static final boolean MERCHANTID_IS_REQUIRED = false;
    public static final boolean MERCHANTNAME_IS_REQUIRED = false;
    public static final boolean DEVICESERIAL_IS_REQUIRED = false;
    public static final boolean CLEARTEXT_IS_REQUIRED = false;
    public static final boolean PINDISABLED_IS_REQUIRED = false;
    /** Max length for {@link com.calvotro.common.metrics.SecureReport#getOriginatingSerial() originatingSerial} field. */
    public static final long ORIGINATINGSERIAL_MAX_LEN = 16;
    public static final boolean ORIGINATINGSERIAL_IS_REQUIRED = false;
    /** Max length for {@link com.calvotro.common.metrics.SecureReport#getOriginatingCpuId() originatingCpuId} field. */
    public static final long ORIGINATINGCPUID_MAX_LEN = 32;
    public static final boolean ORIGINATINGCPUID_IS_REQUIRED = false;
  }

  /**
   * @return getId <br/>
   */
  public String getId() {
    // The return type is inferred from the assignment target, so no cast is written; getType below
    // casts explicitly because it is enum-typed.
    return genClient.cacheGet(CacheKey.id);
  }

  /**
   * @return getType <br/>
   */
  public com.calvotro.common.metrics.SecureReportType getType() {
    // The cast is to SecureReportType, matching the class that CacheKey.type passes to
    // extractEnum.
    return (com.calvotro.common.metrics.SecureReportType)genClient.cacheGet(CacheKey.type);
  }

  /**
   * @return getCipherText <br/>
   */
  public String getCipherText() {
    return genClient.cacheGet(CacheKey.cipherText);
  }

  /**
   * @return getCreatedTime <br/>
   */
  public Long getCreatedTime() {
    return genClient.cacheGet(CacheKey.createdTime);
  }

  /**
   * @return getClientCreatedTime <br/>
   */
  public Long getClientCreatedTime() {
    return genClient.cacheGet(CacheKey.clientCreatedTime);
  }

  /**
   * @return getDeviceId <br/>
   */
  public String getDeviceId() {
    return genClient.cacheGet(CacheKey.deviceId);
  }

  /**
   * @return getMessage <br/>
   */
  public String getMessage() {
    return genClient.cacheGet(CacheKey.message);
  }

  /**
   * @return getMerchantId <br/>
   */
  public String getMerchantId() {
    return genClient.cacheGet(CacheKey.merchantId);
  }

  /**
   * @return getMerchantName <br/>
   */
  public String getMerchantName() {
    return genClient.cacheGet(CacheKey.merchantName);
  }

  /**
   * @return getDeviceSerial <br/>
   */
  public String getDeviceSerial() {
    return genClient.cacheGet(CacheKey.deviceSerial);
  }

  /**
   * @return getClearText <br/>
   */
  public String getClearText() {
    return genClient.cacheGet(CacheKey.clearText);
  }

  /**
   * @return getPinDisabled <br/>
   */
  public Boolean getPinDisabled() {
    return genClient.cacheGet(CacheKey.pinDisabled);
  }

  /**
   * @return getOriginatingSerial <br/>
   */
  public String getOriginatingSerial() {
    return genClient.cacheGet(CacheKey.originatingSerial);
  }

  /**
   * @return getOriginatingCpuId <br/>
   */
  public String getOriginatingCpuId() {
    return genClient.cacheGet(CacheKey.originatingCpuId);
  }

  /**
   * Binds a fresh client to this instance; the public JSON and copy constructors call this() first
   * so genClient exists before any JSON is set.
   */
  public SecureReport() {
    genClient = new GenericClient<SecureReport>(this);
  }

  /**
   * Returns the raw GenericClient type, so callers lose the SecureReport type argument.
   */
  protected GenericClient getGenericClient() {
    return genClient;
  }


  /** Leaves the generic client uninitialized. */
  protected SecureReport(boolean skipInitializeGenClientForDeepCloneOnly) {
    // Leaves genClient null so a deep-clone path can assign its own client; used any other way,
    // every accessor would throw NullPointerException.
    genClient = null;
  }
  /**
   * @param jsonString     a representation of this object's properties in JSONObject form, a String is used as the constructor parameter type to differentiate from the copy constructor.
   * @throws IllegalArgumentException is thrown when the jsonString does not describe a valid JSONObject.
   */
  public SecureReport(String jsonString) throws IllegalArgumentException {
    // this() must run before the try block, otherwise genClient would still be null when
    // setJsonObject is called.
    this();
    try {
      genClient.setJsonObject(new JSONObject(jsonString));
    } catch (JSONException ex) {
      // Only JSONException is converted; the original exception is kept as the cause so the parse
      // position is not lost.
      throw new IllegalArgumentException("invalid json", ex);
    }
  }

  /**
   * @param json a JSONObject representation of this object
   */
  public SecureReport(JSONObject json) {
    this();
    // The caller's JSONObject is handed straight to the client, unlike the copy constructor, which
    // copies first.
    genClient.setJsonObject(json);
  }

  /**
   * @param src a <code>SecureReport</code> that is to be copied.
   */
  public SecureReport(SecureReport src) {
    this();
    // When the source holds no JSON object the new instance keeps its fresh client; otherwise it
    // receives the result of JsonHelper.deepCopy instead of sharing the source's object.
    if (src.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(src.genClient.getJSONObject()));
    }
  }

  /**
   * @return a JSONObject representation of this object, consistent with the constructor:
   *         <pre><code>
   *         SecureReport obj = ...;
   *         SecureReport objCopy = new SecureReport(obj.getJSONObject());
   *         </code></pre>
   */
  @Override
  public JSONObject getJSONObject() {
    return genClient.getJSONObject();
  }

  /**
   * Verifies that the fields in the object satisfy the length and required-field constraints.
   */
  public void validate() {
    // Checks run in a fixed order: id length, then the three required fields, then the two serial
    // and CPU-id lengths. For example, a 14-character id exceeds the limit of 13 on the first
    // check.
    genClient.validateLength(getId(), 13);
    // The second argument names the field for the client's null check and matches the JSON key
    // used by CacheKey.
    genClient.validateNull(getType(), "type");
    genClient.validateNull(getCipherText(), "cipherText");
    genClient.validateNull(getDeviceId(), "deviceId");
    // originatingSerial allows up to 16 characters and originatingCpuId, on the next line, up to
    // 32; both are optional, so these are length checks only.
    genClient.validateLength(getOriginatingSerial(), 16);
    genClient.validateLength(getOriginatingCpuId(), 32);
  }

  /**
   * Calls cacheValueIsNotNull, while hasId further down calls cacheHasKey, so the two families ask
   * the client different questions about the same key.
   */
  public boolean isNotNullId() {
    return genClient.cacheValueIsNotNull(CacheKey.id);
  }

  public boolean isNotNullType() {
    return genClient.cacheValueIsNotNull(CacheKey.type);
  }

  public boolean isNotNullCipherText() {
    return genClient.cacheValueIsNotNull(CacheKey.cipherText);
  }

  public boolean isNotNullCreatedTime() {
    return genClient.cacheValueIsNotNull(CacheKey.createdTime);
  }

  public boolean isNotNullClientCreatedTime() {
    return genClient.cacheValueIsNotNull(CacheKey.clientCreatedTime);
  }

  public boolean isNotNullDeviceId() {
    return genClient.cacheValueIsNotNull(CacheKey.deviceId);
  }

  public boolean isNotNullMessage() {
    return genClient.cacheValueIsNotNull(CacheKey.message);
  }

  public boolean isNotNullMerchantId() {
    return genClient.cacheValueIsNotNull(CacheKey.merchantId);
  }

  public boolean isNotNullMerchantName() {
    return genClient.cacheValueIsNotNull(CacheKey.merchantName);
  }

  public boolean isNotNullDeviceSerial() {
    return genClient.cacheValueIsNotNull(CacheKey.deviceSerial);
  }

  public boolean isNotNullClearText() {
    return genClient.cacheValueIsNotNull(CacheKey.clearText);
  }

  public boolean isNotNullPinDisabled() {
    return genClient.cacheValueIsNotNull(CacheKey.pinDisabled);
  }

  public boolean isNotNullOriginatingSerial() {
    return genClient.cacheValueIsNotNull(CacheKey.originatingSerial);
  }

  public boolean isNotNullOriginatingCpuId() {
    return genClient.cacheValueIsNotNull(CacheKey.originatingCpuId);
  }

  /**
   * The has* methods pass the same CacheKey constants as the getters and differ only in calling
   * cacheHasKey.
   */
  public boolean hasId() {
    return genClient.cacheHasKey(CacheKey.id);
  }

  public boolean hasType() {
    return genClient.cacheHasKey(CacheKey.type);
  }

  public boolean hasCipherText() {
    return genClient.cacheHasKey(CacheKey.cipherText);
  }

  public boolean hasCreatedTime() {
    return genClient.cacheHasKey(CacheKey.createdTime);
  }

  public boolean hasClientCreatedTime() {
    return genClient.cacheHasKey(CacheKey.clientCreatedTime);
  }

  public boolean hasDeviceId() {
    return genClient.cacheHasKey(CacheKey.deviceId);
  }

  public boolean hasMessage() {
    return genClient.cacheHasKey(CacheKey.message);
  }

  public boolean hasMerchantId() {
    return genClient.cacheHasKey(CacheKey.merchantId);
  }

  public boolean hasMerchantName() {
    return genClient.cacheHasKey(CacheKey.merchantName);
  }

  public boolean hasDeviceSerial() {
    return genClient.cacheHasKey(CacheKey.deviceSerial);
  }

  public boolean hasClearText() {
    return genClient.cacheHasKey(CacheKey.clearText);
  }

  public boolean hasPinDisabled() {
    return genClient.cacheHasKey(CacheKey.pinDisabled);
  }

  public boolean hasOriginatingSerial() {
    return genClient.cacheHasKey(CacheKey.originatingSerial);
  }

  public boolean hasOriginatingCpuId() {
    return genClient.cacheHasKey(CacheKey.originatingCpuId);
  }


  /**
   * @param id sets the field getId
   */
  public SecureReport setId(String id) {
    // setOther returns a SecureReport, so setters can be chained, e.g. new
    // SecureReport().setType(t).setDeviceId(d).
    return genClient.setOther(id, CacheKey.id);
  }

  /**
   * @param type sets the field getType
   */
  public SecureReport setType(com.calvotro.common.metrics.SecureReportType type) {
    // The enum value is passed to setOther like every other field; only reading back uses a
    // separate extractEnum path.
    return genClient.setOther(type, CacheKey.type);
  }

  /**
   * @param cipherText sets the field getCipherText
   */
  public SecureReport setCipherText(String cipherText) {
    return genClient.setOther(cipherText, CacheKey.cipherText);
  }

  /**
   * @param createdTime sets the field getCreatedTime
   */
  public SecureReport setCreatedTime(Long createdTime) {
    return genClient.setOther(createdTime, CacheKey.createdTime);
  }

  /**
   * @param clientCreatedTime sets the field getClientCreatedTime
   */
  public SecureReport setClientCreatedTime(Long clientCreatedTime) {
    return genClient.setOther(clientCreatedTime, CacheKey.clientCreatedTime);
  }

  /**
   * @param deviceId sets the field getDeviceId
   */
  public SecureReport setDeviceId(String deviceId) {
    return genClient.setOther(deviceId, CacheKey.deviceId);
  }

  /**
   * @param message sets the field getMessage
   */
  public SecureReport setMessage(String message) {
    return genClient.setOther(message, CacheKey.message);
  }

  /**
   * @param merchantId sets the field getMerchantId
   */
  public SecureReport setMerchantId(String merchantId) {
    return genClient.setOther(merchantId, CacheKey.merchantId);
  }

  /**
   * @param merchantName sets the field getMerchantName
   */
  public SecureReport setMerchantName(String merchantName) {
    return genClient.setOther(merchantName, CacheKey.merchantName);
  }

  /**
   * @param deviceSerial sets the field getDeviceSerial
   */
  public SecureReport setDeviceSerial(String deviceSerial) {
    return genClient.setOther(deviceSerial, CacheKey.deviceSerial);
  }

  /**
   * @param clearText sets the field getClearText
   */
  public SecureReport setClearText(String clearText) {
    return genClient.setOther(clearText, CacheKey.clearText);
  }

  /**
   * @param pinDisabled sets the field getPinDisabled
   */
  public SecureReport setPinDisabled(Boolean pinDisabled) {
    return genClient.setOther(pinDisabled, CacheKey.pinDisabled);
  }

  /**
   * @param originatingSerial sets the field getOriginatingSerial
   */
  public SecureReport setOriginatingSerial(String originatingSerial) {
    return genClient.setOther(originatingSerial, CacheKey.originatingSerial);
  }

  /**
   * @param originatingCpuId sets the field getOriginatingCpuId
   */
  public SecureReport setOriginatingCpuId(String originatingCpuId) {
    return genClient.setOther(originatingCpuId, CacheKey.originatingCpuId);
  }


  public void clearId() {
    // Each clear method hands one CacheKey to genClient.clear, leaving the other fields untouched.
    genClient.clear(CacheKey.id);
  }

  public void clearType() {
    genClient.clear(CacheKey.type);
  }

  public void clearCipherText() {
    genClient.clear(CacheKey.cipherText);
  }

  public void clearCreatedTime() {
    genClient.clear(CacheKey.createdTime);
  }

  public void clearClientCreatedTime() {
    genClient.clear(CacheKey.clientCreatedTime);
  }

  public void clearDeviceId() {
    genClient.clear(CacheKey.deviceId);
  }

  public void clearMessage() {
    genClient.clear(CacheKey.message);
  }

  public void clearMerchantId() {
    genClient.clear(CacheKey.merchantId);
  }

  public void clearMerchantName() {
    genClient.clear(CacheKey.merchantName);
  }

  public void clearDeviceSerial() {
    genClient.clear(CacheKey.deviceSerial);
  }

  public void clearClearText() {
    genClient.clear(CacheKey.clearText);
  }

  public void clearPinDisabled() {
    genClient.clear(CacheKey.pinDisabled);
  }

  public void clearOriginatingSerial() {
    genClient.clear(CacheKey.originatingSerial);
  }

  public void clearOriginatingCpuId() {
    genClient.clear(CacheKey.originatingCpuId);
  }

  /**
   * Reports whatever the client's change log holds; resetChangeLog below empties it, after which
   * this returns the client's no-change answer.
   */
  public boolean containsChanges() {
    return genClient.containsChanges();
  }

  public void resetChangeLog() {
    genClient.resetChangeLog();
  }

  public SecureReport copyChanges() {
    // The copy starts empty, takes this instance's changes through mergeChanges, then has its own
    // log reset, so it holds the changed values but reports no pending changes of its own.
    SecureReport copy = new SecureReport();
    copy.mergeChanges(this);
    copy.resetChangeLog();
    return copy;
  }

  public void mergeChanges(SecureReport changes) {
    // If the source has no change log nothing is merged. Otherwise a copy of the source is built
    // first, so the JSON passed to the client is not the source's own object, and the source's
    // client is passed along with its change log.
    if (changes.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new SecureReport(changes).getJSONObject(), changes.genClient);
    }
  }
}

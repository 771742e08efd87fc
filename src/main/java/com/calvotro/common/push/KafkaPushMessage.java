/*
 * Holds a message's optional fields inside a JSON object managed by a GenericClient. They are Long
 * message and org device ids, text data, event, app id and device uuid, a PushOperation value,
 * Integer group size and delay, and a list of Long merchants. Every getter, presence check, setter
 * and clearer passes a CacheKey constant to that client, and the constant's extractValue reads its
 * field from the JSON with the type the getter casts to. Edits are tracked in the client's change
 * log, which copyChanges and mergeChanges carry between instances. CREATOR restores an instance
 * from a Parcel and JSON_CREATOR from a JSONObject.
 */
package com.calvotro.common.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.ValueExtractorEnum;
import com.calvotro.sdk.v3.JsonHelper;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KafkaPushMessage extends GenericParcelable implements Validator, JSONifiable {
  /**
   * All ten flags are false, so no field is required and validate has nothing to check.
   */
  public interface Constraints {
     boolean APPID_IS_REQUIRED = false;
     boolean DATA_IS_REQUIRED = false;
     boolean DELAYINMILLIS_IS_REQUIRED = false;
     boolean DEVICEUUID_IS_REQUIRED = false;
     boolean EVENT_IS_REQUIRED = false;
     boolean GROUPSIZE_IS_REQUIRED = false;
     boolean MERCHANTS_IS_REQUIRED = false;
     boolean MESSAGEID_IS_REQUIRED = false;
     boolean ORGDEVICEID_IS_REQUIRED = false;
     boolean PUSHOPERATION_IS_REQUIRED = false;
  }

  /**
   * The Long cast matches CacheKey.messageId, which extracts with Long.class; changing one without
   * the other would throw ClassCastException here.
   */
  public Long getMessageId() {
    return (Long)genClient.cacheGet(CacheKey.messageId);
  }

  public String getData() {
    return (String)genClient.cacheGet(CacheKey.data);
  }

  public String getEvent() {
    return (String)genClient.cacheGet(CacheKey.event);
  }

  public String getAppId() {
    return (String)genClient.cacheGet(CacheKey.appId);
  }

  public Long getOrgDeviceId() {
    return (Long)genClient.cacheGet(CacheKey.orgDeviceId);
  }

  /**
   * Unlike the other scalar fields this value comes from extractEnum, so the cast to PushOperation
   * relies on that extractor rather than extractOther.
   */
  public PushOperation getPushOperation() {
    return (PushOperation)genClient.cacheGet(CacheKey.pushOperation);
  }

  /**
   * Integer rather than Long because CacheKey.groupSize extracts with Integer.class;
   * getDelayInMillis follows the same pattern.
   */
  public Integer getGroupSize() {
    return (Integer)genClient.cacheGet(CacheKey.groupSize);
  }

  public Integer getDelayInMillis() {
    return (Integer)genClient.cacheGet(CacheKey.delayInMillis);
  }

  public String getDeviceUuid() {
    return (String)genClient.cacheGet(CacheKey.deviceUuid);
  }

  /**
   * Unchecked cast of the list built by extractListOther with Long elements.
   */
  public List<Long> getMerchants() {
    return (List<Long>)genClient.cacheGet(CacheKey.merchants);
  }

  /**
   * Binds each JSON field name to its extractor and expected type; the ten constants line up one
   * to one with the ten getters.
   */
  private enum CacheKey implements ValueExtractorEnum<KafkaPushMessage> {
    messageId {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("messageId", Long.class);
      }
    },
    data {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("data", String.class);
      }
    },
    event {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("event", String.class);
      }
    },
    appId {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("appId", String.class);
      }
    },
    orgDeviceId {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("orgDeviceId", Long.class);
      }
    },
    pushOperation {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        // Converts the stored value into a PushOperation constant; how an unmatched name is
        // treated rests with GenericClient.extractEnum.
        return instance.genClient.extractEnum("pushOperation", PushOperation.class);
      }
    },
    groupSize {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("groupSize", Integer.class);
      }
    },
    delayInMillis {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("delayInMillis", Integer.class);
      }
    },
    deviceUuid {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        return instance.genClient.extractOther("deviceUuid", String.class);
      }
    },
    merchants {
    @Override
      public Object extractValue(KafkaPushMessage instance) {
        // Each element is read as Long, matching the List<Long> cast in getMerchants.
        return instance.genClient.extractListOther("merchants", Long.class);
      }
    },

  }

  /**
   * Holds the JSON and change log; every public accessor dereferences it.
   */
  private  GenericClient<KafkaPushMessage> genClient;

  protected GenericClient getGenericClient() {
    return genClient;
  }

  public KafkaPushMessage () {
    genClient = new GenericClient<KafkaPushMessage>(this);
  }

  /**
   * genClient stays null here, so any accessor on an instance made this way throws
   * NullPointerException.
   */
  protected KafkaPushMessage(boolean init) {
    genClient = null;
  }

  /**
   * Parse errors become IllegalArgumentException with the JSONException as cause; for example the
   * text "not json" fails when JSONObject parses it.
   */
  public KafkaPushMessage(String jsonStr) throws IllegalArgumentException {
    this();
    try {
      genClient.setJsonObject(new JSONObject(jsonStr));
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid json", e);
    }
  }

  public KafkaPushMessage (JSONObject json) {
    this();
    genClient.setJsonObject(json);
  }

  /**
   * Copies only when src holds JSON, using JsonHelper.deepCopy; otherwise the new instance keeps
   * the client created by this().
   */
  public KafkaPushMessage (KafkaPushMessage src) {
    this();
    if (src.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(src.genClient.getJSONObject()));
    } 
  }

  public JSONObject getJSONObject () {
    return genClient.getJSONObject();
  }

  /**
   * Performs no checks, consistent with every Constraints flag being false.
   */
  public void validate () {
  }

  public boolean isNotNullMessageId() {
    return genClient.cacheValueIsNotNull(CacheKey.messageId);
  }

  public boolean isNotNullData() {
    return genClient.cacheValueIsNotNull(CacheKey.data);
  }

  public boolean isNotNullEvent() {
    return genClient.cacheValueIsNotNull(CacheKey.event);
  }

  public boolean isNotNullAppId() {
    return genClient.cacheValueIsNotNull(CacheKey.appId);
  }

  public boolean isNotNullOrgDeviceId() {
    return genClient.cacheValueIsNotNull(CacheKey.orgDeviceId);
  }

  public boolean isNotNullPushOperation() {
    return genClient.cacheValueIsNotNull(CacheKey.pushOperation);
  }

  public boolean isNotNullGroupSize() {
    return genClient.cacheValueIsNotNull(CacheKey.groupSize);
  }

  public boolean isNotNullDelayInMillis() {
    return genClient.cacheValueIsNotNull(CacheKey.delayInMillis);
  }

  public boolean isNotNullDeviceUuid() {
    return genClient.cacheValueIsNotNull(CacheKey.deviceUuid);
  }

  public boolean isNotNullMerchants() {
    return genClient.cacheValueIsNotNull(CacheKey.merchants);
  }

  /**
   * Returns false both for a missing list and an empty one; the && stops getMerchants().isEmpty()
   * from running on null.
   */
  public boolean isNotEmptyMerchants() {
    return isNotNullMerchants() && !getMerchants().isEmpty();
  }

  /**
   * Uses cacheHasKey, whereas isNotNullMessageId uses cacheValueIsNotNull; the two are separate
   * client checks.
   */
  public boolean hasMessageId () {
    return genClient.cacheHasKey(CacheKey.messageId);
  }

  public boolean hasData () {
    return genClient.cacheHasKey(CacheKey.data);
  }

  public boolean hasEvent () {
    return genClient.cacheHasKey(CacheKey.event);
  }

  public boolean hasAppId () {
    return genClient.cacheHasKey(CacheKey.appId);
  }

  public boolean hasOrgDeviceId () {
    return genClient.cacheHasKey(CacheKey.orgDeviceId);
  }

  public boolean hasPushOperation () {
    return genClient.cacheHasKey(CacheKey.pushOperation);
  }

  public boolean hasGroupSize () {
    return genClient.cacheHasKey(CacheKey.groupSize);
  }

  public boolean hasDelayInMillis () {
    return genClient.cacheHasKey(CacheKey.delayInMillis);
  }

  public boolean hasDeviceUuid () {
    return genClient.cacheHasKey(CacheKey.deviceUuid);
  }

  public boolean hasMerchants () {
    return genClient.cacheHasKey(CacheKey.merchants);
  }

  public KafkaPushMessage setMessageId(Long newValue) {
    return genClient.setOther(newValue, CacheKey.messageId);
  }

  public KafkaPushMessage setData(String newValue) {
    return genClient.setOther(newValue, CacheKey.data);
  }

  public KafkaPushMessage setEvent(String newValue) {
    return genClient.setOther(newValue, CacheKey.event);
  }

  public KafkaPushMessage setAppId(String newValue) {
    return genClient.setOther(newValue, CacheKey.appId);
  }

  public KafkaPushMessage setOrgDeviceId(Long newValue) {
    return genClient.setOther(newValue, CacheKey.orgDeviceId);
  }

  /**
   * Stores the enum through setOther, the same path as plain values, while reading it back goes
   * through extractEnum.
   */
  public KafkaPushMessage setPushOperation(PushOperation newValue) {
    return genClient.setOther(newValue, CacheKey.pushOperation);
  }

  public KafkaPushMessage setGroupSize(Integer newValue) {
    return genClient.setOther(newValue, CacheKey.groupSize);
  }

  public KafkaPushMessage setDelayInMillis(Integer newValue) {
    return genClient.setOther(newValue, CacheKey.delayInMillis);
  }

  public KafkaPushMessage setDeviceUuid(String newValue) {
    return genClient.setOther(newValue, CacheKey.deviceUuid);
  }

  /**
   * Lists use setArrayOther rather than setOther, matching extractListOther on the read side.
   */
  public KafkaPushMessage setMerchants(List<Long> newValue) {
    return genClient.setArrayOther(newValue, CacheKey.merchants);
  }

  /**
   * Removes the field through the client under CacheKey.messageId; the other clear methods differ
   * only in the key they pass.
   */
  public void clearMessageId () {
    genClient.clear(CacheKey.messageId);
  }

  public void clearData () {
    genClient.clear(CacheKey.data);
  }

  public void clearEvent () {
    genClient.clear(CacheKey.event);
  }

  public void clearAppId () {
    genClient.clear(CacheKey.appId);
  }

  public void clearOrgDeviceId () {
    genClient.clear(CacheKey.orgDeviceId);
  }

  public void clearPushOperation () {
    genClient.clear(CacheKey.pushOperation);
  }

  public void clearGroupSize () {
    genClient.clear(CacheKey.groupSize);
  }

  public void clearDelayInMillis () {
    genClient.clear(CacheKey.delayInMillis);
  }

  public void clearDeviceUuid () {
    genClient.clear(CacheKey.deviceUuid);
  }

  public void clearMerchants () {
    genClient.clear(CacheKey.merchants);
  }

  /**
   * Delegates to the client's change tracking; resetChangeLog resets what this reports.
   */
  public boolean containsChanges () {
    return genClient.containsChanges();
  }

  public void resetChangeLog () {
    genClient.resetChangeLog();
  }

  /**
   * Creates a blank message, merges this one's changes into it, then resets the copy's change log,
   * so the result holds the changed values but reports no pending changes.
   */
  public KafkaPushMessage copyChanges() {
    KafkaPushMessage toReturn = new KafkaPushMessage();
    toReturn.mergeChanges(this);
    toReturn.resetChangeLog();
    return toReturn;
  }

  /**
   * Skips sources with no change log; otherwise merges the JSON of a fresh copy of the source,
   * built by the copy constructor, along with the source's client.
   */
  public void mergeChanges(KafkaPushMessage modifiedFields) {
    if (modifiedFields.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new KafkaPushMessage(modifiedFields).getJSONObject(), modifiedFields.genClient);
    }
  }

  public static final Parcelable.Creator<KafkaPushMessage> CREATOR = new Parcelable.Creator<KafkaPushMessage>() {
    // Reads three items in a fixed order: the wrapped JSON, a bundle loaded with the Creator's
    // class loader, then the change-log bundle; the order must match the order in which they were
    // written.
    public KafkaPushMessage createFromParcel(Parcel in) {
      KafkaPushMessage instance = new KafkaPushMessage(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      instance.genClient.setBundle(in.readBundle(getClass().getClassLoader()));
      instance.genClient.setChangeLog(in.readBundle());
      return instance;
    }

    // Array factory required by Parcelable.Creator; its elements start out null.
    public KafkaPushMessage[] newArray(int size) {
      return new KafkaPushMessage[size];
    }
  };

  /**
   * Builds an instance from an already parsed JSONObject through the JSON constructor.
   */
  public static final JSONifiable.Creator<KafkaPushMessage> JSON_CREATOR = new JSONifiable.Creator<KafkaPushMessage>() {
    public KafkaPushMessage create(JSONObject jsonObject) {
      return new KafkaPushMessage(jsonObject);
    }
  };

}

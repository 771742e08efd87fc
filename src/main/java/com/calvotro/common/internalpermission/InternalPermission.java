package com.calvotro.common.internalpermission;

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
 * <p>Encapsulates an internal permission.</p>
 */
public class InternalPermission extends GenericParcelable implements Validator, JSONifiable {
  /**
   * Holds the backing JSON, the value cache and the change log; every accessor below goes through
   * it.
   */
  private GenericClient<InternalPermission> genClient;

  /**
   * Per-Type interface that contains constraints to be used.
   */
  public interface Constraints {
    /**
     * Whether or not {@link #getLabel()} is required.
     */
    public boolean LABEL_IS_REQUIRED = false;
    /**
     * The maximum length of {@link #getLabel()}.
     */
    public long LABEL_MAX_LEN = 127;
    /**
     * Whether or not {@link #getName()} is required.
     */
    public boolean NAME_IS_REQUIRED = false;
    /**
     * The maximum length of {@link #getName()}.
     */
    public long NAME_MAX_LEN = 127;
  }

  @Override
  protected GenericClient getGenericClient() {
    return genClient;
  }

  public InternalPermission() {
    genClient = new GenericClient<InternalPermission>(this);
  }

  /**
   * Leaves genClient null, so no accessor of this class can be called on such an instance.
   */
  protected InternalPermission(boolean suppressDefaultInit) {
    genClient = null;
  }

  public InternalPermission(JSONObject jsonObject) {
    this();
    genClient.setJsonObject(jsonObject);
  }

  /**
   * Parse errors surface as IllegalArgumentException with the JSONException as cause.
   */
  public InternalPermission(String jsonString) throws IllegalArgumentException {
    this();
    try {
      genClient.setJsonObject(new JSONObject(jsonString));
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid json", e);
    }
  }

  /**
   * Deep copy, so later edits to either object leave the other alone; a source with no JSON yields
   * an empty permission.
   */
  public InternalPermission(InternalPermission internalPermission) {
    this();
    if (internalPermission.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(internalPermission.genClient.getJSONObject()));
    }
  }

  public JSONObject getJSONObject() {
    return genClient.getJSONObject();
  }

  /**
   * Each constant names the JSON key and the type extractOther reads for it; all accessors key on
   * these.
   */
  private enum CacheKey implements ValueExtractorEnum<InternalPermission> {
    label{@Override public Object extractValue(InternalPermission obj){return obj.genClient.extractOther("label", String.class);}},
    name{@Override public Object extractValue(InternalPermission obj){return obj.genClient.extractOther("name", String.class);}}
  }

  /**
   * Limits match Constraints: 127 for both label and name.
   */
  public void validate() {
    genClient.validateLength(getLabel(), 127);
    genClient.validateLength(getName(), 127);
  }

  /**
   * @return The value, or null if it is not set.
   */
  public String getLabel() {
    return (String) genClient.cacheGet(CacheKey.label);
  }

  /**
   * @return The value, or null if it is not set.
   */
  public String getName() {
    return (String) genClient.cacheGet(CacheKey.name);
  }


  /**
   * Use in conjunction with {@link #setLabel}.
   *
   * @return true if the value should be listed in the {@link JSONObject}
   */
  public boolean isNotNullLabel() {
    return genClient.cacheValueIsNotNull(CacheKey.label);
  }

  /**
   * Use in conjunction with {@link #setName}.
   *
   * @return true if the value should be listed in the {@link JSONObject}
   */
  public boolean isNotNullName() {
    return genClient.cacheValueIsNotNull(CacheKey.name);
  }


  /**
   * True if this internal permission has a(n) label property.  Useful for differentiating between null and "unset" values.
   *
   * @return true if this internal permission has a(n) label property.
   */
  public boolean hasLabel() {
    return genClient.cacheHasKey(CacheKey.label);
  }

  /**
   * True if this internal permission has a(n) name property.  Useful for differentiating between null and "unset" values.
   *
   * @return true if this internal permission has a(n) name property.
   */
  public boolean hasName() {
    return genClient.cacheHasKey(CacheKey.name);
  }


  public InternalPermission setLabel(java.lang.String label) {
    return genClient.setOther(label, CacheKey.label);
  }

  public InternalPermission setName(java.lang.String name) {
    return genClient.setOther(name, CacheKey.name);
  }


  public void clearLabel() {
    genClient.clear(CacheKey.label);
  }

  public void clearName() {
    genClient.clear(CacheKey.name);
  }


  /**
   * @return true if any properties have been changed or set
   */
  public boolean containsChanges() {
    return genClient.containsChanges();
  }

  /**
   * Strips the object of any change history
   */
  public void resetChangeLog() {
    genClient.resetChangeLog();
  }

  /**
   * @return a copy of the object only including changes from the original
   */
  public InternalPermission copyChanges() {
    // The change log is reset after merging, so the copy holds the changed values without change
    // history of its own.
    InternalPermission internalPermission = new InternalPermission();
    internalPermission.mergeChanges(this);
    internalPermission.resetChangeLog();
    return internalPermission;
  }

  /**
   * Sets all of the properties present in updates to this object
   * @param updates
   */
  public void mergeChanges(InternalPermission updates) {
    // Updates without a change log are ignored. They are copied first so the merged JSON shares no
    // objects with updates.
    if (updates.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new InternalPermission(updates).getJSONObject(), updates.genClient);
    }
  }

  public static final Parcelable.Creator<InternalPermission> CREATOR =
      new Parcelable.Creator<InternalPermission>() {
        // Reads must keep this order: JSON, then the cached bundle using this class's loader, then
        // the change log.
        @Override public InternalPermission createFromParcel(Parcel source) {
          InternalPermission internalPermission = new InternalPermission(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(source).unwrap());
          internalPermission.genClient.setBundle(source.readBundle(getClass().getClassLoader()));
          internalPermission.genClient.setChangeLog(source.readBundle());
          return internalPermission;
        }

        @Override public InternalPermission[] newArray(int size) {
          return new InternalPermission[size];
        }
      };

  public static final JSONifiable.Creator<InternalPermission> JSON_CREATOR =
      new JSONifiable.Creator<InternalPermission>() {
        @Override public InternalPermission create(JSONObject jsonObject) {
          return new InternalPermission(jsonObject);
        }
      };

}

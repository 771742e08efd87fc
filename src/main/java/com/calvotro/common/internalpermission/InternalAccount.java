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
 * <p>Encapsulates an internal account.</p>
 */
public class InternalAccount extends GenericParcelable implements Validator, JSONifiable {
  /**
   * Holds the backing JSON, the value cache and the change log; every accessor below goes through
   * it.
   */
  private GenericClient<InternalAccount> genClient;

  /**
   * Per-Type interface that contains constraints to be used.
   */
  public interface Constraints {
    /**
     * Whether or not {@link #getId()} is required.
     */
    public boolean ID_IS_REQUIRED = false;
    /**
     * The maximum length of {@link #getId()}.
     */
    public long ID_MAX_LEN = 13;
    /**
     * Whether or not {@link #getLdapName()} is required.
     */
    public boolean LDAPNAME_IS_REQUIRED = false;
    /**
     * The maximum length of {@link #getLdapName()}.
     */
    public long LDAPNAME_MAX_LEN = 127;
    /**
     * Whether or not {@link #getInternalGroupName()} is required.
     */
    public boolean INTERNALGROUPNAME_IS_REQUIRED = false;
    /**
     * The maximum length of {@link #getInternalGroupName()}.
     */
    public long INTERNALGROUPNAME_MAX_LEN = 127;
    /**
     * Whether or not {@link #getLastLogin()} is required.
     */
    public boolean LASTLOGIN_IS_REQUIRED = false;
  }

  @Override
  protected GenericClient getGenericClient() {
    return genClient;
  }

  public InternalAccount() {
    genClient = new GenericClient<InternalAccount>(this);
  }

  /**
   * Leaves genClient null, so no accessor of this class can be called on such an instance.
   */
  protected InternalAccount(boolean suppressDefaultInit) {
    genClient = null;
  }

  public InternalAccount(JSONObject jsonObject) {
    this();
    genClient.setJsonObject(jsonObject);
  }

  /**
   * Parse errors surface as IllegalArgumentException with the JSONException as cause.
   */
  public InternalAccount(String jsonString) throws IllegalArgumentException {
    this();
    try {
      genClient.setJsonObject(new JSONObject(jsonString));
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid json", e);
    }
  }

  /**
   * Deep copy, so later edits to either object leave the other alone; a source with no JSON yields
   * an empty account.
   */
  public InternalAccount(InternalAccount internalAccount) {
    this();
    if (internalAccount.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(internalAccount.genClient.getJSONObject()));
    }
  }

  public JSONObject getJSONObject() {
    return genClient.getJSONObject();
  }

  /**
   * Each constant names the JSON key and the type extractOther reads for it; getters, has,
   * isNotNull, set and clear methods all key on these.
   */
  private enum CacheKey implements ValueExtractorEnum<InternalAccount> {
    id{@Override public Object extractValue(InternalAccount obj){return obj.genClient.extractOther("id", String.class);}},
    ldapName{@Override public Object extractValue(InternalAccount obj){return obj.genClient.extractOther("ldapName", String.class);}},
    internalGroupName{@Override public Object extractValue(InternalAccount obj){return obj.genClient.extractOther("internalGroupName", String.class);}},
    lastLogin{@Override public Object extractValue(InternalAccount obj){return obj.genClient.extractOther("lastLogin", Long.class);}}
  }

  /**
   * Limits match Constraints: 13 for id, 127 for ldapName and internalGroupName; lastLogin has no
   * length rule.
   */
  public void validate() {
    genClient.validateLength(getId(), 13);
    genClient.validateLength(getLdapName(), 127);
    genClient.validateLength(getInternalGroupName(), 127);
  }

  /**
   * @return The value, or null if it is not set.
   */
  public String getId() {
    return (String) genClient.cacheGet(CacheKey.id);
  }

  /**
   * @return The value, or null if it is not set.
   */
  public String getLdapName() {
    return (String) genClient.cacheGet(CacheKey.ldapName);
  }

  /**
   * @return The value, or null if it is not set.
   */
  public String getInternalGroupName() {
    return (String) genClient.cacheGet(CacheKey.internalGroupName);
  }

  public Long getLastLogin() {
    return (Long) genClient.cacheGet(CacheKey.lastLogin);
  }


  /**
   * Use in conjunction with {@link #setId}.
   *
   * @return true if the value should be listed in the {@link JSONObject}
   */
  public boolean isNotNullId() {
    return genClient.cacheValueIsNotNull(CacheKey.id);
  }

  /**
   * Use in conjunction with {@link #setLdapName}.
   *
   * @return true if the value should be listed in the {@link JSONObject}
   */
  public boolean isNotNullLdapName() {
    return genClient.cacheValueIsNotNull(CacheKey.ldapName);
  }

  /**
   * Use in conjunction with {@link #setInternalGroupName}.
   *
   * @return true if the value should be listed in the {@link JSONObject}
   */
  public boolean isNotNullInternalGroupName() {
    return genClient.cacheValueIsNotNull(CacheKey.internalGroupName);
  }

  /**
   * Use in conjunction with {@link #setLastLogin}.
   *
   * @return true if the value should be listed in the {@link JSONObject}
   */
  public boolean isNotNullLastLogin() {
    return genClient.cacheValueIsNotNull(CacheKey.lastLogin);
  }


  /**
   * True if this internal account has a(n) id property.  Useful for differentiating between null and "unset" values.
   *
   * @return true if this internal account has a(n) id property.
   */
  public boolean hasId() {
    return genClient.cacheHasKey(CacheKey.id);
  }

  /**
   * True if this internal account has a(n) ldapName property.  Useful for differentiating between null and "unset" values.
   *
   * @return true if this internal account has a(n) ldapName property.
   */
  public boolean hasLdapName() {
    return genClient.cacheHasKey(CacheKey.ldapName);
  }

  /**
   * True if this internal account has a(n) internalGroupName property.  Useful for differentiating between null and "unset" values.
   *
   * @return true if this internal account has a(n) internalGroupName property.
   */
  public boolean hasInternalGroupName() {
    return genClient.cacheHasKey(CacheKey.internalGroupName);
  }

  /**
   * True if this internal account has a(n) lastLogin property.  Useful for differentiating between null and "unset" values.
   *
   * @return true if this internal account has a(n) lastLogin property.
   */
  public boolean hasLastLogin() {
    return genClient.cacheHasKey(CacheKey.lastLogin);
  }


  public InternalAccount setId(java.lang.String id) {
    return genClient.setOther(id, CacheKey.id);
  }

  public InternalAccount setLdapName(java.lang.String ldapName) {
    return genClient.setOther(ldapName, CacheKey.ldapName);
  }

  public InternalAccount setInternalGroupName(java.lang.String internalGroupName) {
    return genClient.setOther(internalGroupName, CacheKey.internalGroupName);
  }

  public InternalAccount setLastLogin(Long lastLogin) {
    return genClient.setOther(lastLogin, CacheKey.lastLogin);
  }


  public void clearId() {
    genClient.clear(CacheKey.id);
  }

  public void clearLdapName() {
    genClient.clear(CacheKey.ldapName);
  }

  public void clearInternalGroupName() {
    genClient.clear(CacheKey.internalGroupName);
  }

  public void clearLastLogin() {
    genClient.clear(CacheKey.lastLogin);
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
  public InternalAccount copyChanges() {
    // The change log is reset after merging, so the copy holds the changed values without change
    // history of its own.
    InternalAccount internalAccount = new InternalAccount();
    internalAccount.mergeChanges(this);
    internalAccount.resetChangeLog();
    return internalAccount;
  }

  /**
   * Sets all of the properties present in updates to this object
   * @param updates
   */
  public void mergeChanges(InternalAccount updates) {
    // Updates without a change log are ignored. They are copied first so the merged JSON shares no
    // objects with updates.
    if (updates.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new InternalAccount(updates).getJSONObject(), updates.genClient);
    }
  }

  public static final Parcelable.Creator<InternalAccount> CREATOR =
      new Parcelable.Creator<InternalAccount>() {
        // Reads must keep this order: JSON, then the cached bundle using this class's loader, then
        // the change log.
        @Override public InternalAccount createFromParcel(Parcel source) {
          InternalAccount internalAccount = new InternalAccount(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(source).unwrap());
          internalAccount.genClient.setBundle(source.readBundle(getClass().getClassLoader()));
          internalAccount.genClient.setChangeLog(source.readBundle());
          return internalAccount;
        }

        @Override public InternalAccount[] newArray(int size) {
          return new InternalAccount[size];
        }
      };

  public static final JSONifiable.Creator<InternalAccount> JSON_CREATOR =
      new JSONifiable.Creator<InternalAccount>() {
        @Override public InternalAccount create(JSONObject jsonObject) {
          return new InternalAccount(jsonObject);
        }
      };

}

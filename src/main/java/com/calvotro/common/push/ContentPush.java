/*
 * Holds a set of optional fields: method, uri, a map of string values, a where string and a list
 * of where arguments. They are kept as a JSON object owned by a GenericClient, with typed getters,
 * presence checks, setters and clearers over it. Each accessor hands a CacheKey constant to the
 * client, and that constant's extractValue reads its field from the JSON with the matching type.
 * The client also keeps a change log, which copyChanges and mergeChanges use to move edits between
 * instances. Instances can be rebuilt from a Parcel through CREATOR or from a parsed JSONObject
 * through JSON_CREATOR.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPush extends GenericParcelable implements Validator, JSONifiable {
  /**
   * Every flag is false, so no field is mandatory, and validate checks nothing to match.
   */
  public interface Constraints {
     boolean METHOD_IS_REQUIRED = false;
     boolean URI_IS_REQUIRED = false;
     boolean VALUES_IS_REQUIRED = false;
     boolean WHEREARGS_IS_REQUIRED = false;
     boolean WHERE_IS_REQUIRED = false;
  }

  public String getMethod() {
    // The String cast holds because CacheKey.method extracts the field with String.class.
    return (String)genClient.cacheGet(CacheKey.method);
  }

  public String getUri() {
    return (String)genClient.cacheGet(CacheKey.uri);
  }

  /**
   * Unchecked cast; CacheKey.values builds this map with extractMap typed to String values.
   */
  public Map<String, String> getValues() {
    return (Map<String, String>)genClient.cacheGet(CacheKey.values);
  }

  public String getWhere() {
    return (String)genClient.cacheGet(CacheKey.where);
  }

  /**
   * The list comes from extractListOther with String elements, so each entry is read as a String.
   */
  public List<String> getWhereArgs() {
    return (List<String>)genClient.cacheGet(CacheKey.whereArgs);
  }

  /**
   * Ties each field name to how its value is read from the JSON; getters, has, isNotNull, set and
   * clear methods all pass these constants to the client instead of raw field names.
   */
  private enum CacheKey implements ValueExtractorEnum<ContentPush> {
    method {
    @Override
      public Object extractValue(ContentPush instance) {
        return instance.genClient.extractOther("method", String.class);
      }
    },
    uri {
    @Override
      public Object extractValue(ContentPush instance) {
        return instance.genClient.extractOther("uri", String.class);
      }
    },
    values {
    @Override
      public Object extractValue(ContentPush instance) {
        return instance.genClient.<String>extractMap("values");
      }
    },
    where {
    @Override
      public Object extractValue(ContentPush instance) {
        return instance.genClient.extractOther("where", String.class);
      }
    },
    whereArgs {
    @Override
      public Object extractValue(ContentPush instance) {
        return instance.genClient.extractListOther("whereArgs", String.class);
      }
    },

  }

  /**
   * Owns the JSON and change log for this instance; every accessor dereferences it, so it must be
   * non-null before any of them is called.
   */
  private  GenericClient<ContentPush> genClient;

  protected GenericClient getGenericClient() {
    return genClient;
  }

  public ContentPush () {
    genClient = new GenericClient<ContentPush>(this);
  }

  /**
   * Leaves genClient null, so getters, setters and getJSONObject throw NullPointerException on an
   * instance made this way.
   */
  protected ContentPush(boolean init) {
    genClient = null;
  }

  /**
   * Malformed text surfaces as IllegalArgumentException with the JSONException as its cause; for
   * example the input "{" fails inside the JSONObject parser.
   */
  public ContentPush(String jsonStr) throws IllegalArgumentException {
    this();
    try {
      genClient.setJsonObject(new JSONObject(jsonStr));
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid json", e);
    }
  }

  /**
   * Takes an already parsed object, so unlike the String constructor there is no parse step that
   * can fail here.
   */
  public ContentPush (JSONObject json) {
    this();
    genClient.setJsonObject(json);
  }

  /**
   * Copies src's JSON through JsonHelper.deepCopy only when src holds one; otherwise the new
   * instance keeps the client set up by this().
   */
  public ContentPush (ContentPush src) {
    this();
    if (src.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(src.genClient.getJSONObject()));
    } 
  }

  public JSONObject getJSONObject () {
    return genClient.getJSONObject();
  }

  public void validate () {
  }

  public boolean isNotNullMethod() {
    return genClient.cacheValueIsNotNull(CacheKey.method);
  }

  public boolean isNotNullUri() {
    return genClient.cacheValueIsNotNull(CacheKey.uri);
  }

  public boolean isNotNullValues() {
    return genClient.cacheValueIsNotNull(CacheKey.values);
  }

  /**
   * Short-circuits on null so isEmpty is never called on a missing map; an empty map yields false
   * just like an absent one.
   */
  public boolean isNotEmptyValues() {
    return isNotNullValues() && !getValues().isEmpty();
  }

  public boolean isNotNullWhere() {
    return genClient.cacheValueIsNotNull(CacheKey.where);
  }

  public boolean isNotNullWhereArgs() {
    return genClient.cacheValueIsNotNull(CacheKey.whereArgs);
  }

  public boolean isNotEmptyWhereArgs() {
    return isNotNullWhereArgs() && !getWhereArgs().isEmpty();
  }

  /**
   * Uses cacheHasKey, while isNotNullMethod uses cacheValueIsNotNull; the two are separate client
   * checks.
   */
  public boolean hasMethod () {
    return genClient.cacheHasKey(CacheKey.method);
  }

  public boolean hasUri () {
    return genClient.cacheHasKey(CacheKey.uri);
  }

  public boolean hasValues () {
    return genClient.cacheHasKey(CacheKey.values);
  }

  public boolean hasWhere () {
    return genClient.cacheHasKey(CacheKey.where);
  }

  public boolean hasWhereArgs () {
    return genClient.cacheHasKey(CacheKey.whereArgs);
  }

  public ContentPush setMethod(String newValue) {
    return genClient.setOther(newValue, CacheKey.method);
  }

  public ContentPush setUri(String newValue) {
    return genClient.setOther(newValue, CacheKey.uri);
  }

  /**
   * The map goes through setOther, while the list field uses setArrayOther; the client's result is
   * returned as a ContentPush.
   */
  public ContentPush setValues(Map<String, String> newValue) {
    return genClient.setOther(newValue, CacheKey.values);
  }

  public ContentPush setWhere(String newValue) {
    return genClient.setOther(newValue, CacheKey.where);
  }

  public ContentPush setWhereArgs(List<String> newValue) {
    return genClient.setArrayOther(newValue, CacheKey.whereArgs);
  }

  public void clearMethod () {
    genClient.clear(CacheKey.method);
  }

  public void clearUri () {
    genClient.clear(CacheKey.uri);
  }

  public void clearValues () {
    genClient.clear(CacheKey.values);
  }

  public void clearWhere () {
    genClient.clear(CacheKey.where);
  }

  public void clearWhereArgs () {
    genClient.clear(CacheKey.whereArgs);
  }

  public boolean containsChanges () {
    return genClient.containsChanges();
  }

  public void resetChangeLog () {
    genClient.resetChangeLog();
  }

  /**
   * Builds a fresh instance, merges this one's changes into it, then resets its change log so the
   * copy holds the changed values but reports no pending changes.
   */
  public ContentPush copyChanges() {
    ContentPush toReturn = new ContentPush();
    toReturn.mergeChanges(this);
    toReturn.resetChangeLog();
    return toReturn;
  }

  /**
   * Does nothing when the source has no change log; otherwise merges the JSON of a copy of the
   * source, made by the copy constructor, together with the source's client.
   */
  public void mergeChanges(ContentPush modifiedFields) {
    if (modifiedFields.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new ContentPush(modifiedFields).getJSONObject(), modifiedFields.genClient);
    }
  }

  public static final Parcelable.Creator<ContentPush> CREATOR = new Parcelable.Creator<ContentPush>() {
    // Reads in a fixed order: the wrapped JSON, then a bundle loaded with the Creator's class
    // loader, then the change-log bundle; the order must match the order in which they were
    // written.
    public ContentPush createFromParcel(Parcel in) {
      ContentPush instance = new ContentPush(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      instance.genClient.setBundle(in.readBundle(getClass().getClassLoader()));
      instance.genClient.setChangeLog(in.readBundle());
      return instance;
    }

    public ContentPush[] newArray(int size) {
      return new ContentPush[size];
    }
  };

  /**
   * Lets generic code build an instance from a parsed JSONObject through the JSON constructor.
   */
  public static final JSONifiable.Creator<ContentPush> JSON_CREATOR = new JSONifiable.Creator<ContentPush>() {
    public ContentPush create(JSONObject jsonObject) {
      return new ContentPush(jsonObject);
    }
  };

}

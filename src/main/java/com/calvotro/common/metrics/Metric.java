/*
 * Represents one metric record as a JSON object with the keys id, host, name, time, value and
 * tags, held by a GenericClient. The getters and the has, isNotNull, set and clear methods pass a
 * CacheKey constant to genClient. That constant's name is the JSON key, and its extractValue turns
 * the raw JSON into a String or, for tags, a list of Tag. A Metric can be built empty, from JSON
 * text or an object, or as a copy of another Metric. It can cross process boundaries through
 * CREATOR and writeToParcel. copyChanges and mergeChanges pass the change log kept by genClient
 * between instances.
 */
package com.calvotro.common.metrics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.ValueExtractorEnum;
import com.calvotro.sdk.v3.JsonHelper;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Metric implements android.os.Parcelable, Validator, JSONifiable {

  public static final Parcelable.Creator<Metric> CREATOR = new Parcelable.Creator<Metric>() {
    @Override
    public Metric createFromParcel(Parcel in) {
      // Reads in a fixed order: the wrapped JSON, then the bundle, then the change log, and this
      // must match the order the parcel was written in.
      Metric instance = new Metric(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Uses this creator's class loader so that the values inside the bundle can be resolved.
      instance.genClient.setBundle(in.readBundle(getClass().getClassLoader()));
      instance.genClient.setChangeLog(in.readBundle());
      return instance;
    }

    @Override
    public Metric[] newArray(int size) {
      return new Metric[size];
    }
  };

  /**
   * Builds a Metric around the given JSON object through the matching constructor.
   */
  public static final JSONifiable.Creator<Metric> JSON_CREATOR = new JSONifiable.Creator<Metric>() {
    @Override
    public Metric create(JSONObject jsonObject) {
      return new Metric(jsonObject);
    }
  };

  /**
   * Every flag is false, so no field is required, and validate likewise checks nothing.
   */
  public interface Constraints {

    boolean ID_IS_REQUIRED = false;

    boolean HOST_IS_REQUIRED = false;

    boolean NAME_IS_REQUIRED = false;

    boolean TIME_IS_REQUIRED = false;

    boolean VALUE_IS_REQUIRED = false;

    boolean TAGS_IS_REQUIRED = false;

  }

  /**
   * Each constant's name() is the JSON key it reads; five of them read a String, and tags reads a
   * list of Tag built by Tag.JSON_CREATOR.
   */
  private enum CacheKey implements ValueExtractorEnum<Metric> {

    id {
      @Override
      public Object extractValue(Metric instance) {
        return instance.genClient.extractOther(id.name(), String.class);
      }
    },

    host {
      @Override
      public Object extractValue(Metric instance) {
        return instance.genClient.extractOther(host.name(), String.class);
      }
    },

    name {
      @Override
      public Object extractValue(Metric instance) {
        return instance.genClient.extractOther(name.name(), String.class);
      }
    },

    time {
      @Override
      public Object extractValue(Metric instance) {
        return instance.genClient.extractOther(time.name(), String.class);
      }
    },

    value {
      @Override
      public Object extractValue(Metric instance) {
        return instance.genClient.extractOther(value.name(), String.class);
      }
    },

    tags {
      @Override
      public Object extractValue(Metric instance) {
        return instance.genClient.extractListRecord(tags.name(), Tag.JSON_CREATOR);
      }
    };

  }

  /**
   * Holds the JSON, the value cache and the change log for this instance; every accessor goes
   * through it.
   */
  private GenericClient<Metric> genClient = new GenericClient<Metric>(this);

  public String getId() {
    return (String) genClient.cacheGet(CacheKey.id);
  }

  public String getHost() {
    return (String) genClient.cacheGet(CacheKey.host);
  }

  public String getName() {
    return (String) genClient.cacheGet(CacheKey.name);
  }

  public String getTime() {
    return (String) genClient.cacheGet(CacheKey.time);
  }

  public String getValue() {
    return (String) genClient.cacheGet(CacheKey.value);
  }

  public List<Tag> getTags() {
    // The unchecked cast relies on the tags extractor returning a list of Tag.
    return (List<Tag>) genClient.cacheGet(CacheKey.tags);
  }

  public Metric() {
  }

  /**
   * When src has no JSON the copy stays empty; otherwise the copy gets its JSON from
   * JsonHelper.deepCopy.
   */
  public Metric(Metric src) {
    if (src.genClient.getJsonObject() != null) {
      genClient.setJsonObject(JsonHelper.deepCopy(src.genClient.getJSONObject()));
    }
  }

  /**
   * Parse failures surface as IllegalArgumentException with the JSONException as the cause, e.g.
   * "{" fails while "{}" gives a Metric with no fields.
   */
  public Metric(final String input) throws IllegalArgumentException {
    try {
      genClient.setJsonObject(new JSONObject(input));
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid json", e);
    }
  }

  public Metric(JSONObject input) {
    genClient.setJsonObject(input);
  }

  @Override
  public JSONObject getJSONObject() {
    return genClient.getJSONObject();
  }

  @Override
  public void validate() {
  }

  public boolean isNotNullId() {
    return genClient.cacheValueIsNotNull(CacheKey.id);
  }

  public boolean isNotNullHost() {
    return genClient.cacheValueIsNotNull(CacheKey.host);
  }

  public boolean isNotNullName() {
    return genClient.cacheValueIsNotNull(CacheKey.name);
  }

  public boolean isNotNullTime() {
    return genClient.cacheValueIsNotNull(CacheKey.time);
  }

  public boolean isNotNullValue() {
    return genClient.cacheValueIsNotNull(CacheKey.value);
  }

  public boolean isNotNullTags() {
    return genClient.cacheValueIsNotNull(CacheKey.tags);
  }

  /**
   * Checks not-null first, so getTags is called only when a tags value is present and isEmpty
   * never runs on null.
   */
  public boolean isNotEmptyTags() {
    return isNotNullTags() && !getTags().isEmpty();
  }

  public boolean hasId() {
    return genClient.cacheHasKey(CacheKey.id);
  }

  public boolean hasHost() {
    return genClient.cacheHasKey(CacheKey.host);
  }

  public boolean hasName() {
    return genClient.cacheHasKey(CacheKey.name);
  }

  public boolean hasTime() {
    return genClient.cacheHasKey(CacheKey.time);
  }

  public boolean hasValue() {
    return genClient.cacheHasKey(CacheKey.value);
  }

  public boolean hasTags() {
    return genClient.cacheHasKey(CacheKey.tags);
  }

  public Metric setId(String id) {
    return genClient.setOther(id, CacheKey.id);
  }

  public Metric setHost(String host) {
    return genClient.setOther(host, CacheKey.host);
  }

  public Metric setName(String name) {
    return genClient.setOther(name, CacheKey.name);
  }

  public Metric setTime(String time) {
    return genClient.setOther(time, CacheKey.time);
  }

  public Metric setValue(String value) {
    return genClient.setOther(value, CacheKey.value);
  }

  /**
   * Uses setArrayRecord, unlike the other setters, because tags holds a list of records rather
   * than a single value.
   */
  public Metric setTags(List<Tag> tags) {
    return genClient.setArrayRecord(tags, CacheKey.tags);
  }

  public void clearId() {
    genClient.clear(CacheKey.id);
  }

  public void clearHost() {
    genClient.clear(CacheKey.host);
  }

  public void clearName() {
    genClient.clear(CacheKey.name);
  }

  public void clearTime() {
    genClient.clear(CacheKey.time);
  }

  public void clearValue() {
    genClient.clear(CacheKey.value);
  }

  public void clearTags() {
    genClient.clear(CacheKey.tags);
  }

  public boolean containsChanges() {
    return genClient.containsChanges();
  }

  public void resetChangeLog() {
    genClient.resetChangeLog();
  }

  /**
   * Builds an empty Metric, merges this instance's changes into it, then resets the copy's own
   * change log before returning it.
   */
  public Metric copyChanges() {
    Metric ret = new Metric();
    ret.mergeChanges(this);
    ret.resetChangeLog();
    return ret;
  }

  public void mergeChanges(Metric src) {
    // When src has no change log nothing is merged; otherwise the merge receives a fresh copy of
    // src's JSON along with src's client.
    if (src.genClient.getChangeLog() != null) {
      genClient.mergeChanges(new Metric(src).getJSONObject(), src.genClient);
    }
  }

  public Bundle getBundle() {
    return genClient.getBundle();
  }

  @Override
  public String toString() {
    return genClient.toString();
  }

  @Override
  public int describeContents() {
    // 0 because the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Delegates entirely to genClient; CREATOR reads the JSON, the bundle and the change log back
    // in that order.
    genClient.writeToParcel(dest, flags);
  }
}

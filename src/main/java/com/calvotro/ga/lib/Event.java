/*
 * Describes an event hit. toMap turns it into the ordered parameter map that CloverAnalytics
 * sends. writeToParcel and CREATOR copy all its fields, including the inherited ones and the
 * custom dimensions, through a Parcel. action can be set directly or chained through action(),
 * which returns this.
 */
package com.calvotro.ga.lib;

import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event hit: category, action, label and value.
 */
public class Event extends Hit<Event> {
    private static final String PARAM_ACTION = "&ea";

    public String action;

    public Event() {
    }

    public Event action(String action) {
        this.action = action;
        return this;
    }

    @Override
    protected Event self() {
        return this;
    }

    /**
     * Unset fields are left out.
     */
    @Override
    public Map<String, String> toMap() {
        // LinkedHashMap keeps the insertion order, so the hit type comes first and the custom
        // dimensions come last.
        Map<String, String> map = new LinkedHashMap<>();
        // The type is always present, even when every other field is unset.
        map.put(PARAM_TYPE, "event");
        put(map, PARAM_CATEGORY, category);
        put(map, PARAM_ACTION, action);
        put(map, PARAM_LABEL, label);
        // value is a Long, for example 42, which is sent as "42". A null value adds no key.
        put(map, PARAM_VALUE, value == null ? null : value.toString());
        put(map, PARAM_SCREEN_NAME, screenName);
        // Each dimension's key comes from its index through PARAM_FORMAT_CUSTOM_DIM. Two
        // dimensions with the same index keep only the later value.
        for (CustomDimension dimension : customDimensions) {
            put(map, String.format(PARAM_FORMAT_CUSTOM_DIM, dimension.index), dimension.value);
        }
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingId);
        dest.writeString(category);
        dest.writeString(action);
        dest.writeString(label);
        // writeValue is used because value may be null. It pairs with the readValue call in
        // createFromParcel.
        dest.writeValue(value);
        dest.writeString(screenName);
        // The fields must stay in the same order as the reads below, or each read picks up the
        // wrong field.
        dest.writeTypedList(customDimensions);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            Event event = new Event();
            event.trackingId = in.readString();
            event.category = in.readString();
            event.action = in.readString();
            event.label = in.readString();
            event.value = (Long) in.readValue(Long.class.getClassLoader());
            event.screenName = in.readString();
            // readTypedList fills the customDimensions list that already belongs to the new event.
            in.readTypedList(event.customDimensions, CustomDimension.CREATOR);
            return event;
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}

package com.calvotro.ga.lib;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * {@link Hit} is a class representing one hit for GA.
 * {@link #toMap} returns the map representing the hit query.
 */
public abstract class Hit<T extends Hit<T>> implements Parcelable {
    // Keys for message
    protected final String KEY_TRACKING_ID = "i";
    protected final String KEY_CATEGORY = "c";
    protected final String KEY_LABEL = "l";
    protected final String KEY_VALUE = "v";
    protected final String KEY_CUSTOM_DIMENSIONS = "cds";
    protected final String KEY_SCREEN_NAME = "s";

    protected final String PARAM_SCREEN_NAME = "&cd";
    protected final String PARAM_TYPE = "&t";
    protected final String PARAM_CATEGORY = "&ec";
    protected final String PARAM_LABEL = "&el";
    protected final String PARAM_VALUE = "&ev";
    /**
     * Formatted with the dimension index, e.g. index 3 gives "&cd3".
     */
    protected final String PARAM_FORMAT_CUSTOM_DIM = "&cd%d";

    public String trackingId;
    public String category;
    public String label;
    /**
     * Boxed so that "never set" (null) differs from a real value of 0.
     */
    public Long value;
    public String screenName;
    public ArrayList<CustomDimension> customDimensions;

    public Hit() {
        trackingId = null;
        category = null;
        label = null;
        value = null;
        screenName = null;
        // Starts empty and is never null after construction, so subclasses can iterate it without
        // a check.
        customDimensions = new ArrayList<>();
    }

    /**
     * Sets the tracking id
     */
    public T trackingId(String trackingId) {
        this.trackingId = trackingId;
        return self();
    }

    /**
     * Sets the category
     */
    public T category(String category) {
        this.category = category;
        return self();
    }

    /**
     * Sets the label
     */
    public T label(String label) {
        this.label = label;
        return self();
    }

    /**
     * Sets the value
     */
    public T value(long value) {
        this.value = value;
        return self();
    }

    /**
     * Adds a custom dimension
     */
    public T customDimension(int index, String value) {
        // Appends without checking the index, so the same index added twice gives two entries.
        customDimensions.add(new CustomDimension(index, value));
        return self();
    }

    /**
     * Sets the screenName
     */
    public T screenName(String screenName) {
        this.screenName = screenName;
        return self();
    }

    /**
     * Returns this typed as the subclass, so chained setters keep the concrete hit type.
     */
    protected abstract T self();

    /**
     * Generates the map representing the hit.
     */
    public abstract Map<String, String> toMap();
}

/*
 * Stores one tip suggestion: id, name, percentage and whether it is enabled.
 */
package com.calvotro.core.api.tip_suggestions;

public class TipSuggestion {

    /**
     * Leaves isEnabled null, because the field is a Boolean rather than a boolean.
     */
    public TipSuggestion() {
    }

    public TipSuggestion(String id, String name, Long tip_percentage, boolean isEnabled) {
        this.id = id;
        this.name = name;
        this.percentage = tip_percentage;
        this.isEnabled = isEnabled;
    }

    public String id;
    public String name;
    public Long percentage;
    public Boolean isEnabled;
}

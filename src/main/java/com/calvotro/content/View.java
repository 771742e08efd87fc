/*
 * Holds a view's name, set once by the constructor and final.
 */
package com.calvotro.content;

/**
 * A named view (table) of a content schema.
 */
public class View {
    public final String name;

    public View(String name) { this.name = name; }
}

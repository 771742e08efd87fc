/*
 * Declares the hooks an activity forwards to a delegate: creation in three stages, content views,
 * the menu inflater and menu invalidation, the title, configuration changes, resume, stop and
 * destroy. Stub implements every hook as a no-op, returns null from getMenuInflater and false from
 * isInterceptNativeMethods.
 */
package com.calvotro.common2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Receives the activity's lifecycle, content view, title and menu calls. When
 * isInterceptNativeMethods() is true, the activity hands content views, the menu inflater and menu
 * invalidation to the delegate instead of its own implementation.
 */
public interface CommonActivityDelegate {
    /**
     * The saved-state bundle is passed as the activity receives it, so it is null on a first
     * start.
     */
    void onPreCreate(Bundle savedInstanceState);
    void onCreate(Bundle savedInstanceState);
    void onPostCreate(Bundle savedInstanceState);
    /**
     * Stub returns null here, which fits only because it also reports no interception; a delegate
     * that returns true from isInterceptNativeMethods needs a real inflater.
     */
    MenuInflater getMenuInflater();
    void setContentView(int layoutResID);
    void setContentView(View view);
    void setContentView(View view, ViewGroup.LayoutParams params);
    void addContentView(View view, ViewGroup.LayoutParams params);
    void onPostResume();
    void setTitle(CharSequence title);
    /**
     * Checked by the activity to decide who handles content views, the menu inflater and menu
     * invalidation; the lifecycle hooks carry no such switch.
     */
    boolean isInterceptNativeMethods();
    void onConfigurationChanged(Configuration newConfig);
    void onStop();
    void onDestroy();
    void invalidateOptionsMenu();

    /**
     * Does nothing and intercepts nothing, so the activity keeps its own behaviour.
     */
    CommonActivityDelegate Stub = new CommonActivityDelegate() {
        @Override public void onPreCreate(Bundle savedInstanceState) {}
        @Override public void onCreate(Bundle savedInstanceState) {}
        @Override public void onPostCreate(Bundle savedInstanceState) {}
        @Override public MenuInflater getMenuInflater() { return null; }
        @Override public void setContentView(int layoutResID) {}
        @Override public void setContentView(View view) {}
        @Override public void setContentView(View view, ViewGroup.LayoutParams params) {}
        @Override public void addContentView(View view, ViewGroup.LayoutParams params) {}
        @Override public void onPostResume() {}
        @Override public void setTitle(CharSequence title) {}
        @Override public boolean isInterceptNativeMethods() { return false; }
        @Override public void onConfigurationChanged(Configuration newConfig) {}
        @Override public void onStop() {}
        @Override public void onDestroy() {}
        @Override public void invalidateOptionsMenu() {}
    };
}

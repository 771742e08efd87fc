/*
 * Adapts an AppCompatDelegate created for one activity to the CommonActivityDelegate interface,
 * forwarding each lifecycle, menu, title and content-view call to it unchanged. onPreCreate has to
 * run before onCreate, and the extra methods expose the support action bar.
 */
package com.calvotro.common.appcompat;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvotro.common2.CommonActivityDelegate;

public class CommonAppCompatDelegate implements CommonActivityDelegate {

    private AppCompatDelegate mDelegate;

    public CommonAppCompatDelegate(Activity activity) {
        // Passing null as the callback means the delegate reports no action mode events back to
        // the activity.
        mDelegate = AppCompatDelegate.create(activity, null);
    }

    /**
     * Interceptable methods.
     */

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before onCreate, while the activity's layout
        // inflater has no factory yet; otherwise appcompat cannot substitute its widgets during
        // inflation.
        mDelegate.installViewFactory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        mDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return mDelegate.getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content views go through the delegate so they are placed inside appcompat's decor along
        // with the action bar.
        mDelegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        mDelegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mDelegate.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        mDelegate.addContentView(view, params);
    }

    @Override
    public void onPostResume() {
        mDelegate.onPostResume();
    }

    @Override
    public void setTitle(CharSequence title) {
        mDelegate.setTitle(title);
    }

    @Override
    public boolean isInterceptNativeMethods() {
        return true;
    }

    /**
     * Native proxy methods.
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        mDelegate.onStop();
    }

    @Override
    public void onDestroy() {
        mDelegate.onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        mDelegate.invalidateOptionsMenu();
    }

    /**
     * Additional methods.
     */

    public ActionBar getSupportActionBar() {
        return mDelegate.getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // The toolbar becomes the support action bar, and getSupportActionBar then returns the bar
        // that wraps it.
        mDelegate.setSupportActionBar(toolbar);
    }
}

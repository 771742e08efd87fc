/*
 * Wraps every screen's layout in a shared shell with a navigation drawer, using a lazily created
 * AppCompat delegate. onCreate keeps the saved state. setContentView inflates the shell, puts the
 * screen's layout into its content frame and builds a CommonNavigation from the delegate. The
 * options menu and the back button ask that navigation first and fall back to the default
 * behaviour.
 */
package com.calvotro.common.appcompat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.calvotro.common2.CommonActivity;
import com.calvotro.common2.CommonActivityDelegate;

/**
 * A CommonActivity with AppCompat views, a toolbar as its action bar and a navigation drawer. The
 * content layout is placed inside the drawer layout; where the drawer is disabled, home shows a back
 * arrow and goes to onHomePressed.
 */
public abstract class CommonNavigationActivity extends CommonActivity {
    private CommonAppCompatDelegate appCompatDelegate;
    private CommonNavigation navigation;
    private Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept before super.onCreate so that setContentView, which receives no bundle, can pass it
        // to the navigation setup even when it runs during super.onCreate.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * Whether this screen offers the navigation drawer (hamburger) rather than a back arrow.
     */
    public abstract boolean isNavigationEnabled(@Nullable Bundle savedInstanceState);

    @Override
    public CommonActivityDelegate getDelegate() {
        // Called from CommonActivity.onCreate before any field of this class could be set there.
        if (appCompatDelegate == null) {
            appCompatDelegate = new CommonAppCompatDelegate(this);
        }
        return appCompatDelegate;
    }

    public ActionBar getSupportActionBar() {
        return appCompatDelegate.getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.common_navigation_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        // Navigation exists only after setContentView; until then the null checks below leave menu
        // and back handling to the superclass.
        navigation = new CommonNavigation(this, appCompatDelegate);
        navigation.setup(savedInstanceState, isNavigationEnabled(savedInstanceState));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (navigation != null && navigation.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (navigation == null || !navigation.onBackPressed()) {
            super.onBackPressed();
        }
    }
}

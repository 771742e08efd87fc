/*
 * Creates a toolbar menu item whose action view is a SearchView built from the Callback. The
 * callback provides the hint, the current query and the activity, and it receives every text
 * change. Each createMenuItem call builds a new SearchView, so the query state lives in the
 * callback rather than in the view.
 */
package com.calvotro.common.appcompat.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.calvotro.common.appcompat.CommonNavigationActivity;
import com.calvotro.common.appcompat.R;
import com.calvotro.common2.MenuBuilder;

/**
 * Adds a search field to the toolbar: an AppCompat SearchView shown as a search icon that opens
 * into the field. A rebuilt menu reopens it with the callback's current query; every change of the
 * text goes to the callback.
 */
public class ToolbarSearchViewMenuItemBuilder implements MenuBuilder.MenuItemBuilder {

    public interface Callback {
        String getQueryString();
        String getHint();
        Activity getContext();
        void onQueryChanged(String newQuery);
    }

    private final Callback callback;

    public ToolbarSearchViewMenuItemBuilder(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getMenuItemId() {
        return R.id.menu_toolbar_search;
    }

    @Override
    public void createMenuItem(Activity context, Menu menu, MenuItem oldMenuItem) {
        final SearchView searchView = new SearchView(themedContext(callback.getContext()));
        searchView.setQueryHint(callback.getHint());
        String query = callback.getQueryString();
        // An empty or null query leaves the view collapsed to its icon. Otherwise it is opened and
        // filled without submitting, and its focus is cleared so that it does not take input focus
        // on rebuild.
        if (!TextUtils.isEmpty(query)) {
            searchView.setIconified(false);
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
        // Set after the query is restored, so restoring does not count as a change.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus; returning true keeps SearchView from running its
                // default submit action.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                callback.onQueryChanged(newText);
                return true;
            }
        });
        // The hint also serves as the item's title.
        MenuItem item = menu.add(Menu.NONE, getMenuItemId(), Menu.NONE, callback.getHint());
        item.setActionView(searchView);
        // ALWAYS keeps the field in the toolbar rather than in the overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * The toolbar's theme, so the field matches the toolbar's colours.
     */
    private static Context themedContext(Activity activity) {
        // Falls back to the activity itself when it is not a CommonNavigationActivity or has no
        // support action bar yet.
        if (activity instanceof CommonNavigationActivity) {
            ActionBar actionBar = ((CommonNavigationActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                return actionBar.getThemedContext();
            }
        }
        return activity;
    }
}

/*
 * Connects an activity's toolbar, drawer layout and navigation view. The toolbar becomes the
 * support action bar, the drawer holds a menu with a header and footer, and the home button opens
 * the drawer. setup must be called once the views exist; it runs the action bar, navigation view,
 * menu preparation and drawer enabling in that order, calling the optional Listener at each stage.
 * Item taps are forwarded to a separate selection listener and close the drawer when it reports
 * them handled. The activity calls onOptionsItemSelected and onBackPressed from its own handlers.
 */
package com.calvotro.common.appcompat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calvotro.common2.CommonActivity;

public class CommonNavigation {

    /**
     * During setup the hooks run as onCreateActionBar, onCreateNavigationMenu,
     * onCreateNavigationView, then onPrepareNavigationMenu; onCreateNavigationMenu may return null
     * to get the default menu.
     */
    public interface Listener {
        void onCreateActionBar(Bundle savedInstanceState,
                               Toolbar toolbar,
                               ActionBar actionBar);
        void onCreateNavigationView(Bundle savedInstanceState,
                                    CommonNavigationView navigationView);
        void onPrepareNavigationMenu(CommonNavigationView navigationView,
                                     Menu menu);
        Menu onCreateNavigationMenu(Bundle savedInstanceState,
                                    CommonNavigationView navigationView);
    }

    private Activity context;
    private Listener listener;
    private CommonAppCompatDelegate appCompatDelegate;
    private DrawerLayout drawerLayout;
    private CommonNavigationView navigationView;
    private Toolbar toolbar;

    private CommonNavigationView.NavigationItemSelectedListener navigationItemSelectedListener;

    public CommonNavigation(Activity context, CommonAppCompatDelegate appCompatDelegate) {
        // The views are looked up by id, so the activity's content view must already contain them;
        // a missing id leaves a null field that later calls dereference.
        this(
                context,
                appCompatDelegate,
                (DrawerLayout) context.findViewById(R.id.drawer_layout),
                (CommonNavigationView) context.findViewById(R.id.navigation_view),
                (Toolbar) context.findViewById(R.id.toolbar)
        );
    }

    public CommonNavigation(Activity context,
                            CommonAppCompatDelegate appCompatDelegate,
                            DrawerLayout drawerLayout,
                            CommonNavigationView navigationView,
                            Toolbar toolbar) {
        this.context = context;
        this.appCompatDelegate = appCompatDelegate;
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
        this.toolbar = toolbar;
    }

    public void setup(Bundle savedInstanceState,
                      boolean navigationDrawerEnabled) {

        // The toolbar is installed first so the getSupportActionBar call on the next line returns
        // the bar that wraps it.
        appCompatDelegate.setSupportActionBar(toolbar);

        onCreateActionBar(savedInstanceState, toolbar, appCompatDelegate.getSupportActionBar());
        onCreateNavigationView(savedInstanceState, navigationView);
        // Preparation runs after onCreateNavigationView has built the menu, so the listener sees
        // the finished items.
        onPrepareNavigationMenu(navigationView, navigationView.getMenu());
        // This also sets the navigation view's enabled flag, which onOptionsItemSelected and
        // isNavigationEnabled read.
        setHomeAsNavigationEnabled(navigationDrawerEnabled);
    }

    public void setNavigationItemSelectedListener(CommonNavigationView.NavigationItemSelectedListener navigationItemSelectedListener) {
        this.navigationItemSelectedListener = navigationItemSelectedListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Listener methods.
     */

    protected void onCreateActionBar(Bundle savedInstanceState, Toolbar toolbar, ActionBar actionBar) {
        if (listener != null) {
            listener.onCreateActionBar(savedInstanceState, toolbar, actionBar);
        }
    }

    protected void onCreateNavigationView(Bundle savedInstanceState, CommonNavigationView navigationView) {
        // The field is read at tap time, so a selection listener set after setup still takes
        // effect; with none, taps return false and the drawer stays open.
        navigationView.setNavigationItemSelectedListener(new CommonNavigationView.NavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(int menuItemId) {
                boolean success = false;
                if (navigationItemSelectedListener != null) {
                    success = navigationItemSelectedListener.onNavigationItemSelected(menuItemId);
                }
                if (success) {
                    closeNavigationDrawer();
                }
                return success;
            }
        });
        // Header, menu and footer are inflated in that order, and the listener hook runs after all
        // three so it can reach any of them.
        navigationView.inflateHeaderView(ScreenUtils.getNavigationDrawerHeaderLayout(context));
        onCreateNavigationMenu(savedInstanceState, navigationView);
        navigationView.inflateFooterView(ScreenUtils.getNavigationDrawerFooterLayout(context));
        if (listener != null) {
            listener.onCreateNavigationView(savedInstanceState, navigationView);
        }
        onCreateSyncButton(navigationView);
    }

    protected void onCreateSyncButton(CommonNavigationView navigationView) {
        View syncButton = navigationView.findViewById(R.id.header_sync_btn);
        if (syncButton != null) {
            syncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while an animation is still set on the icon are ignored, so repeated
                    // taps do not start several refreshes at once.
                    if (v.getAnimation() == null) {
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.sync_icon_anim);
                        // A repeat count of 2 plays the animation three times in all.
                        anim.setRepeatCount(2);

                        v.startAnimation(anim);
                        // The refresh is only requested when the hosting activity is a
                        // CommonActivity; otherwise the icon just spins.
                        if (context instanceof CommonActivity) {
                            ((CommonActivity) context).systemWideRefresh();
                        }
                    }
                }
            });
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        int id = item.getItemId();

        // Home opens the drawer only while navigation is enabled; when it is disabled the method
        // returns false and the activity handles the home press itself.
        if (id == android.R.id.home && navigationView.isEnabled()) {
            drawerLayout.openDrawer(Gravity.START);
            success = true;
        }
        return success;
    }

    public boolean onBackPressed() {
        // True means the press was used to close the drawer, and the activity should skip its own
        // back handling.
        boolean isNavigationDrawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
        if (isNavigationDrawerOpen) {
            closeNavigationDrawer();
        }
        return isNavigationDrawerOpen;
    }

    /**
     * Called when the navigation menu is created.
     * Override this method, if you want to change the menu, shown in the {@link android.support.v4.widget.DrawerLayout} on the left side of the screen.
     * Don't forget to call <code>super.onCreateNavigationMenu</code> if you override this method.
     *
     * @param savedInstanceState the saved instance state.
     */
    protected Menu onCreateNavigationMenu(Bundle savedInstanceState, CommonNavigationView navigationView) {
        Menu menu = null;
        if (listener != null) {
            menu = listener.onCreateNavigationMenu(savedInstanceState, navigationView);
        }
        // The default menu is used when no listener is set or the listener returns null.
        if (menu == null) {
            menu = navigationView.inflateMenu(R.menu.default_navigation_menu, context.getMenuInflater());
        }
        MenuItem menuItem = menu.findItem(R.id.menu_app_name);
        // An item with id menu_app_name, if present, is titled with the app's label resource.
        if (menuItem != null) {
            menuItem.setTitle(context.getApplicationInfo().labelRes);
        }

        return menu;
    }

    public void setHomeAsNavigationEnabled(boolean enabled) {
        ActionBar actionBar = appCompatDelegate.getSupportActionBar();
        if (enabled) {
            // When enabled, the drawer can be swiped, the app icon shows as the logo and home
            // shows the hamburger icon. When disabled, the drawer is closed and then locked
            // closed, the logo is removed and home shows a back arrow. The home button is
            // displayed either way.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable appIconDrawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            setActionBarLogo(appIconDrawable);
            actionBar.setHomeAsUpIndicator(ScreenUtils.getActionBarHamburgerIcon(context));
        } else {
            closeNavigationDrawer();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(null);
            actionBar.setHomeAsUpIndicator(ScreenUtils.getActionBarArrowBackIcon(context));
        }
        navigationView.setEnabled(enabled);
    }

    public void displayApplicationIcon() {
        Drawable appIconDrawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        setActionBarLogo(appIconDrawable);
    }

    public void removeNavigationDrawer() {
        ActionBar actionBar = appCompatDelegate.getSupportActionBar();
        // Only hides the home button; the drawer lock mode and the navigation view's enabled flag
        // stay as they were.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    public boolean isNavigationEnabled() {
        return navigationView.isEnabled();
    }

    public void setActionBarLogo(Drawable logoDrawable) {
        toolbar.setLogo(logoDrawable);
        // The toolbar shows the logo in a child ImageView, found here by matching the drawable
        // instance; its height is then capped at the theme's actionBarIconSize and its right
        // padding set.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View maybeImageView = toolbar.getChildAt(i);
            if (maybeImageView instanceof ImageView) {
                ImageView imageView = (ImageView) maybeImageView;
                if (logoDrawable == imageView.getDrawable()) {
                    imageView.setAdjustViewBounds(true);
                    int maxHeight = context.getResources().getDimensionPixelSize(ScreenUtils.resolveThemeResourseIdAttribute(context, R.attr.actionBarIconSize));
                    imageView.setMaxHeight(maxHeight);

                    int paddingRightInPx = context.getResources().getDimensionPixelSize(R.dimen.toolbar_app_icon_padding);
                    imageView.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(), paddingRightInPx, imageView.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Prepares the application menu just before it is shown.
     *
     * @param menu {@link android.view.Menu} to update.
     */

    protected void onPrepareNavigationMenu(CommonNavigationView navigationView, Menu menu) {
        if (listener != null) {
            listener.onPrepareNavigationMenu(navigationView, menu);
        }
    }

    public void invalidateNavigationMenu(boolean refresh) {
        if (refresh) {
            // Passing true rebuilds the menu with a null saved state before it is prepared and
            // redrawn.
            onCreateNavigationMenu(null, navigationView);
        }
        onPrepareNavigationMenu(navigationView, navigationView.getMenu());
        navigationView.invalidateMenu();
        navigationView.invalidate();
    }

    public void closeNavigationDrawer() {
        drawerLayout.closeDrawers();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public CommonNavigationView getNavigationView() {
        return navigationView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}

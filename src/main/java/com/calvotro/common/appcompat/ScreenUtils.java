/*
 * Supplies the drawer's header and footer layouts, the hamburger and back-arrow toolbar icons as
 * AppCompat DrawerArrowDrawables, and theme lookups for a resource id and for whether the action
 * bar is large.
 */
package com.calvotro.common.appcompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.TypedValue;

/**
 * Screen-dependent resources of the navigation drawer and the toolbar.
 */
public final class ScreenUtils {
    /**
     * Action bars of at least this height (dp) count as large; AppCompat's is 64dp on tablets.
     */
    private static final int LARGE_ACTION_BAR_DP = 64;

    private ScreenUtils() {}

    /**
     * Returns the same layout for any context.
     */
    public static int getNavigationDrawerHeaderLayout(Context context) {
        return R.layout.navigation_drawer_header;
    }

    public static int getNavigationDrawerFooterLayout(Context context) {
        return R.layout.navigation_drawer_footer;
    }

    public static Drawable getActionBarHamburgerIcon(Context context) {
        return new DrawerArrowDrawable(context);
    }

    /**
     * The hamburger drawn fully turned into an arrow.
     */
    public static Drawable getActionBarArrowBackIcon(Context context) {
        DrawerArrowDrawable arrow = new DrawerArrowDrawable(context);
        // Progress 0 draws the three bars and progress 1 the finished arrow.
        arrow.setProgress(1f);
        return arrow;
    }

    /**
     * The resource id the theme attribute points to, 0 when the theme does not set it.
     */
    public static int resolveThemeResourseIdAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references in the theme to the final resource.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static boolean isLargeActionBar(Context context) {
        TypedValue value = new TypedValue();
        // A theme without actionBarSize counts as not large.
        if (!context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            return false;
        }
        float height = TypedValue.complexToDimension(value.data, context.getResources().getDisplayMetrics());
        // Pixels divided by density give dp: 112 px at density 2 is 56 dp, not large, while 128 px
        // at density 2 is 64 dp, large.
        return height / context.getResources().getDisplayMetrics().density >= LARGE_ACTION_BAR_DP;
    }
}

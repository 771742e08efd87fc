/*
 * Builds a vertical drawer panel out of three stacked sections: a header and a footer sized to
 * their content, and a menu section that fills the space between them. Menu items are held in a
 * MenuBuilder and turned into plain TextView rows by invalidateMenu, which inflateMenu calls
 * itself. After changing items through getMenu, the caller must call invalidateMenu for the rows
 * to follow. Each row's click reads the listener at tap time, so a listener set later still
 * reaches existing rows.
 */
package com.calvotro.common.appcompat;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The navigation drawer's content: a header, the menu's visible items as rows, and a footer. A
 * tap on a row reports the item's id to the listener.
 */
public class CommonNavigationView extends LinearLayout {

    public interface NavigationItemSelectedListener {
        boolean onNavigationItemSelected(int menuItemId);
    }

    private final LinearLayout headerLayout;
    private final LinearLayout menuLayout;
    private final LinearLayout footerLayout;
    private Menu menu;
    private NavigationItemSelectedListener listener;

    public CommonNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = addSection(0);
        menuLayout = addSection(1);
        footerLayout = addSection(0);
        // Starts with an empty menu so getMenu never returns null before inflateMenu.
        menu = new MenuBuilder(context);
    }

    private LinearLayout addSection(float weight) {
        LinearLayout section = new LinearLayout(getContext());
        section.setOrientation(VERTICAL);
        // Sections with weight 0 wrap their content; the weighted one gets height 0 and takes all
        // remaining space.
        addView(section, new LayoutParams(LayoutParams.MATCH_PARENT, weight == 0 ? LayoutParams.WRAP_CONTENT : 0, weight));
        return section;
    }

    public void setNavigationItemSelectedListener(NavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View inflateHeaderView(int layoutRes) {
        return inflateInto(layoutRes, headerLayout);
    }

    public View inflateFooterView(int layoutRes) {
        return inflateInto(layoutRes, footerLayout);
    }

    private View inflateInto(int layoutRes, LinearLayout section) {
        // Inflated with the section as parent, for its layout params, but not attached, then added
        // explicitly so that the new view itself is returned.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, section, false);
        section.addView(view);
        return view;
    }

    /**
     * Replaces the current menu.
     */
    public Menu inflateMenu(int menuRes, MenuInflater inflater) {
        // A new MenuBuilder discards the old items instead of adding to them.
        menu = new MenuBuilder(getContext());
        inflater.inflate(menuRes, menu);
        invalidateMenu();
        return menu;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Redraws the rows from the menu's current items.
     */
    public void invalidateMenu() {
        menuLayout.removeAllViews();
        // 48dp in pixels, e.g. 96 px at density 2, which gives a padding of 32 px on the sides and
        // before the icon.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int padding = rowHeight / 3;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setMinHeight(rowHeight);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's boolean result is not used here.
                    if (listener != null) {
                        listener.onNavigationItemSelected(item.getItemId());
                    }
                }
            });
            menuLayout.addView(row);
        }
    }
}

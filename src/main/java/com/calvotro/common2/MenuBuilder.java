/*
 * Collects options-menu settings through chained setters, then rebuilds an Android Menu from them
 * in a fixed order: status items, syncing, inflated search and device-selector menus, custom
 * items, then refresh, user, exit, setup and help. Built-in items use OptionsMenu ordinals as
 * their ids, and updateMenuItems looks these ids up to show or hide the connection and syncing
 * items from a Clover's state. Before clearing the menu, build keeps the old search,
 * device-selector and custom items. Listeners and builders can then carry state such as a search
 * query or spinner selection into the new items. Settings are plain fields, so one instance can be
 * built again after changes.
 */
package com.calvotro.common2;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import com.calvotro.common.R;
import com.calvotro.common2.clover.Clover;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuBuilder {

    /**
     * Each constant's ordinal is used as a menu item id, so reordering or inserting constants
     * changes the ids that build and updateMenuItems share.
     */
    public enum OptionsMenu {
        updates,
        connection_state,
        add_test_mode,
        remove_test_mode,
        new_update,
        refresh,
        user_group,
        user_menu,
        user_clockin,
        user_logout,
        user_single,
        user_name,
        setup,
        print_queue,
        help,
        accounts,
        exit,
        home,
        printer_error,
        card_reader_status,
        syncing
    }

    /**
     * Called after build re-creates an item; oldMenuItem is the item with the same id from before
     * the menu was cleared, or null if there was none.
     */
    public interface MenuItemListener {
        void onMenuItemRefreshed(MenuItem newMenuItem, MenuItem oldMenuItem);
    }
    /**
     * build uses getMenuItemId both to find the previous item before clearing and to pass it to
     * createMenuItem afterwards, so it should return the same id on every call.
     */
    public interface MenuItemBuilder {
        int getMenuItemId();
        void createMenuItem(Activity context, Menu menu, MenuItem oldMenuItem);
    }

    private Activity context;
    private boolean showRefresh;
    private boolean isShowHelp;
    private boolean isDeviceSelectorEnabled;
    private MenuItemListener deviceSelectorMenuItemListener;
    private int deviceSelectorMenuRes;
    private boolean isSearchEnabled;
    private MenuItemListener searchMenuItemListener;
    private int searchMenuRes;
    private String userName;
    private boolean showExit;
    private boolean showSetup;
    private boolean showSyncing;
    /**
     * Builders run in insertion order during build, after search and device selector and before
     * refresh.
     */
    private ArrayList<MenuItemBuilder> menuItemBuilders = new ArrayList<>();

    /* Clover Device Status Bar Items */
    private String cardReaderStatus;
    private String printStatus;
    private Clover.ConnectionState connectionState;


    /**
     * Shared static listener instances; neither keeps any state of its own between calls.
     */
    public static MenuItemListener defaultSearchMenuItemListener = new SearchMenuItemListener();

    public static MenuItemListener defaultDeviceSelectorMenuItemListener = new DeviceSelectorMenuItemListener();

    private MenuBuilder(Activity context) {
        this.context = context;
    }

    /**
     * A null clover gives an empty builder. Otherwise the connection-state placeholder is added
     * only if getConnectionStatus is non-null at this moment, syncing is always shown, and exit
     * only in self-service mode.
     */
    public static MenuBuilder createDefaultFromClover(Activity context, Clover clover) {
        MenuBuilder menuBuilder = new MenuBuilder(context);
        if (clover != null) {
            menuBuilder.connectionState(clover.getConnectionStatus());
            menuBuilder.showSyncing(true);
            if (clover.isSelfServiceEnabled()) {
                menuBuilder.showExit(true);
            }
        }
        return menuBuilder;
    }

    public static MenuBuilder createEmpty(Activity context) {
        return new MenuBuilder(context);
    }

    public MenuBuilder showRefresh(boolean showRefresh) {
        this.showRefresh = showRefresh;
        return this;
    }

    public MenuBuilder showHelp(boolean showHelp) {
        this.isShowHelp = showHelp;
        return this;
    }

    public MenuBuilder enableDeviceSelector(boolean enable, MenuItemListener deviceSelectorMenuItemListener, int deviceSelectorMenuRes) {
        this.isDeviceSelectorEnabled = enable;
        this.deviceSelectorMenuItemListener = deviceSelectorMenuItemListener;
        this.deviceSelectorMenuRes = deviceSelectorMenuRes;
        return this;
    }

    public MenuBuilder enableSearch(boolean enableSearch, MenuItemListener searchMenuItemListener, int searchMenuRes) {
        this.isSearchEnabled = enableSearch;
        this.searchMenuItemListener = searchMenuItemListener;
        this.searchMenuRes = searchMenuRes;
        return this;
    }

    public MenuBuilder showCardReaderStatus(String cardReaderStatus) {
        this.cardReaderStatus = cardReaderStatus;
        return this;
    }

    public MenuBuilder showPrintStatus(String printStatus) {
        this.printStatus = printStatus;
        return this;
    }

    public MenuBuilder connectionState(Clover.ConnectionState connectionState) {
        this.connectionState = connectionState;
        return this;
    }

    public MenuBuilder showSyncing(boolean syncing) {
        this.showSyncing = syncing;
        return this;
    }

    public MenuBuilder showExit(boolean showExit) {
        this.showExit = showExit;
        return this;
    }

    public MenuBuilder showSetup(boolean showSetup) {
        this.showSetup = showSetup;
        return this;
    }

    public MenuBuilder showUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public MenuBuilder addFilterMenuIcon(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return addIconMenuItem(R.drawable.ic_menu_filters_24dp, R.id.menu_filter, null, menuItemClickListener);
    }

    /**
     * Shortcut that passes SHOW_AS_ACTION_ALWAYS as the action flag.
     */
    public MenuBuilder addIconMenuItem(int iconRes, int menuId, String titleText, final MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return addIconMenuItem(iconRes, menuId, titleText, MenuItem.SHOW_AS_ACTION_ALWAYS, menuItemClickListener);
    }
    public MenuBuilder addIconMenuItem(final int iconRes, final int menuId, final String titleText, final int actionEnum, final MenuItem.OnMenuItemClickListener menuItemClickListener) {
        // The builder ignores oldMenuItem and reuses its captured arguments, so every build adds a
        // fresh item with the same icon, title, flags and listener.
        MenuItemBuilder menuItemBuilder = new MenuItemBuilder() {
            @Override
            public int getMenuItemId() {
                return menuId;
            }

            @Override
            public void createMenuItem(Activity context, Menu menu, MenuItem oldMenuItem) {
                MenuItem menuItem = menu.add(Menu.NONE, getMenuItemId(), Menu.NONE, titleText).setIcon(iconRes);
                menuItem.setShowAsAction(actionEnum);
                if (menuItemClickListener != null) {
                    menuItem.setOnMenuItemClickListener(menuItemClickListener);
                }
            }
        };
        return addCustomMenuItem(menuItemBuilder);
    }

    public MenuBuilder addTextMenuItem(final String text, final int menuId, final MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return addTextMenuItem(text, menuId, MenuItem.SHOW_AS_ACTION_ALWAYS, menuItemClickListener);
    }
    public MenuBuilder addTextMenuItem(final String text, final int menuId, final int actionEnum, final MenuItem.OnMenuItemClickListener menuItemClickListener) {
        MenuItemBuilder menuItemBuilder = new MenuItemBuilder() {
            @Override
            public int getMenuItemId() {
                return menuId;
            }

            @Override
            public void createMenuItem(Activity context, Menu menu, MenuItem oldMenuItem) {
                MenuItem menuItem = menu.add(Menu.NONE, getMenuItemId(), Menu.NONE, text);
                menuItem.setShowAsAction(actionEnum);
                if (menuItemClickListener != null) {
                    menuItem.setOnMenuItemClickListener(menuItemClickListener);
                }
            }
        };
        return addCustomMenuItem(menuItemBuilder);
    }

    /**
     * Duplicate ids are not rejected; build then keeps a single old item per id, and findItem
     * returns the first match.
     */
    public MenuBuilder addCustomMenuItem(MenuItemBuilder menuItemBuilder) {
        menuItemBuilders.add(menuItemBuilder);
        return this;
    }

    public Menu build(Menu menu) {
        // Clear the old options menu and build a new one
        MenuItem oldSearchMenuItem = menu.findItem(R.id.menu_search);
        MenuItem oldDeviceSelectorMenuItem = menu.findItem(R.id.menu_device_selector);
        HashMap<Integer, MenuItem> customMenuItems = new HashMap<>();
        for (MenuItemBuilder menuItemBuilder : menuItemBuilders) {
            MenuItem menuItem = menu.findItem(menuItemBuilder.getMenuItemId());
            if (menuItem != null) {
                customMenuItems.put(menuItemBuilder.getMenuItemId(), menuItem);
            }
        }
        // From here on, the old items exist only as the references saved above.
        menu.clear();

        final Resources res = context.getResources();

        if (connectionState != null) {
            // Added with an empty title and no icon; updateMenuItems later sets both from the
            // connection status or hides the item.
            menu.add(Menu.NONE, OptionsMenu.connection_state.ordinal(), Menu.NONE, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (cardReaderStatus != null) {
            menu.add(Menu.NONE, OptionsMenu.card_reader_status.ordinal(), Menu.NONE, cardReaderStatus).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (printStatus != null) {
            // The status text becomes the title, shown next to the printer icon.
            menu.add(Menu.NONE, OptionsMenu.printer_error.ordinal(), Menu.NONE, printStatus).setIcon(res.getDrawable(R.drawable.icon_printer)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (showSyncing) {
            // Added visible; updateMenuItems hides it whenever the Clover reports it is not
            // syncing.
            menu.add(Menu.NONE, OptionsMenu.syncing.ordinal(), Menu.NONE, res.getString(R.string.menuSyncing)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (isSearchEnabled) {
            // The inflated resource must contain R.id.menu_search; if it doesn't, the listener
            // receives null as the new item.
            context.getMenuInflater().inflate(searchMenuRes, menu);
            MenuItem newSearchMenuItem = menu.findItem(R.id.menu_search);
            if (searchMenuItemListener != null) {
                searchMenuItemListener.onMenuItemRefreshed(newSearchMenuItem, oldSearchMenuItem);
            }
        }

        if (isDeviceSelectorEnabled) {
            // As with search, the resource must contain R.id.menu_device_selector for the listener
            // to get a non-null item.
            context.getMenuInflater().inflate(deviceSelectorMenuRes, menu);
            MenuItem newDeviceSelectorMenuItem = menu.findItem(R.id.menu_device_selector);
            if (deviceSelectorMenuItemListener != null) {
                deviceSelectorMenuItemListener.onMenuItemRefreshed(newDeviceSelectorMenuItem, oldDeviceSelectorMenuItem);
            }
        }

        for (MenuItemBuilder menuItemBuilder : menuItemBuilders) {
            // Each builder gets the item that had its id before this build, or null when that id
            // was absent.
            menuItemBuilder.createMenuItem(context, menu, customMenuItems.get(menuItemBuilder.getMenuItemId()));
        }

        if (showRefresh) {
            // refresh
            menu.add(Menu.NONE, OptionsMenu.refresh.ordinal(), Menu.NONE, res.getString(R.string.menuRefresh)).setIcon(res.getDrawable(R.drawable.ic_menu_refresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (userName != null) {
            // user
            SubMenu subMenu = menu.addSubMenu(OptionsMenu.user_group.ordinal(), OptionsMenu.user_menu.ordinal(), Menu.NONE, userName).setIcon(context.getResources().getDrawable(R.drawable.ic_action_user));
            subMenu.add(OptionsMenu.user_group.ordinal(), OptionsMenu.user_logout.ordinal(), Menu.NONE, context.getResources().getString(R.string.menuEmployeeLogout));
            subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (showExit) {
            // exit
            menu.add(Menu.NONE, OptionsMenu.exit.ordinal(), Menu.NONE, res.getString(R.string.menuExit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (showSetup) {
            // setup
            menu.add(Menu.NONE, OptionsMenu.setup.ordinal(),
                    Menu.NONE,
                    context.getResources().getString(R.string.menuSetupTitle)
            ).setIcon(
                    context.getResources().getDrawable(android.R.drawable.ic_menu_preferences)
            ).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                            MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            // Replaces the icon and flags set just above, so the setup item shows always, with
            // text and the app's own preferences icon.
            menu.findItem(OptionsMenu.setup.ordinal()).setIcon(R.drawable.ic_menu_preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (isShowHelp) {
            // help
            menu.add(Menu.NONE, OptionsMenu.help.ordinal(), Menu.NONE,
                    res.getString(R.string.menuHelpActivityTitle)
            ).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                            MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return menu;
    }

    /**
     * Does nothing when clover is null. DISCONNECTED shows the offline icon and title, LIMITED
     * shows the limited ones, and any other status, or null, hides the item. Items absent from the
     * menu are skipped, and currentFocus is asked to take focus again if it does not have it.
     */
    public static Menu updateMenuItems(Menu menu, Clover clover, View currentFocus) {
        if (clover != null) {
            MenuItem connectionStateMenu = menu.findItem(OptionsMenu.connection_state.ordinal());
            if (connectionStateMenu != null) {
                if (clover.getConnectionStatus() != null) {
                    switch (clover.getConnectionStatus()) {
                        case DISCONNECTED:
                            connectionStateMenu.setIcon(R.drawable.icon_offline);
                            connectionStateMenu.setTitle(R.string.menuOffline);
                            connectionStateMenu.setVisible(true);
                            break;
                        case LIMITED:
                            connectionStateMenu.setIcon(R.drawable.icon_limited);
                            connectionStateMenu.setTitle(R.string.menuLimited);
                            connectionStateMenu.setVisible(true);
                            break;
                        default:
                            connectionStateMenu.setVisible(false);
                            break;
                    }
                } else {
                        connectionStateMenu.setVisible(false);
                }
            }

            MenuItem syncingItem = menu.findItem(OptionsMenu.syncing.ordinal());
            if (syncingItem != null) {
                syncingItem.setVisible(clover.isSyncing());
            }

            if ((currentFocus != null) && (!currentFocus.hasFocus())) {
                currentFocus.requestFocus();
            }
        }

        return menu;
    }

    public static class SearchMenuItemListener implements MenuItemListener {

        @Override
        public void onMenuItemRefreshed(MenuItem newMenuItem, MenuItem oldMenuItem) {
            // Both the new and the old action views are cast to SearchView.
            SearchView sv = (SearchView) newMenuItem.getActionView();
            CharSequence lastQuery = oldMenuItem == null ? null : ((SearchView) oldMenuItem.getActionView()).getQuery();
            // Only a non-empty previous query is carried over. The new view is expanded, the text
            // is set without submitting it, and focus is then taken off the field.
            if (oldMenuItem != null && !TextUtils.isEmpty(lastQuery)) {
                sv.onActionViewExpanded();
                sv.setQuery(lastQuery, false);
                sv.clearFocus();
            }
        }
    }

    public static class DeviceSelectorMenuItemListener implements MenuItemListener {

        @Override
        public void onMenuItemRefreshed(MenuItem newMenuItem, MenuItem oldMenuItem) {
            Spinner devicesSpinner = (Spinner) newMenuItem.getActionView();
            // A new adapter is built from the array resource on every refresh, so the spinner's
            // entries always come from that resource.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(devicesSpinner.getContext(),
                    R.array.show_devices_list, R.layout.device_selector_spinner_item);

            devicesSpinner.setAdapter(adapter);

            if (oldMenuItem != null) {
                Spinner oldDeviceSpinner = (Spinner) oldMenuItem.getActionView();
                // Clamps the old position to the last index, e.g. an old position of 4 with 3
                // entries selects 2.
                devicesSpinner.setSelection(Math.min(adapter.getCount() - 1, oldDeviceSpinner.getSelectedItemPosition()));
            }
        }
    }
}

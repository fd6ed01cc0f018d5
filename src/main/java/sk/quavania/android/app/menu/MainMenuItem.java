/*
 * Defines the side-menu entries in display order, each with an icon resource, a title string, the
 * activity it opens, and whether it appears for logged-in and logged-out users. getVisibleItems
 * filters the constants by the App's login state, and createIntent builds an explicit intent for
 * the chosen entry's activity.
 */
package sk.quavania.android.app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.activities.AboutWebPageActivity;
import sk.quavania.android.activities.ContactsWebPageActivity;
import sk.quavania.android.activities.DiscoverActivity;
import sk.quavania.android.activities.FAQWebPageActivity;
import sk.quavania.android.activities.MapOfPerformancesActivity;
import sk.quavania.android.activities.MyHistoryTicketsActivity;
import sk.quavania.android.activities.MyTicketsActivity;
import sk.quavania.android.activities.NotificationSettingsActivity;
import sk.quavania.android.activities.SearchActivity;
import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.app.App;
import sk.quavania.android.base.activities.LogoutDialogActivity;

public enum MainMenuItem {
    /**
     * Constructor arguments are icon, title, activity, show when logged in, and show when logged
     * out; an icon of 0 means no icon, which the menu then hides.
     */
    search(0, R.string.menu_item_search, SearchActivity.class, true, true),
    timeline(0, R.string.menu_item_timeline, TimelineActivity.class, true, true),
    mapOfPerformances(0, R.string.menu_item_map_of_performances, MapOfPerformancesActivity.class, true, true),
    myTickets(0, R.string.menu_item_my_future_tickets, MyTicketsActivity.class, true, false),
    myHistoryTickets(0, R.string.menu_item_my_past_tickets, MyHistoryTicketsActivity.class, true, false),
    discover(0, R.string.menu_item_discover, DiscoverActivity.class, true, true),
    contacts(0, R.string.menu_item_my_contacts, ContactsWebPageActivity.class, true, true),
    faq(0, R.string.menu_item_faq, FAQWebPageActivity.class, true, true),
    about(0, R.string.menu_item_my_about, AboutWebPageActivity.class, true, true),
    notifications(0, R.string.menu_item_notifications, NotificationSettingsActivity.class, true, true),
    logout(0, R.string.menu_item_my_logout, LogoutDialogActivity.class, true, false),
    ;

    private int iconResId;
    private int titleResId;
    private boolean isHeader;
    private Class<? extends Activity> activityClass;
    private boolean showIfActiveUser;
    private boolean showIfNotActiveUser;

    MainMenuItem(int iconResId, int titleResId, Class<? extends Activity> activityClass, boolean showIfActiveUser, boolean showIfNotActiveUser) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.activityClass = activityClass;
        this.showIfActiveUser = showIfActiveUser;
        this.showIfNotActiveUser = showIfNotActiveUser;
    }

    /**
     * Keeps declaration order. When logged in, all eleven entries qualify; when logged out,
     * myTickets, myHistoryTickets and logout drop out, leaving eight. An entry with both flags
     * false would never be listed.
     */
    public final static ArrayList<MainMenuItem> getVisibleItems(Context context) {
        App app = (App) context.getApplicationContext();
        boolean isLoggedIn = app.isLoggedIn();
        ArrayList<MainMenuItem> items = new ArrayList<>();
        MainMenuItem[] menuItems = values();
        for (MainMenuItem item : menuItems) {
            if (isLoggedIn && item.isShowIfActiveUser()) {
                items.add(item);
            } else if (!isLoggedIn && item.showIfNotActiveUser) {
                items.add(item);
            }
        }
        return items;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Only builds the intent; the caller decides how to start it, and no extras are added.
     */
    public Intent createIntent(Context context) {
        return new Intent(context, activityClass);
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Used by getVisibleItems alongside a direct read of showIfNotActiveUser, which has no getter.
     */
    public boolean isShowIfActiveUser() {
        return showIfActiveUser;
    }
}

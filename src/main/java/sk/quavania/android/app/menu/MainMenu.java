/*
 * Builds the side menu's view tree from static factories: a header chosen by the purchase
 * library's login state with one flag per locality, a content list of the visible MainMenuItem
 * entries, and a version label. Every user action goes to a MenuListener supplied by the caller,
 * which also reports the selected entry. The version label doubles as a hidden switch: counted
 * taps arm a long press that enables developer mode. When developer mode is on, the menu shows an
 * extra console entry.
 */
package sk.quavania.android.app.menu;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.R;
import sk.quavania.android.activities.StartActivity;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.library.Locality;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.dev.DevConsoleActivity;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class MainMenu {


    /**
     * Static, so taps on the version label add up across every menu built during the process
     * lifetime until the unlocking long press resets the count.
     */
    private static int clickCount;

    /**
     * Inflates the outer layout and fills the header and content containers with views created
     * against those containers. It then wires the version label and the developer section. The
     * developer section's visibility is read once here, so a change in developer mode shows only
     * in a menu built afterwards.
     */
    public static View createMenuView(final AppBaseActivity appActivity, LayoutInflater inflater, ViewGroup container, MenuListener listener) {
        View view = inflater.inflate(R.layout.main_menu_layout, container, false);
        // header
        final ViewGroup headerContainer = (ViewGroup) view.findViewById(R.id.header);
        View headerView = createHeaderView(appActivity, inflater, headerContainer, listener);
        if (headerView != null) {
            headerContainer.addView(headerView);
        }
        // content
        ViewGroup contentContainer = (ViewGroup) view.findViewById(R.id.content);
        View contentView = createContentView(appActivity, inflater, contentContainer, listener);
        if (contentView != null) {
            contentContainer.addView(contentView);
        }
        final TextView versionView = (TextView) view.findViewById(R.id.app_version);
        versionView.setText("v3.5.1");
        // The long press acts only at exactly five counted taps: it resets the counter, enables
        // developer mode and starts StartActivity. Returning false leaves the event unconsumed.
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickCount == 5) {
                    clickCount = 0;
                    DevConsole.enableDevMode();
                    Toast.makeText(appActivity, "Devel mode enabled", Toast.LENGTH_SHORT).show();
                    appActivity.startActivity(StartActivity.getStartIntent(appActivity));
                }
                return false;
            }
        });
        // Each tap shows the build number and bumps the counter. Long-clicking is enabled only
        // while the count is exactly 5, so a sixth tap disables it again.
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(appActivity, "Build number: " + String.valueOf(35101), Toast.LENGTH_SHORT).show();
                clickCount++;
                versionView.setLongClickable(clickCount == 5);
            }
        });

        // The console entry is shown only in developer mode; otherwise the whole section is
        // removed from layout with GONE.
        View specialFeaturesView = view.findViewById(R.id.special_features);
        if (DevConsole.isDevModeEnabled()) {
            specialFeaturesView.setVisibility(View.VISIBLE);
            specialFeaturesView.findViewById(R.id.devel_console).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevConsoleActivity.start(appActivity);
                }
            });
        } else {
            specialFeaturesView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Adds a separator before every entry except the first, since the child count is zero only
     * before the first add. Header entries get a plain title row; other entries get a clickable
     * row, marked selected when it is the same constant the listener reports. The listener must be
     * non-null here because getSelectedItem is called directly.
     */
    private static View createContentView(Context context, LayoutInflater inflater, ViewGroup container, MenuListener listener) {
        View view = inflater.inflate(R.layout.main_menu_content, container, false);
        ViewGroup itemsContainer = (ViewGroup) view.findViewById(R.id.content);
        ArrayList<MainMenuItem> visibleItems = MainMenuItem.getVisibleItems(context);
        for (MainMenuItem item : visibleItems) {
            if (itemsContainer.getChildCount() != 0) {
                View separator = createSeparator(context, inflater, itemsContainer);
                if (separator != null) {
                    itemsContainer.addView(separator);
                }
            }
            if (item.isHeader()) {
                itemsContainer.addView(createHeaderItem(context, inflater, itemsContainer, item, listener));
            } else {
                itemsContainer.addView(createContentItem(context, inflater, itemsContainer, item, listener, listener.getSelectedItem() == item));
            }
        }

        return view;
    }

    /**
     * Login state here comes from PurchaseLibrary, whereas the entry list asks App.isLoggedIn.
     * Both header variants inflate the same layout and differ only in which holder they reveal.
     */
    private static View createHeaderView(Context context, LayoutInflater inflater, ViewGroup container, MenuListener listener) {
        if (PurchaseLibrary.getInstance().isLoggedIn()) {
            // logged in
            return createLoggedInHeader(context, inflater, container, listener);
        } else {
            // logged out
            return createLoggedOutHeader(context, inflater, container, listener);
        }
    }

    /**
     * Reveals the active-user holder, shows the active user's name and sends logout-button clicks
     * to the listener; the listener is used without a null check, unlike in the locality and item
     * rows.
     */
    private static View createLoggedInHeader(Context context, LayoutInflater inflater, ViewGroup container, final MenuListener listener) {
        App app = (App) context.getApplicationContext();
        View view = inflater.inflate(R.layout.main_menu_header_layout, container, false);
        View activeUserHolder = view.findViewById(R.id.holder_active_user);
        activeUserHolder.setVisibility(View.VISIBLE);

        TextView usernameTextView = (TextView) view.findViewById(R.id.username);
        usernameTextView.setText(PurchaseLibrary.getInstance().getActiveUser().getUserName());
        View buttonLoginView = view.findViewById(R.id.button_logout);
        buttonLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLogoutClick();
            }
        });

        addLocalityFlags(context, inflater, view, listener);
        return view;
    }

    /**
     * Reveals the no-active-user holder and sends login-button clicks to the listener; both header
     * variants get the locality flags.
     */
    private static View createLoggedOutHeader(Context context, LayoutInflater inflater, ViewGroup container, final MenuListener listener) {
        View view = inflater.inflate(R.layout.main_menu_header_layout, container, false);
        View activeUserHolder = view.findViewById(R.id.holder_no_active_user);
        activeUserHolder.setVisibility(View.VISIBLE);
        View buttonLoginView = view.findViewById(R.id.button_login);
        buttonLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginClick();
            }
        });

        addLocalityFlags(context, inflater, view, listener);
        return view;
    }

    /**
     * A flag is dimmed to half saturation and covered by the overlay only when the app has a
     * locality and this flag is a different one; with no locality set, every flag stays in full
     * colour. A click reports this flag's locality if a listener exists.
     */
    private static View createLocalityItem(Context context, LayoutInflater inflater, final Locality locality, ViewGroup container, final MenuListener listener) {
        View view = inflater.inflate(R.layout.main_menu_header_locality_item, container, false);
        ImageView flagView = (ImageView) view.findViewById(R.id.flag);
        flagView.setImageResource(locality.getFlagResId());

        App app = (App) context.getApplicationContext();
        if (app.getLocality() != null && locality != app.getLocality()) {
            ColorMatrix cm = new ColorMatrix();
            final float saturation = 0.5f;
            cm.setSaturation(saturation);
            flagView.setColorFilter(new ColorMatrixColorFilter(cm));
            view.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocalitySelected(locality);
                }
            }
        });

        return view;
    }

    /**
     * Header rows are not clickable; an icon id of 0 means no icon, so the image view is removed
     * from layout.
     */
    private static View createHeaderItem(Context context, LayoutInflater inflater, ViewGroup container, final MainMenuItem item, final MenuListener listener) {
        View view = inflater.inflate(R.layout.main_menu_content_item_header, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        if (item.getIconResId() != 0) {
            imageView.setImageResource(item.getIconResId());
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(item.getTitleResId());
        return view;
    }

    /**
     * Both title views receive the same text and exactly one is visible: the selected variant when
     * this entry is the current one, the plain one otherwise. setSelected also drives any
     * selected-state drawables in the row.
     */
    private static View createContentItem(Context context, LayoutInflater inflater, ViewGroup container, final MainMenuItem item, final MenuListener listener, boolean selected) {
        View view = inflater.inflate(R.layout.main_menu_content_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        if (item.getIconResId() != 0) {
            imageView.setImageResource(item.getIconResId());
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(item.getTitleResId());
        TextView selectedTitleView = (TextView) view.findViewById(R.id.title_selected);
        selectedTitleView.setText(item.getTitleResId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });

        view.setSelected(selected);
        if (selected) {
            selectedTitleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            selectedTitleView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private static View createSeparator(Context context, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.main_menu_content_item_separator, container, false);
    }

    /**
     * Adds one flag row per entry of Locality.getAll(), in the returned order.
     */
    private static void addLocalityFlags(Context context, LayoutInflater inflater, View view, MenuListener listener) {
        ViewGroup flagsContainer = (ViewGroup) view.findViewById(R.id.localities_holder);
        Locality[] localities = Locality.getAll();
        for (Locality locality : localities) {
            flagsContainer.addView(createLocalityItem(context, inflater, locality, flagsContainer, listener));
        }
    }

    /**
     * Callbacks the menu needs from its host: getSelectedItem is queried while building, and the
     * others are invoked from click handlers.
     */
    public interface MenuListener {
        void onItemSelected(MainMenuItem item);

        MainMenuItem getSelectedItem();

        void onLocalitySelected(Locality locality);

        void onLoginClick();

        void onLogoutClick();
    }

}

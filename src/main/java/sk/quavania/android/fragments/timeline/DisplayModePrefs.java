/*
 * Stores the timeline's grid-or-list display choice in the application's preference store under
 * one key. Reading falls back to list when nothing is stored, and writing saves at once.
 */
package sk.quavania.android.fragments.timeline;

import android.content.Context;

import app.preferences.PreferenceStore;
import sk.quavania.android.app.App;

public class DisplayModePrefs {

    public enum DisplayMode {
        grid, list
    }

    public static DisplayMode getDisplayMode(Context context) {
        PreferenceStore prefs = ((App) context.getApplicationContext()).getPreferences();
        // The value is looked up by enum class, and a missing entry comes back null, which the
        // next check turns into list.
        DisplayMode mode = prefs.get("ListDisplay", DisplayMode.class);
        if (mode == null) {
            mode = DisplayMode.list;
        }
        return mode;
    }

    public static void setDisplayMode(Context context, DisplayMode mode) {
        PreferenceStore prefs = ((App) context.getApplicationContext()).getPreferences();
        prefs.put("ListDisplay", mode);
        prefs.save();
    }
}

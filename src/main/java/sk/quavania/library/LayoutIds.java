/*
 * Constants that give the library's layouts their generated app resource ids, so library code
 * refers to them by one name.
 */
package sk.quavania.library;

import sk.quavania.android.R;

/** Layouts of the library. */
public final class LayoutIds {
    public static final int activityDevConsole = R.layout.lib_activity_dev_console;
    public static final int activityDevConsoleLog = R.layout.lib_activity_dev_console_log;
    public static final int activityDevConsoleLogItem = R.layout.lib_activity_dev_console_log_item;
    public static final int devConsoleLogItem = R.layout.lib_dev_console_log_item;
    public static final int devConsoleValueRow = R.layout.lib_dev_console_value_row;
    public static final int dialogLayout = R.layout.lib_dialog_layout;
    public static final int hexagonTextButton = R.layout.lib_hexagon_text_button;
    public static final int toast = R.layout.lib_toast;
}

/*
 * Re-exports view ids from the library's layouts as constants. Each field holds the value of the
 * R.id entry of the same name. The ids cover dialog parts, a log list with its rows and buttons,
 * key and value rows, a hexagon view's layers and text, and two radio groups: one for the server
 * and one for the shake action.
 */
package sk.quavania.library;

import sk.quavania.android.R;

/** View ids of the library's layouts. */
public final class ViewIds {
    /**
     * These are generated resource ids, fixed only for one build. Compare them against view ids at
     * run time, but do not persist them.
     */
    public static final int clearLogButton = R.id.clearLogButton;
    public static final int closeButton = R.id.closeButton;
    public static final int debugValuesContainer = R.id.debugValuesContainer;
    public static final int devModeSwitch = R.id.devModeSwitch;
    public static final int dialogContent = R.id.dialogContent;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogTitleHolder = R.id.dialogTitleHolder;
    public static final int hexagonBackground = R.id.hexagonBackground;
    public static final int hexagonForeground = R.id.hexagonForeground;
    public static final int hexagonText = R.id.hexagonText;
    public static final int icon = R.id.icon;
    public static final int logDateText = R.id.logDateText;
    public static final int logItemLayout = R.id.logItemLayout;
    public static final int logList = R.id.logList;
    public static final int logMessageText = R.id.logMessageText;
    public static final int logTagText = R.id.logTagText;
    public static final int loggingSwitch = R.id.loggingSwitch;
    public static final int primaryButton = R.id.primaryButton;
    public static final int rowKeyText = R.id.rowKeyText;
    public static final int rowValueText = R.id.rowValueText;
    public static final int secondButton = R.id.secondButton;
    /**
     * The radio ids are grouped by name under serverGroup and shakeGroup. Reading a group's
     * checked id gives one of these values.
     */
    public static final int serverDevelRadio = R.id.serverDevelRadio;
    public static final int serverGroup = R.id.serverGroup;
    public static final int serverLocalhostRadio = R.id.serverLocalhostRadio;
    public static final int serverProductionRadio = R.id.serverProductionRadio;
    public static final int shakeConsoleRadio = R.id.shakeConsoleRadio;
    public static final int shakeGroup = R.id.shakeGroup;
    public static final int shakeLogRadio = R.id.shakeLogRadio;
    public static final int shakeNothingRadio = R.id.shakeNothingRadio;
    public static final int showLogButton = R.id.showLogButton;
    public static final int text = R.id.text;
}

/*
 * Plugs the "About" page path and the about menu item into the shared web page screen.
 */
package sk.quavania.android.activities;

import sk.quavania.android.app.menu.MainMenuItem;

public class AboutWebPageActivity extends WebPageActivity {

	@Override public MainMenuItem getSettingsTarget() { return MainMenuItem.about; }
	@Override protected String getPagePath() { return "About"; }
}

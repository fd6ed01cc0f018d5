/*
 * Plugs the "Contact" page path and the contacts menu item into the shared web page screen.
 */
package sk.quavania.android.activities;

import sk.quavania.android.app.menu.MainMenuItem;

public class ContactsWebPageActivity extends WebPageActivity {

	@Override public MainMenuItem getSettingsTarget() { return MainMenuItem.contacts; }
	@Override protected String getPagePath() { return "Contact"; }
}

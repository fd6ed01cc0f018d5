package sk.quavania.android.activities;

import sk.quavania.android.app.menu.MenuItem2;

/**
 * Differs from the about screen only in its menu target and page path.
 */
public class ContactsWebPageActivity extends WebPageActivity {

	@Override public MenuItem2 getSettingsTarget() { return MenuItem2.contacts; }
	@Override protected String getPagePath() { return "Contact"; }
}

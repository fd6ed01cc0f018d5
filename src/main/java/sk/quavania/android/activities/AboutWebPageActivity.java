package sk.quavania.android.activities;

import sk.quavania.android.app.menu.MenuItem2;

/**
 * Web page screen tied to the about menu entry.
 */
public class AboutWebPageActivity extends WebPageActivity {

	@Override public MenuItem2 getSettingsTarget() { return MenuItem2.about; }
	/**
	 * Path segment used by the parent page activity for this screen.
	 */
	@Override protected String getPagePath() { return "About"; }
}

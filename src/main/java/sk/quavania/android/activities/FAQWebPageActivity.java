package sk.quavania.android.activities;

import sk.quavania.android.app.menu.MenuItem2;

/**
 * Web page activity for the "FAQ" page path.
 */
public class FAQWebPageActivity extends WebPageActivity {

	@Override
	public MenuItem2 getSettingsTarget() {
		return MenuItem2.faq;
	}

	@Override
	protected String getPagePath() {
		return "FAQ";
	}
}

/*
 * Web page screen that opens the "FAQ" page path and reports MainMenuItem.faq as its settings
 * target.
 */
package sk.quavania.android.activities;

import sk.quavania.android.app.menu.MainMenuItem;

public class FAQWebPageActivity extends WebPageActivity {

	@Override
	public MainMenuItem getSettingsTarget() {
		return MainMenuItem.faq;
	}

	@Override
	protected String getPagePath() {
		return "FAQ";
	}
}

package app.purchase.core;

import sk.quavania.android.R;

/**
 * View ids of the purchase screens.
 */
public final class ViewIds {
	public static final int actionButton = R.id.actionButton;
	public static final int actionPanel = R.id.actionPanel;
	public static final int appBar = R.id.appBar;
	public static final int dismissButton = R.id.dismissButton;
	public static final int dismissPanel = R.id.dismissPanel;
	public static final int logo = R.id.logo;
	public static final int logoContainer = R.id.logoContainer;
	public static final int root = R.id.root;
	public static final int toolbar = R.id.toolbar;
	public static final int CIRCLE_BUTTON = R.id.circle_button;
	public static final int CONTENT_CONTAINER = R.id.content_container;
	public static final int FRAGMENT_CONTENT = R.id.fragment_content;
	public static final int INFO_CONTAINER = R.id.info_container;
	public static final int LOADING_CONTAINER = R.id.loading_container;
	public static final int PRIMARY_BUTTON = R.id.primary_button;
	public static final int PROGRESS = R.id.progress;
	public static final int SECONDARY_BUTTON = R.id.secondary_button;
	public static final int TITLE = R.id.title_view;
	public static final int TITLE_CONTAINER = R.id.title_container;
	public static final int web_view = R.id.web_view;
}

package app.purchase.core;

/**
 * Fixed integer identifiers written as literals, not looked up at run time.
 */
public final class LayoutIds {

    public final static int layoutOne = 2130903607;

    public final static int layoutTwo = 2130903637;

    public final static int layoutThree = 2130903638;
	public static final int layoutContent = sk.quavania.android.R.layout.buy_layout_content;
	public static final int layoutLoading = sk.quavania.android.R.layout.buy_layout_loading;
	public static final int performanceWebContent = sk.quavania.android.R.layout.buy_performance_web_content;
}

/*
 * Gives the seat selector's layouts constant names: the activity and its loading screen, the
 * basket rows, the price legend and the venue, sector and seat info panels.
 */
package app.ticket.purchase.core;

import sk.quavania.android.R;

/**
 * Layout resource ids of the seat selector.
 */
public final class LayoutIds {
	public static final int activity_loading = R.layout.buy_activity_loading;
	public static final int activity_seat_selector = R.layout.buy_activity_seat_selector;
	/**
	 * These basket layouts are different resources from the quick select screen's
	 * item_basket_divider.
	 */
	public static final int basket_empty_item = R.layout.buy_basket_empty_item;
	public static final int basket_item_divider = R.layout.buy_basket_item_divider;
	public static final int legend_divider = R.layout.buy_legend_divider;
	public static final int legend_price_category = R.layout.buy_legend_price_category;
	public static final int seat_selector_seat_info = R.layout.buy_seat_selector_seat_info;
	public static final int seat_selector_sector_info = R.layout.buy_seat_selector_sector_info;
	public static final int seat_selector_venue_info = R.layout.buy_seat_selector_venue_info;
}

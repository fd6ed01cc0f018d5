/*
 * Gives the discount dialog, partner code dialog, partner seat row, basket divider and quick seat
 * selection layouts constant names that callers use in place of the generated R class.
 */
package app.mobile.purchase.core;

import sk.quavania.android.R;

/**
 * Layout resource ids of the discount, partner code and quick seat selection screens.
 */
public final class LayoutIds {
	/**
	 * Each right-hand side must name an existing layout file, or the generated R class has no such
	 * field and the build fails.
	 */
	public static final int discountDialog = R.layout.buy_discount_dialog;
	public static final int discountItem = R.layout.buy_discount_item;
	public static final int fragment_quick_select = R.layout.buy_fragment_quick_select;
	public static final int item_basket_divider = R.layout.buy_item_basket_divider;
	public static final int item_quick_select_category = R.layout.buy_item_quick_select_category;
	public static final int partnerCodeDialog = R.layout.buy_partner_code_dialog;
	public static final int partnerSeatItem = R.layout.buy_partner_seat_item;
}

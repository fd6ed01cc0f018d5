/*
 * Holds two drawable ids as integer literals and the resale detail menu id.
 */
package app.purchase.core;

public final class DrawableIds2 {
	
	public final static int drawableOne=2131492866;
	public final static int drawableTwo=2131492867;


	public final static int resaleDetailMenu = sk.quavania.android.R.menu.resale_detail_menu;
}

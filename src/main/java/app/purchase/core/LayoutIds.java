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
    public final static int eventListItem = sk.quavania.android.R.layout.event_list_item;
    public final static int eventsLayout = sk.quavania.android.R.layout.events_layout;
    public final static int fragment_scanner = sk.quavania.android.R.layout.fragment_scanner;
    public final static int fragment_ticket_performances = sk.quavania.android.R.layout.fragment_ticket_performances;
    public final static int fragment_ticket_resale = sk.quavania.android.R.layout.fragment_ticket_resale;
    public final static int fragment_ticket_seats = sk.quavania.android.R.layout.fragment_ticket_seats;
    public final static int item_ticket_owner_info = sk.quavania.android.R.layout.item_ticket_owner_info;
    public final static int item_ticket_performance = sk.quavania.android.R.layout.item_ticket_performance;
    public final static int item_ticket_seat = sk.quavania.android.R.layout.item_ticket_seat;
    public final static int item_ticket_seat_separator = sk.quavania.android.R.layout.item_ticket_seat_separator;
    public final static int payOptionIconLayout = sk.quavania.android.R.layout.resale_pay_option_icon;
    public final static int payOptionLayout = sk.quavania.android.R.layout.resale_pay_option;
    public final static int resaleLayout = sk.quavania.android.R.layout.resale_buy_layout;
    public final static int specialTermsLayout = sk.quavania.android.R.layout.resale_special_terms;
    public final static int ticketDividerLayout = sk.quavania.android.R.layout.resale_divider;
    public final static int ticketLayout = sk.quavania.android.R.layout.resale_buy_ticket_row;
    public final static int ticketListItem = sk.quavania.android.R.layout.ticket_list_item;
}

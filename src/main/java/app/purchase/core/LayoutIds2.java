package app.purchase.core;

import sk.quavania.android.R;

/**
 * Layout resource ids of the purchase screens.
 */
public final class LayoutIds2 {
	public static final int toolbarActivity = R.layout.toolbar_activity;
	public static final int activity_find_resale = R.layout.activity_find_resale;
	public static final int activity_my_tickets = R.layout.activity_my_tickets;
	public static final int add_tickets_resale = R.layout.add_tickets_resale;
	public static final int add_tickets_resale_confirm = R.layout.add_tickets_resale_confirm;
	public static final int changesEmptyItem = R.layout.changes_empty_item;
	public static final int changesItem = R.layout.changes_item;
	public static final int divider = R.layout.resale_divider;
	public static final int fragmentTicketBarcode = R.layout.fragment_ticket_barcode;
	public static final int loadingItem = R.layout.changes_loading_item;
	public static final int performanceItem = R.layout.performance_item;
	public static final int performanceSelectorDialog = R.layout.performance_selector_dialog;
	public static final int resaleTicketRow = R.layout.resale_detail_ticket_row;
	public static final int resale_ticket_row = R.layout.resale_ticket_row;
	public static final int resale_ticket_row_selectable = R.layout.resale_ticket_row_selectable;
	public static final int retryItem = R.layout.changes_retry_item;
	public static final int ticketActivationActivity = R.layout.ticket_activation_activity;
	public static final int ticketDetailActivation = R.layout.ticket_detail_activation;
	public static final int ticketDetailActivity = R.layout.ticket_detail_activity;
	public static final int ticketDetailChanges = R.layout.ticket_detail_changes;
	public static final int ticketDetailDescription = R.layout.ticket_detail_description;
	public static final int ticketDetailEmpty = R.layout.ticket_detail_empty;
	public static final int ticketDetailImage = R.layout.ticket_detail_image;
	public static final int ticketDetailMap = R.layout.ticket_detail_map;
	public static final int ticketDetailPerformance = R.layout.ticket_detail_performance;
	public static final int ticketDetailVenue = R.layout.ticket_detail_venue;
	public static final int ticketsResaleDetailActivity = R.layout.tickets_resale_detail_activity;
	public static final int sharedTicketsResaleDetailActivity = R.layout.shared_tickets_resale_detail_activity;
	public static final int fragment_web_page = R.layout.fragment_web_page;
}

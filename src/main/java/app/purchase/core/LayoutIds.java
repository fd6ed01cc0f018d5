/*
 * Maps readable names to layout resource ids so other code can inflate layouts through one class.
 * Three entries are plain integers. Every other entry reads a field of the generated R.layout
 * class, spelled either in full or through the import, and both forms name the same class. Several
 * names differ from the layout they point at, so check the right-hand side before reusing a field.
 */
package app.purchase.core;

import sk.quavania.android.R;

/**
 * Layout resource ids. layoutOne, layoutTwo and layoutThree are fixed
 * integer identifiers written as literals, not looked up at run time.
 */
public final class LayoutIds {

    /**
     * Being final static ints set from literals, these three are compile-time constants that
     * callers inline. Changing a value needs the callers recompiled, and these do not follow a
     * regenerated resource table as the R fields do.
     */
    public final static int layoutOne = 2130903607;

    public final static int layoutTwo = 2130903637;

    public final static int layoutThree = 2130903638;
	/**
	 * The buy_-prefixed layouts begin here and resume at activityBuyTickets, running through
	 * wait_for_sell_state_info.
	 */
	public static final int layoutContent = sk.quavania.android.R.layout.buy_layout_content;
	public static final int layoutLoading = sk.quavania.android.R.layout.buy_layout_loading;
	public static final int performanceWebContent = sk.quavania.android.R.layout.buy_performance_web_content;
    /**
     * The event and ticket list layouts and the scanner and ticket fragments keep the resource
     * name as their field name, or a close camelCase form of it.
     */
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
    /**
     * The resale_ layouts: payOptionLayout and payOptionIconLayout are the resale pay option
     * layouts, distinct from payOptionItem and payOptionIconItem below, which point at the buy_
     * ones.
     */
    public final static int payOptionIconLayout = sk.quavania.android.R.layout.resale_pay_option_icon;
    public final static int payOptionLayout = sk.quavania.android.R.layout.resale_pay_option;
    public final static int resaleLayout = sk.quavania.android.R.layout.resale_buy_layout;
    public final static int specialTermsLayout = sk.quavania.android.R.layout.resale_special_terms;
    /**
     * ticketDividerLayout and divider further down both read R.layout.resale_divider, so they hold
     * the same id.
     */
    public final static int ticketDividerLayout = sk.quavania.android.R.layout.resale_divider;
    public final static int ticketLayout = sk.quavania.android.R.layout.resale_buy_ticket_row;
    public final static int ticketListItem = sk.quavania.android.R.layout.ticket_list_item;
	/**
	 * From here on the short R form is used; it is the imported sk.quavania.android.R, so these
	 * ids match the fully spelled ones above.
	 */
	public static final int toolbarActivity = R.layout.toolbar_activity;
	public static final int activityBuyTickets = R.layout.buy_activity_buy_tickets;
	public static final int activityBuyTicketsResult = R.layout.buy_activity_buy_tickets_result;
	public static final int activityShowImages = R.layout.buy_activity_show_images;
	public static final int activityVenuePreview = R.layout.buy_activity_venue_preview;
	public static final int activity_html_content_dialog = R.layout.buy_activity_html_content_dialog;
	public static final int basketItemLayout = R.layout.buy_basket_item_layout;
	public static final int connectionError = R.layout.buy_connection_error;
	public static final int contactSection = R.layout.buy_contact_section;
	public static final int deliveryStatusLayout = R.layout.buy_delivery_status_layout;
	public static final int dialogConfirmEmail = R.layout.buy_dialog_confirm_email;
	public static final int dialogInfo = R.layout.buy_dialog_info;
	public static final int discountRow = R.layout.buy_discount_row;
	public static final int discountSection = R.layout.buy_discount_section;
	public static final int dismissNotifyLayout = R.layout.buy_dismiss_notify_layout;
	public static final int feesSection = R.layout.buy_fees_section;
	public static final int fragmentSelectSeatsNormal = R.layout.buy_fragment_select_seats_normal;
	public static final int horizontalDivider = R.layout.buy_horizontal_divider;
	public static final int itemImagePage = R.layout.buy_item_image_page;
	public static final int itemPageIndicator = R.layout.buy_item_page_indicator;
	public static final int itemSeparator = R.layout.buy_item_separator;
	public static final int loading = R.layout.buy_loading;
	public static final int mandatoryServiceLayout = R.layout.buy_mandatory_service_layout;
	public static final int optionalServiceItem = R.layout.buy_optional_service_item;
	public static final int optionalServicesLayout = R.layout.buy_optional_services_layout;
	public static final int packageItemLayout = R.layout.buy_package_item_layout;
	public static final int payOptionIconItem = R.layout.buy_pay_option_icon_item;
	public static final int payOptionItem = R.layout.buy_pay_option_item;
	public static final int payOptionsLayout = R.layout.buy_pay_options_layout;
	public static final int performanceDialogLayout = R.layout.buy_performance_dialog_layout;
	public static final int seatPackageItemsLayout = R.layout.buy_seat_package_items_layout;
	public static final int seatSelectionLayout = R.layout.buy_seat_selection_layout;
	public static final int serverError = R.layout.buy_server_error;
	public static final int serviceSeparator = R.layout.buy_service_separator;
	public static final int termsRow = R.layout.buy_terms_row;
	public static final int termsSection = R.layout.buy_terms_section;
	public static final int ticketsCountLayout = R.layout.buy_tickets_count_layout;
	public static final int titleSection = R.layout.buy_title_section;
	public static final int venueSection = R.layout.buy_venue_section;
	/**
	 * The three wait_for_sell fields keep the snake_case of their layouts but drop the buy_
	 * prefix.
	 */
	public static final int wait_for_sell_countdown = R.layout.buy_wait_for_sell_countdown;
	public static final int wait_for_sell_queue = R.layout.buy_wait_for_sell_queue;
	public static final int wait_for_sell_state_info = R.layout.buy_wait_for_sell_state_info;
	/**
	 * Resale and my-tickets screens; the field names here match their layout names exactly.
	 */
	public static final int activity_find_resale = R.layout.activity_find_resale;
	public static final int activity_my_tickets = R.layout.activity_my_tickets;
	public static final int add_tickets_resale = R.layout.add_tickets_resale;
	public static final int add_tickets_resale_confirm = R.layout.add_tickets_resale_confirm;
	/**
	 * The changes_ layouts are split across changesEmptyItem, changesItem, loadingItem and
	 * retryItem; the last two drop the changes prefix in the field name.
	 */
	public static final int changesEmptyItem = R.layout.changes_empty_item;
	public static final int changesItem = R.layout.changes_item;
	public static final int divider = R.layout.resale_divider;
	public static final int fragmentTicketBarcode = R.layout.fragment_ticket_barcode;
	public static final int loadingItem = R.layout.changes_loading_item;
	/**
	 * performanceItem and performanceSelectorDialog match their layouts, unlike
	 * performanceDialogLayout above, which reads buy_performance_dialog_layout.
	 */
	public static final int performanceItem = R.layout.performance_item;
	public static final int performanceSelectorDialog = R.layout.performance_selector_dialog;
	/**
	 * resaleTicketRow reads resale_detail_ticket_row, while resale_ticket_row on the next line
	 * reads the layout of that exact name; the two are different ids.
	 */
	public static final int resaleTicketRow = R.layout.resale_detail_ticket_row;
	public static final int resale_ticket_row = R.layout.resale_ticket_row;
	public static final int resale_ticket_row_selectable = R.layout.resale_ticket_row_selectable;
	public static final int retryItem = R.layout.changes_retry_item;
	public static final int ticketActivationActivity = R.layout.ticket_activation_activity;
	/**
	 * The ticket_detail_ layouts get one camelCase field each, for activation, activity, changes,
	 * description, empty, image, map, performance and venue.
	 */
	public static final int ticketDetailActivation = R.layout.ticket_detail_activation;
	public static final int ticketDetailActivity = R.layout.ticket_detail_activity;
	public static final int ticketDetailChanges = R.layout.ticket_detail_changes;
	public static final int ticketDetailDescription = R.layout.ticket_detail_description;
	public static final int ticketDetailEmpty = R.layout.ticket_detail_empty;
	public static final int ticketDetailImage = R.layout.ticket_detail_image;
	public static final int ticketDetailMap = R.layout.ticket_detail_map;
	public static final int ticketDetailPerformance = R.layout.ticket_detail_performance;
	public static final int ticketDetailVenue = R.layout.ticket_detail_venue;
	/**
	 * The plain and the shared resale detail activities have separate layouts.
	 */
	public static final int ticketsResaleDetailActivity = R.layout.tickets_resale_detail_activity;
	public static final int sharedTicketsResaleDetailActivity = R.layout.shared_tickets_resale_detail_activity;
	/**
	 * activity_login_dialog reads quavania_login_dialog, not a layout named activity_login_dialog;
	 * the waiting and logout fields match their layout names.
	 */
	public static final int activity_login_dialog = R.layout.quavania_login_dialog;
	public static final int activity_login_waiting_dialog = R.layout.activity_login_waiting_dialog;
	public static final int activity_logout_dialog = R.layout.activity_logout_dialog;
	/**
	 * fragment_web_page matches its layout name, unlike performanceWebContent, which reads
	 * buy_performance_web_content.
	 */
	public static final int fragment_web_page = R.layout.fragment_web_page;
}

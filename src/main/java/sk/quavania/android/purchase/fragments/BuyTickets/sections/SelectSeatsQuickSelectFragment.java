/*
 * Drives a quick ticket-selection screen: the user picks a price category from a horizontal list
 * and a ticket count from eight buttons, and the fragment asks the basket service to pick seats
 * for that choice. On-screen state comes from selectedOption plus the basket held by
 * BasketManager, and updateContent rebuilds the categories, count buttons, summary and ticket rows
 * from both. Before a request is sent, selectedOption is copied into pendingOption and a numbered
 * request goes out. onResponse routes the answer to a handler that applies the new basket on
 * success or restores pendingOption on failure, then refreshes. A pending-request counter and a
 * countdown listener registered only while resumed keep progress and the reservation timer in
 * step.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import app.purchase.core.DrawableIds;
import app.mobile.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;
import app.basket.CountdownListener;
import app.buytickets.dialogs.BasketItemAdapter;
import app.buytickets.dialogs.SeatPackageItemsDialog;
import sk.quavania.android.purchase.activities.BuyTicketsDiscountDialogActivity;
import sk.quavania.android.purchase.activities.BuyTicketsVenuePreviewActivity;
import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Implements BasketItemAdapter.BasketListener because populateTickets passes this fragment to the
 * adapter that renders basket rows, and CountdownListener so BasketManager can push timer ticks
 * into onTimerUpdate between onResume and onPause.
 */
public class SelectSeatsQuickSelectFragment
        extends BuyTicketsSectionFragment
        implements BasketItemAdapter.BasketListener,
                   CountdownListener
{
    /**
     * Rozsah volby pri zmene zoznamu kupovanych listkov.
     */
    public enum ResetMode
    {
        /**
         * Resetovat vybrane miesto a pocet listkov.
         */
        Whole,

        /**
         * Resetovat iba pocet zvolenych listkov.
         */
        OnlyTicketCount,
    }

    private TextView venueLink;
    private TextView timeText;
    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryList;
    private LinearLayout seatMapLayout;
    private LinearLayout ticketsContainer, ticketRowsContainer;
    private View summaryContainer;
    private TextView summaryText;
    private TextView changeLink;
    private View emptyPriceView;
    private View selectedPriceView;

    /**
     * The current sector, category and ticket count. restoreState and revertSelection replace the
     * whole object, so code must not hold on to an old reference to it.
     */
    private Option selectedOption;

    /**
     * Incremented by each send method and decremented in BaseResponseHandler.onFinished;
     * isRequestPending reports whether any answer is still outstanding.
     */
    private int pendingRequests;
    /**
     * Set when the discount activity is started and cleared in onActivityResult, so repeated taps
     * cannot open it twice.
     */
    private boolean discountDialogShown;
    /**
     * Snapshot of selectedOption taken before a request changes it; revertSelection restores it on
     * failure and onSuccess clears it.
     */
    private Option pendingOption;

    /**
     * Index i holds the button for i + 1 tickets, which updateQuickButtons relies on when it maps
     * ticketCount - 1 to a button.
     */
    private ArrayList<WeakReference<View>> quickButtons = new ArrayList<>();

    /**
     * Price of one ticket in the chosen category, or -1 when no category is chosen; -1 switches
     * the price area to its empty layout.
     */
    private float singlePrice = -1;

    public SelectSeatsQuickSelectFragment()
    {
        // Starts with no sector, no category and ticketCount -1, so nothing is preselected until
        // updateContent or restoreState decides otherwise.
        this.selectedOption = new Option();
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        super.onContentReady(savedInstanceState);
        setContentLayout(LayoutIds.fragment_quick_select);
        // The saved option is restored before the views are bound and updateContent runs, so the
        // first render already shows the restored choice; setupLinks and updateContent need the
        // fields set by bindViews.
        restoreState(savedInstanceState);
        bindViews();

        setupLinks();
        updateContent();
    }

    private void bindViews() {
        venueLink = (TextView) findContainerView(ViewIds.venue_preview_link);
        selectedPriceView = findContainerView(ViewIds.price_selected_layout);
        emptyPriceView = findContainerView(ViewIds.price_empty_layout);

        seatMapLayout = (LinearLayout) findContainerView(ViewIds.category_section);
        categoryScroll =
                (HorizontalScrollView) findContainerView(ViewIds.category_scroll);
        categoryList = (LinearLayout) findContainerView(ViewIds.category_list);

        ticketsContainer = (LinearLayout) findContainerView(ViewIds.tickets_section);
        changeLink = (TextView) findContainerView(ViewIds.normal_mode_link);

        summaryContainer = findContainerView(ViewIds.basket_summary);
        summaryText = (TextView) findContainerView(ViewIds.basket_summary_text);
        timeText = (TextView) findContainerView(ViewIds.countdown_text);
        ticketRowsContainer =
                (LinearLayout) findContainerView(ViewIds.ticket_rows);

        // Cleared first so that binding again does not append a second set of buttons and shift
        // the index-to-count mapping.
        quickButtons.clear();
        // The call order fixes list positions: button 1 lands at index 0, button 8 at index 7.
        setupQuickButton(1, ViewIds.quick_select_1);
        setupQuickButton(2, ViewIds.quick_select_2);
        setupQuickButton(3, ViewIds.quick_select_3);
        setupQuickButton(4, ViewIds.quick_select_4);
        setupQuickButton(5, ViewIds.quick_select_5);
        setupQuickButton(6, ViewIds.quick_select_6);
        setupQuickButton(7, ViewIds.quick_select_7);
        setupQuickButton(8, ViewIds.quick_select_8);
    }

    private void setupQuickButton(final int ticketCount, int viewId)
    {
        final View view = findContainerView(viewId);
        quickButtons.add(new WeakReference<>(view));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Ak kosik uz obsahuje take miesta, najprv sa opytame pouzivatela.
                if (BasketManager.getBasket().hasSeats() || BasketManager.getBasket().hasGroupedItems())
                {
                    confirmQuickSelect(ticketCount);
                    return;
                }

                quickSelect(ticketCount);
            }
        });
    }

    private void updateSummary()
    {
        // Also runs on every timer tick, so the summary follows basket changes without a full
        // refresh.
        if (BasketManager.getBasket().getItems().isEmpty())
        {
            summaryContainer.setVisibility(View.GONE);
        }
        else
        {
            summaryContainer.setVisibility(View.VISIBLE);
            summaryText.setText(BasketManager.getBasket().getSummaryText());
        }
    }

    private void populateCategories()
    {
        // Old rows are removed before the null check, so the list ends up empty rather than stale
        // when there is no performance or no sectors.
        categoryList.removeAllViews();
        if (getPerformance() == null || getPerformance().getSectors() == null) {
            return;
        }

        for (final Sector sector1: getPerformance().getSectors()) {

            for (final PriceCategory category: sector1.getPriceCategories())
            {
                // Categories with no free seats get no row, so the user cannot pick them here.
                if (!category.hasFreeSeats())
                {
                    continue;
                }

                View sectorLayout = createCategoryView(sector1, category);
                categoryList.addView(sectorLayout);
            }
        }
    }

    private View createCategoryView(Sector sector, PriceCategory category)
    {
        // Inflated against categoryList without attaching so the layout params fit the list;
        // populateCategories adds the view itself.
        final View itemView = getLayoutInflater().inflate(
                LayoutIds.item_quick_select_category,
                categoryList, false);

        final View circle = itemView.findViewById(ViewIds.category_color);
        TextView price = (TextView) itemView.findViewById(ViewIds.category_price);
        TextView name = (TextView) itemView.findViewById(ViewIds.category_sector_name);
        TextView cat = (TextView) itemView.findViewById(ViewIds.category_name);
        TextView costs = (TextView) itemView.findViewById(ViewIds.category_services_price);
        TextView free = (TextView) itemView.findViewById(ViewIds.category_free_seats);
        RadioButton radio = (RadioButton) itemView.findViewById(ViewIds.category_radio);

        // ziska farbu pre danu kategoriu a nastavi ju na okruh
        int color = DateFormatUtils.parseColor(category.getColor());
        // Only ShapeDrawable, GradientDrawable and ColorDrawable get the category color; any other
        // drawable type keeps its own color.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), DrawableIds.category_color_circle);

        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        }

        // View.setBackground exists only from API 16, so older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            circle.setBackground(drawable);
        } else {
            circle.setBackgroundDrawable(drawable);
        }

        String currency = getPerformance().getCurrency().getSymbol();
        // Price and symbol are joined with a space, for example a price of 12.5 gives "12.5"
        // followed by a space and the symbol.
        price.setText((String.valueOf(category.getPrice()) + " " + currency));

        // Sums the prices of all mandatory services of the category; with services of 1.5 and 0.5
        // the text reads "(+2.0" then the symbol and ")".
        float costsCount = 0;
        for (final MandatoryService service1: category.getMandatoryServices()) {
            costsCount += service1.getPrice();
        }

        // INVISIBLE instead of GONE keeps the space of the cost line, so rows with and without
        // extra costs keep the same layout.
        if (costsCount != 0) {
            costs.setVisibility(View.VISIBLE);
            costs.setText("(+" +
                            (String.valueOf(costsCount)) + currency + ")");
        }
        else {
            costs.setVisibility(View.INVISIBLE);
        }

        name.setText(sector.getName());
        cat.setText(category.getName());

        // The category name is shown only when the library reports sync as enabled; otherwise only
        // the sector name identifies the row.
        if (PurchaseLibrary.getInstance().isSyncEnabled()) {
            cat.setVisibility(View.VISIBLE);
        }
        else {
            cat.setVisibility(View.GONE);
        }

        String freeText = "(" + String.valueOf(
                category.getSeatsFreeCount()) + ")";

        // The free-seat count is always written but only shown when the performance allows showing
        // free seats.
        if (!getPerformance().isShowFreeSeats()) {
            free.setVisibility(View.GONE);
        }
        else {
            free.setVisibility(View.VISIBLE);
        }
        free.setText(freeText);

        // Matches by ID rather than by reference, because an Option restored from a Parcel holds
        // new objects that differ from those in getPerformance().
        boolean selected = selectedOption.sector != null
                && selectedOption.sector.getID() == sector.getID()
                && selectedOption.category.getID() == category.getID();

        if (selected) {
            // Deferred with post so that the row has already been added to categoryList by
            // populateCategories when selectCategory walks the list's children and scrolls to it.
            radio.post(new Runnable() {
                @Override
                public void run()
                {
                    itemView.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            itemView.requestFocus();
                        }
                    });

                    selectCategory(itemView, sector, category);
                }
            });

            // The row is marked selected at once; its radio button is checked later by
            // selectCategory in the posted runnable.
            itemView.setSelected(true);
        }
        else {
            radio.setChecked(false);
            itemView.setSelected(false);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategoryClicked(itemView, sector, category);
            }
        });

        // Uses black text on light circles. Worked example: white gives luminance 1.0 and pure
        // yellow 0.2126 + 0.7152 = 0.9278, both above 0.7, so they get black text; pure red gives
        // 0.2126 and keeps the layout's own text colors.
        float luminance = relativeLuminance(color);

        // ak je pozadie svetle, nastav texty na ciernu
        if (luminance > 0.7) {
            name.setTextColor(Color.BLACK);
            cat.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);
            free.setTextColor(Color.BLACK);
        }
        return itemView;
    }

    /**
     * Vrati relativnu luminanciu zadanej farby. Podla luminancie sa da zistit,
     * ci je farba svetla alebo tmava.
     *
     * @param color Farba, ktora sa ma testovat.
     * @return Luminancia farby v rozsahu [0, 1].
     */
    private float relativeLuminance(int color)
    {
        // Ziskame zlozky red, green a blue.
        int lR = Color.red(color);
        int lG = Color.green(color);
        int lB = Color.blue(color);

        // Typecast na double
        double dR = (double) lR / 255.0d;
        double dG = (double) lG / 255.0d;
        double dB = (double) lB / 255.0d;

        // Upravujem premenne dR, dG a dB.
        if (dR < 0.03928) dR = dR / 12.92;
        else              dR = Math.pow((dR + 0.055) / 1.055, 2.4);
        // Each channel goes through the sRGB linearization used by the WCAG relative-luminance
        // definition: values below 0.03928 scale linearly, larger ones follow a 2.4 power curve,
        // and a channel of 255 stays exactly 1.0.
        if (dG < 0.03928) dG = dG / 12.92;
        else              dG = Math.pow((dG + 0.055) / 1.055, 2.4);
        if (dB < 0.03928) dB = dB / 12.92;
        else              dB = Math.pow((dB + 0.055) / 1.055, 2.4);

        // Finalny vypocet relativnej luminancie.
        float result = (float) (0.2126 * dR + 0.7152 * dG + 0.0722 * dB);

        // The weights add up to 1, so the result stays in [0, 1]; green weighs most, which is why
        // a bright green counts as light even with red and blue at zero.
        return result;
    }

    private void setSinglePrice(Sector sector, PriceCategory category)
    {
        // The price comes only from the category; a null category sets the -1 sentinel. The quick
        // buttons are refreshed at once so their visibility and the price layout follow the new
        // choice.
        if (category != null)
        {
            singlePrice = category.getPrice();
        }
        else
        {
            singlePrice = -1;
        }

        updateQuickButtons();
    }

    private void setupLinks()
    {
        // Nahlad miesta konania
        View.OnClickListener venueClick = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BuyTicketsVenuePreviewActivity.start(
                        SelectSeatsQuickSelectFragment.this, getPerformance(),
                        getEvent().getLocality(), 0);
            }
        };

        // Prepnutie do normalneho vyberu miest
        View.OnClickListener normalModeClick = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The parent fragment must be a SeatSelectionSection; any other parent makes this
                // cast throw a ClassCastException.
                SeatSelectionSection parent =
                        (SeatSelectionSection) getParentFragment();
                parent.selectNormalMode(true);
            }
        };

        setUnderlinedLink(venueLink, StringIds.venue_preview, venueClick);
        setUnderlinedLink(changeLink,
                                            StringIds.normal_seat_selection, normalModeClick);

        // With a single sector of the kind checked by isSingleSector, the link to normal seat
        // selection is hidden.
        boolean onlyOneSector = isSingleSector();

        changeLink.setVisibility(onlyOneSector ? View.GONE : View.VISIBLE);
    }

    private boolean isSingleSector()
    {
        ArrayList<Sector> sectors = getPerformance().getSectors();
        // True only for exactly one sector that also passes isNSeat; several sectors, or one that
        // fails that check, give false.
        return sectors.size() == 1 &&
                sectors.get(0).isNSeat();
    }

    private void updateContent() {
        // Returns early until the views are bound, the performance is known and the basket is
        // ready; refresh calls this again later.
        if (categoryList == null ||
                getPerformance() == null ||
                !BasketManager.isReady())
        {
            return;
        }

        ArrayList<Sector> sectors = getPerformance().getSectors();
        if (selectedOption.sector == null &&
                selectedOption.category == null)
        {
            // With nothing chosen yet and exactly one sector holding exactly one category, that
            // pair is chosen automatically; in every other case the option is cleared, which also
            // resets ticketCount to -1.
            if (sectors.size() == 1 && sectors.get(0).getPriceCategories().size() == 1)
            {
                // Jediny sektor s jedinou kategoriou sa zvoli automaticky.
                selectedOption.sector = sectors.get(0);
                selectedOption.category = selectedOption.sector.getPriceCategories().get(0);
            }
            else
            {
                selectedOption.clear();
            }
        }

        // Recomputes singlePrice from the current category, which also undoes the -1 written by
        // resetSelection when a category is still chosen.
        setSinglePrice(selectedOption.sector, selectedOption.category);

        // In the single-sector case the category list stays hidden and is not rebuilt.
        if (isSingleSector())
        {
            seatMapLayout.setVisibility(View.GONE);
        }
        else
        {
            seatMapLayout.setVisibility(View.VISIBLE);
            populateCategories();
        }

        // Runs again after populateCategories so that button limits match the category in
        // selectedOption, then the summary and basket rows are redrawn from BasketManager.
        updateQuickButtons();
        updateSummary();
        populateTickets();
    }

    private void populateTickets()
    {
        // A new adapter is built on each call; it shows prices and discounts but no actions, and
        // calls back into this fragment through BasketListener.
        BasketItemAdapter adapter = new BasketItemAdapter(
                getActivity(), this);
        adapter.setShowPrices(true);
        adapter.setShowDiscounts(true);
        adapter.setHideActions(true);

        ArrayList<BasketSeatItem> items = BasketManager.getBasket().getItems();
        if (items == null || items.isEmpty())
        {
            ticketsContainer.setVisibility(View.GONE);
        }
        else
        {
                ticketsContainer.setVisibility(View.VISIBLE);

            // Existing rows are removed first, so each call redraws the basket instead of
            // appending to it.
            ticketRowsContainer.removeAllViews();

            for (int i = 0; i < items.size(); i++)
            {
                // Attached directly to the container, so every item row is preceded by a divider,
                // including the first.
                getLayoutInflater().inflate(LayoutIds.item_basket_divider,
                        ticketRowsContainer, true);
                ticketRowsContainer.addView(adapter.getView(i, ticketRowsContainer));
            }
        }
    }

    private void updateQuickButtons() {
        // -1 means no category is chosen, so the hint layout shows instead of the price layout.
        if (singlePrice == -1) {
            emptyPriceView.setVisibility(View.VISIBLE);
            selectedPriceView.setVisibility(View.GONE);
        }
        else {
            emptyPriceView.setVisibility(View.GONE);
            selectedPriceView.setVisibility(View.VISIBLE);
        }

        // Without a category there is no limit from free seats, so max stays at Integer.MAX_VALUE
        // and only the allowed maximum below hides buttons.
        int max = Integer.MAX_VALUE;
        if (selectedOption.category != null) {

            // ak sa maju zobrazovat volne miesta, zistim ich pocet
            if (getPerformance().isShowFreeSeats() &&
                    selectedOption.category.hasFreeSeats()) {

                // vysledne maximum je mensie z poctu volnych miest
                // a povoleneho maxima
                if (selectedOption.category.getSeatsFreeCount() <
                        getPerformance().getMaxTicketCountAllowed()) {
                    max = selectedOption.category.getSeatsFreeCount();
                }
                else {
                    max = getPerformance().getMaxTicketCountAllowed();
                }
            }
            else {
                max = getPerformance().getMaxTicketCountAllowed();
            }
        }

        // A chosen count above the new limit is lowered to the limit and its old button loses its
        // selected state. Example: 5 tickets chosen, then a category with 3 free seats out of 8
        // allowed gives max 3 and ticketCount becomes 3.
        if (selectedOption.ticketCount > max) {
            quickButtons.get(selectedOption.ticketCount - 1).get().setSelected(false);
            selectedOption.ticketCount = max;
        }

        // skryje tlacidla, ktore sa nedaju zvolit
        if (getPerformance().getMaxTicketCountAllowed() > 0) {
            // Button at index i stands for i + 1 tickets and is shown only while i is below both
            // limits; with max 3 and 8 allowed, the buttons for 1 to 3 stay visible and 4 to 8 are
            // hidden.
            for (int i = 0; i < quickButtons.size(); i++) {
                if (i < getPerformance().getMaxTicketCountAllowed() &&
                        i < max) {
                    quickButtons.get(i).get().setVisibility(View.VISIBLE);
                }
                else {
                    quickButtons.get(i).get().setVisibility(View.GONE);
                }
            }
        }
        else {
            // With an allowed maximum of zero or less, both price layouts are hidden and the
            // no-tickets message is shown; button visibility is left as it was.
            emptyPriceView.setVisibility(View.GONE);
            selectedPriceView.setVisibility(View.GONE);

            findContainerView(ViewIds.no_tickets_available)
                   .setVisibility(View.VISIBLE);
        }

        // Only the button at index ticketCount - 1 is selected; with ticketCount -1 no index
        // matches, so all buttons are cleared.
        for (int i = 0; i < quickButtons.size(); i++) {
            boolean selected = selectedOption.ticketCount - 1 == i;
            quickButtons.get(i).get().setSelected(selected);
        }
    }

    private void quickSelect(int ticketCount)
    {
        // The old choice is saved before the count changes so a failed request can restore it.
        this.pendingOption = selectedOption.copy();
        selectedOption.ticketCount = ticketCount;
        updateQuickButtons();

        // Sends the current sector, category and new count; the answer arrives in onResponse under
        // the Select code.
        sendSelectRequest(Requests.Select);
    }

    private void onCategoryClicked(
            View view, final Sector sector, final PriceCategory category)
    {
        // ak sa zmeni kategoria, musi sa pozriet aj na to, aby bola dostatocna
        // kapacita
        if (selectedOption.sector != null && selectedOption.hasTicketCount())
        {
            // If the chosen count exceeds the free seats of the new category, the user must agree
            // to empty the basket and start over with no count.
            if (selectedOption.ticketCount > category.getSeatsFreeCount())
            {
                confirmReplaceSeats(view, sector, category);
                return;
            }

            // Ak kosik uz obsahuje take miesta, najprv sa opytame pouzivatela.
            if (BasketManager.getBasket().hasSeats() || BasketManager.getBasket().hasGroupedItems())
            {
                confirmSwitchCategory(view, sector, category);
                return;
            }

            // Enough seats and an empty basket: the category is switched and seats are requested
            // for the same count without asking.
            selectWithAutoFill(view, sector, category);
        }
        else
        {
            // Without a chosen sector or count, clicking only changes the local selection and
            // sends no request.
            selectCategory(view, sector, category);
        }
    }

    private void confirmQuickSelect(final int ticketCount)
    {
        // Cancelling any of these confirm dialogs does nothing, so selection and basket stay as
        // they were.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext(),
                StringIds.quick_select_confirm_title);
        dialog.setMessage(getContext(),
                StringIds.quick_select_confirm_message);
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm()
            {
                quickSelect(ticketCount);
            }

            @Override
            public void onCancel()
            {
            }
        });

        dialog.show(getChildFragmentManager());
    }

    private void confirmReplaceSeats(
            final View view, final Sector sector, final PriceCategory category)
    {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext(),
                StringIds.replace_seats_confirm_title);
        dialog.setMessage(getContext(),
                StringIds.replace_seats_confirm_message);
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm()
            {
                // Snapshot first, then the count is dropped to -1 and the new category chosen, so
                // that the request below empties the basket and the user picks a count again.
                pendingOption = selectedOption.copy();
                selectedOption.ticketCount = -1;
                selectCategory(view, sector, category);

                // ReplaceSeat sends the empty-basket request; its answer goes to
                // ReplaceResponseHandler.
                sendSimpleRequest(Requests.ReplaceSeat);
            }

            @Override
            public void onCancel()
            {
            }
        });

        dialog.show(getChildFragmentManager());
    }

    private void confirmSwitchCategory(
            final View view, final Sector sector, final PriceCategory category)
    {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext(),
                StringIds.switch_category_confirm_title);
        dialog.setMessage(getContext(),
                StringIds.switch_category_confirm_message);
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm()
            {
                // On confirmation the same path as the direct case runs: keep the count and switch
                // category.
                selectWithAutoFill(view, sector, category);
            }

            @Override
            public void onCancel()
            {
            }
        });

        dialog.show(getChildFragmentManager());
    }

    private void selectWithAutoFill(
            View view, Sector sector, PriceCategory category)
    {
        // The copy keeps the old sector and category, because selectCategory overwrites them
        // before the request is sent.
        pendingOption = selectedOption.copy();

        selectCategory(view, sector, category);
        sendSelectRequest(Requests.SelectAutoFill);
    }

    private void selectCategory(
            View view, Sector sector, PriceCategory category)
    {
        // Walks every row of the list; only the clicked row is checked and selected, all others
        // are cleared.
        for (int i = 0; i < categoryList.getChildCount(); i++)
        {
            View selectedLayout = categoryList.getChildAt(i);
            RadioButton radio =
                    (RadioButton) selectedLayout.findViewById(ViewIds.category_radio);
            if (view == selectedLayout)
            {
                radio.setChecked(true);
                selectedLayout.setSelected(true);

                // Centers the row in the scroll view. Example: row left 600, row width 200, scroll
                // width 400 gives 600 + 100 - 200 = 500.
                int x = selectedLayout.getLeft() + selectedLayout.getMeasuredWidth() / 2 -
                        categoryScroll.getMeasuredWidth() / 2;

                categoryScroll.smoothScrollTo(x, 0);
            }
            else if (radio != null)
            {
                radio.setChecked(false);
                selectedLayout.setSelected(false);
            }
        }

        // The option is updated even if no row matched, then the price and quick buttons follow.
        selectedOption.sector = sector;
        selectedOption.category = category;
        setSinglePrice(sector, category);
    }

    private void sendSelectRequest(int requestCode)
    {
        // The counter goes up before the request is queued so isRequestPending is true until the
        // handler's onFinished.
        pendingRequests++;
        makeRequest(BasketManager.selectSeatsRequest(
                selectedOption.sector, selectedOption.category,
                selectedOption.ticketCount, requestCode));

        showProgress();
    }

    private void sendSimpleRequest(int requestCode)
    {
        pendingRequests++;
        // Sends the empty-basket request rather than a seat selection, under the given code.
        makeRequest(BasketManager.emptyBasketRequest(requestCode));

        showProgress();
    }

    public void resetSelection(ResetMode mode)
    {
        // Whole clears sector and category as well; OnlyTicketCount keeps them and drops only the
        // count and price.
        if (mode == ResetMode.Whole)
        {
            selectedOption.clear();
        }

        selectedOption.ticketCount = -1;
        singlePrice = -1;

        // refresh redraws only when the activity has been created, and updateContent then
        // recomputes the price from any remaining category.
        refresh();
    }

    private void restoreState(Bundle savedInstanceState)
    {
        // Reads the keys written by onSaveInstanceState; without a saved bundle the constructor's
        // empty option stays.
        if (savedInstanceState != null)
        {
            selectedOption = savedInstanceState.getParcelable("option");
            singlePrice = savedInstanceState.getFloat("ticketSinglePrice", 0.0F);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Clears the guard in onDiscountAction so the discount screen can be opened again.
        if (requestCode == Requests.Discounts)
        {
            discountDialogShown = false;
        }
        else
        {
            // Results for any other request code go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(Response response)
    {
        // Routes by the code the request was sent with; Select and SelectAutoFill share one
        // handler, which tells them apart by the same code.
        switch (response.getRequest().getCode())
        {
            case Requests.Select:
            case Requests.SelectAutoFill:
                new SelectResponseHandler(response).process();
                break;

            case Requests.ReplaceSeat:
                new ReplaceResponseHandler(response).process();
                break;

            default:
                // Any other code, including Discounts, throws here, so a new network request needs
                // its own case.
                throw new RuntimeException("Unknown request code");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered here and removed in onPause, so timer ticks only reach views while the
        // fragment is resumed.
        BasketManager.addTimerListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        BasketManager.removeTimerListener(this);
    }

    public boolean isRequestPending()
    {
        return pendingRequests != 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the option as a Parcelable and the price as a float under the keys restoreState
        // reads.
        outState.putParcelable("option", selectedOption);
        outState.putFloat("ticketSinglePrice", singlePrice);
    }

    private void setUnderlinedLink(
            TextView view, int resId, View.OnClickListener listener)
    {
        SpannableString content = new SpannableString(getString(resId));

        // The span covers the whole text, from 0 to its length, so the entire link is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        view.setText(content);
        view.setOnClickListener(listener);
    }

    @Override
    public ArrayList<BasketSeatItem> getItems()
    {
        // Always read from BasketManager, so the adapter sees the current basket.
        return BasketManager.getBasket().getItems();
    }

    @Override
    public void onShowItems(BasketSeatItem item)
    {
        // Opens the dialog listing the items grouped under this basket entry.
        SeatPackageItemsDialog.showForItem(getChildFragmentManager(), item);
    }

    @Override
    public void onSelectItem(BasketSeatItem item)
    {
    }

    @Override
    public void onDiscountAction(BasketSeatItem item)
    {
        // Ignores further taps until onActivityResult clears the flag for the Discounts code.
        if (!discountDialogShown)
        {
            discountDialogShown = true;

            BuyTicketsDiscountDialogActivity.startForFragment(
                    this, item.getIdPlace(),
                    getEvent().getLocality(), Requests.Discounts);
        }
    }

    @Override
    public void onTimerUpdate(Date expiration, int secondsLeft)
    {
        updateSummary();

        // Without an expiration the timer shows a placeholder instead of a time.
        if (expiration == null)
        {
            timeText.setText("--:--");
        }
        else
        {
            // Minutes and seconds are padded to two digits: 125 seconds gives "02:05"; 605 gives
            // "10:05".
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;

            String text = (minutes > 9 ? String.valueOf(minutes) : "0" + minutes) + ":";
            text += seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
            timeText.setText(text);
        }
    }

    @Override
    public void refresh()
    {

        // Skips the redraw until the activity exists; onContentReady draws the first content
        // itself.
        if (isActivityCreated())
        {
            updateContent();
        }
    }

    // ################## PRIVATE STATIC CLASSES ##################

    /**
     * Objekt, ktory uchovava vyber sektora/kategorie/pocet listkov
     */
    private static class Option implements Parcelable
    {
        private Sector sector;
        private PriceCategory category;
        /**
         * -1 means no ticket count is chosen, which hasTicketCount and updateQuickButtons both
         * test for.
         */
        private int ticketCount = -1;

        public Option()
        {
        }

        public Option copy()
        {
            // Copies the references to sector and category, so the copy shares those objects with
            // the original.
            Option option = new Option();
            option.sector = this.sector;
            option.category = this.category;
            option.ticketCount = this.ticketCount;

            return option;
        }

        public boolean hasTicketCount()
        {
            return ticketCount != -1;
        }

        public void clear()
        {
            this.sector = null;
            this.category = null;
            this.ticketCount = -1;
        }

        // ################## PARCEL IMPLEMENTATION ###################

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Fields are written in the same order the Parcel constructor reads them: sector,
            // category, ticket count.
            dest.writeParcelable(this.sector, flags);
            dest.writeParcelable(this.category, flags);
            dest.writeInt(this.ticketCount);
        }

        protected Option(Parcel in)
        {
            this.sector = in.readParcelable(Sector.class.getClassLoader());
            this.category = in.readParcelable(PriceCategory.class.getClassLoader());
            this.ticketCount = in.readInt();
        }

        /**
         * Used by Bundle.getParcelable to rebuild the option in restoreState.
         */
        public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>()
        {
            @Override
            public Option createFromParcel(Parcel source)
            {
                return new Option(source);
            }

            @Override
            public Option[] newArray(int size)
            {
                return new Option[size];
            }
        };
    }

    private abstract class BaseResponseHandler extends RequestQueue.EmptyResponseProcessor
    {
        public BaseResponseHandler(Response response)
        {
            super(response);
        }

        @Override
        protected void onConnectionError()
        {
            // A connection failure shows a warning toast and restores the snapshot taken before
            // the request.
            super.onConnectionError();

            Toast.makeWarningText(getContext(), StringIds.request_failed_warning)
                    .show();

            revertSelection();
        }

        @Override
        protected void onFinished()
        {
            super.onFinished();

            // Pairs with the increment in the send methods, then hides progress and redraws from
            // the current option and basket.
            pendingRequests--;

            hideProgress();
            refresh();
        }

        protected void revertSelection()
        {
            // Replaces selectedOption with the snapshot; after a successful response pendingOption
            // is null.
            selectedOption = pendingOption;
        }
    }

    private class SelectResponseHandler extends BaseResponseHandler
    {
        public SelectResponseHandler(Response response)
        {
            super(response);
        }

        @Override
        protected boolean isHandled(int code)
        {
            // A result status picks the message by request code; without one a generic error is
            // shown and the selection reverted.
            if (getResultStatus() != null)
            {
                switch (response.getRequest().getCode())
                {
                    case Requests.Select:
                        applyErrorCode(getResultStatus());
                        break;

                    case Requests.SelectAutoFill:
                        handleNoSeatsLeft();
                        break;

                    default:
                        throw new RuntimeException("Unknown request code");
                }
            }
            else
            {
                showError(StringIds.error_title,
                                        StringIds.error_generic);
                revertSelection();
            }

            hideProgress();
            // Hides progress and returns true in each case.
            return true;
        }

        private void handleNoSeatsLeft()
        {
            showError(StringIds.error_title,
                                    StringIds.error_auto_fill_failed);

            // vyprazdni kosik a zrusi cely vyber
            pendingOption = selectedOption.copy();
            // Empties the basket with a ReplaceSeat request; its own handler decrements the
            // counter and redraws when it answers.
            sendSimpleRequest(Requests.ReplaceSeat);

            // Clears sector, category and count, so the user starts over after auto-fill finds no
            // seats.
            resetSelection(ResetMode.Whole);
        }

        private void applyErrorCode(ResultStatus status)
        {
            int messageRes;
            // Three statuses get their own message; every other status gets the generic error, and
            // the selection is reverted either way.
            switch (status)
            {
                case Reservation_MaxSeats_Achieved:
                    messageRes = StringIds.error_max_seats_reached;
                    break;

                case Seat_QuickAdd_InvalidCount:
                    messageRes = StringIds.error_invalid_ticket_count;
                    break;

                case Seat_QuickAdd_InvalidInput:
                    messageRes = StringIds.error_invalid_input;
                    break;

                default:
                    messageRes = StringIds.error_generic;
                    break;
            }

            showError(StringIds.error_title, messageRes);
            revertSelection();
        }

        @Override
        protected void onSuccess(ResponseObject object)
        {
            // The returned basket is handed to BasketManager, and the snapshot is dropped because
            // the new state is accepted.
            BasketManager.applyResponse(response
                    .getResultObject().getReturnedObject());
            pendingOption = null;
        }
    }

    private class ReplaceResponseHandler extends BaseResponseHandler
    {
        public ReplaceResponseHandler(Response response)
        {
            super(response);
        }

        @Override
        protected boolean isHandled(int code)
        {
            // Every response reaching this method shows the generic error and restores the
            // snapshot.
            showError(StringIds.error_title,
                                    StringIds.error_generic);

            revertSelection();
            return true;
        }

        @Override
        protected void onSuccess(ResponseObject object)
        {
            // Applies the emptied basket and drops the snapshot.
            BasketManager.applyResponse(object
                    .getReturnedObject());
            pendingOption = null;
        }
    }

    private static class Requests
    {
        /**
         * Codes for network requests, routed by onResponse.
         */
        private static final int Select = 101;
        private static final int SelectAutoFill = 102;
        private static final int ReplaceSeat = 103;

        /**
         * Used only as the activity request code for the discount screen, checked in
         * onActivityResult.
         */
        private static final int Discounts = 100;
    }
}

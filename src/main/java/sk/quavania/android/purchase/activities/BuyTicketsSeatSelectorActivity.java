/*
 * Shows a venue map where the user picks single seats, or a ticket count for sectors without
 * numbered seats, and keeps the shared basket in step with the server. onCreate restores saved
 * counters and calls refreshViews. refreshViews shows a loading layout and starts loadVenueData,
 * which takes one of three paths: an SVG plan with image sets, a raster image with sector
 * outlines, or a plain seat map. Once venueReady is set, the full layout is inflated and initViews
 * builds the matching VenueLayout. Taps lead to basket requests; onResponse sends each reply to a
 * handler by its request code. PendingRequests counts in-flight basket changes, and
 * BasketRefresher polls seat availability every minute while the activity is resumed.
 */
package sk.quavania.android.purchase.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.ticket.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.Basket;
import app.basket.BasketChangeListener;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;
import app.basket.CountdownListener;
import app.basket.ErrorListener;
import app.basket.SeatGapChecker;
import app.buytickets.dialogs.BasketItemAdapter;
import app.buytickets.dialogs.DismissNotifyDialog;
import app.buytickets.dialogs.SeatPackageItemsDialog;
import app.buytickets.dialogs.TicketsCountDialog;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.caverock.androidsvg.SvgElements;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.AddSeatResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.SetNSeatsResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.entities.basket.Seat;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.Locality;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.animations.ExpandCollapseAnimation;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

/**
 * Serves as the listener for the seat view, the basket list adapter and BasketManager's basket,
 * countdown and error callbacks. The BasketManager listeners are registered in onResume and
 * removed in onPause, so callbacks only arrive while the activity is in the foreground.
 */
public class BuyTicketsSeatSelectorActivity extends ToolbarActivity implements SeatSelectorView.SeatSelectionListener, BasketItemAdapter.BasketListener, BasketChangeListener, CountdownListener, ErrorListener {
    /**
     * Puts the performance and the locality's enum name into the intent, and starts the activity
     * from the fragment with startActivityForResult so the result goes back to that fragment.
     */
    public static void launch(PurchaseFragment purchaseFragment, Performance selectedPerformance, Locality locality, int requestCode) {
        Intent intent = new Intent(purchaseFragment.getContext(), BuyTicketsSeatSelectorActivity.class);
        intent.putExtra("performance", selectedPerformance);
        intent.putExtra("locality", locality.name());
        purchaseFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * URL templates whose {IdVenue} and {locality} placeholders are filled in by requestSvgLayout
     * and requestImageSets with plain String.replace.
     */
    private static final String VENUE_SVG_DATA_URL = AppConfig.baseUrl + "venue/VenueSvgData/{IdVenue}?locality={locality}";
    private static final String VENUE_SVG_PHOTO_URL = AppConfig.baseUrl + "venue/VenueSvgPhoto/{IdVenue}?locality={locality}";
    /**
     * Set by SvgLayoutHandler once the cleaned SVG parses. When it is non-null, initViews,
     * updateButtons and the legend click handlers treat the venue as an SVG plan.
     */
    SVG svgDocument;
    SeatSelectorView seatSelectorView;
    /**
     * Holds the bitmap only after loadVenueImage succeeds. On a failed or cancelled load it stays
     * null, yet venueReady is still set.
     */
    Bitmap venueImage;
    /**
     * Sector outlines for the raster image view, built by buildSectorShapes. handleBackPress
     * reuses them to rebuild the overview after a single sector has been opened.
     */
    ArrayList<SectorShape> sectorShapes;

    /**
     * Hands one sector's id and map outline to SeatSelectorView through its SectorData interface.
     * Jackson is told to ignore unknown JSON fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class SectorShape implements SeatSelectorView.SectorData {
        int sectorId;
        ArrayList<Point> outline;

        @Override
        public ArrayList<Point> getPoints() {
            return outline;
        }

        @Override
        public int getId() {
            return sectorId;
        }
    }
    /**
     * Catalog from the image set request, deserialized by the request layer. It stays null until
     * VenueImageSetsHandler stores it, and onImageSetSelected reads it.
     */
    ImageSetCatalog imageSetCatalog;

    /**
     * JSON item inside a set; only its "Name" field is mapped, and any other field is skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ImageItem {
        @JsonProperty("Name")
        String name;
    }

    /**
     * JSON set with its name ("Set") and items ("Items"). onImageSetSelected joins the set name
     * and item names into image URLs.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ImageSet {
        @JsonProperty("Set")
        String setName;
        @JsonProperty("Items")
        ArrayList<ImageItem> items;
    }

    /**
     * Root of the image set JSON. Its BaseUrl is the prefix put in front of every set and item
     * path.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ImageSetCatalog {
        @JsonProperty("BaseUrl")
        String baseUrl;
        @JsonProperty("Sets")
        ArrayList<ImageSet> sets;

        /**
         * Walks the sets in order and returns the first whose name equals setName exactly. It
         * returns null when the catalog has no sets or none matches.
         */
        public ImageSet findSet(String setName) {
            if (sets == null) {
                return null;
            }
            for (ImageSet set : sets) {
                if (set.setName.equals(setName)) {
                    return set;
                }
            }
            return null;
        }
    }
    /**
     * Filled by SvgLayoutHandler with the position of each text label in the SVG sector layer
     * whose text matches a known sector name.
     */
    HashMap<Sector, PointF> sectorLabelPositions = new HashMap<>();
    /**
     * The seat last reported by the map. At most one of this and selectedSectorName is set:
     * onSeatSelected clears the sector name, and onSectorSelected clears the seat.
     */
    private SeatSelectorView.SeatInfo selectedItem;
    /**
     * SVG sector name last tapped. refreshSeatInfo shows the sector panel only when the name
     * starts with "Sektor " and the rest names a known sector.
     */
    private String selectedSectorName;
    /**
     * Counter of basket changes still waiting for a reply. It is saved and restored with the
     * instance state so it survives recreation.
     */
    private PendingRequests pendingRequests = new PendingRequests();
    /**
     * Polls seat availability. It is started in onResume, cancelled in onPause and rescheduled
     * after each poll reply.
     */
    BasketRefresher basketRefresher = new BasketRefresher();
    /**
     * Saved and restored with basketRemoveReceived. While a removal has been requested but no
     * reply applied, refreshViews only shows the loading layout.
     */
    private boolean basketRemoveRequested;
    private boolean basketRemoveReceived;
    /**
     * Becomes true when the venue graphics are ready, or when loading them ended without an image.
     * refreshViews inflates the real layout only when this is set.
     */
    private boolean venueReady;
    /**
     * Makes sure loadVenueData runs only once per layout load. BasketRemoveHandler clears it to
     * force a reload.
     */
    private boolean layoutRequested;
    ViewGroup seatListContainer;
    View overlay;
    View expandablePanel;
    ViewGroup ticketsContainer;
    TextView basketTotalText;
    TextView basketCountText;
    View timeContainer;
    TextView timeText;
    View offlineView;
    ViewGroup onlineView;
    View offlineFooterView;
    View onlineFooterView;
    TextView loadingText;
    /**
     * Non-null while a remove confirmation is open, which keeps a second tap from opening another
     * one. Cancel, confirm and dismiss each reset it to null.
     */
    ConfirmDialog removeSeatDialog;
    View legendToggleButton;
    View backButton;
    View legendPanel;
    ViewGroup priceCategoryContainer;
    BasketItemAdapter ticketAdapter;
    View seatInfoView;
    View addSeatButton;
    View removeSeatButton;
    TextView seatSectorText;
    TextView seatRowText;
    TextView seatLabelText;
    View seatColorView;
    TextView seatPriceText;
    TextView seatCategoryText;
    View unavailableMark;
    View sectorInfoView;
    View sectorColorView;
    TextView sectorNameText;
    TextView sectorCategoryText;
    TextView sectorPriceText;
    /**
     * Sector currently shown in the reused sector info view. Its click listener reads this field
     * rather than a captured sector.
     */
    Sector infoSector;
    View venueInfoView;
    TextView venueInfoText;

    /**
     * Runs a java.util.Timer task that asks for fresh venue availability. The task runs on the
     * timer's own thread; its reply comes back through onResponse with code 112.
     */
    private class BasketRefresher {
        private RefreshTask refreshTask;
        private Timer timer;

        /**
         * Called after each poll reply is finished. Because schedule cancels first, the next poll
         * comes a full minute after the last reply, not on a fixed clock.
         */
        public void resume() {
            schedule();
        }

        /**
         * Cancels any current timer before creating a new one, so at most one polling timer exists
         * per activity.
         */
        public void schedule() {
            cancel();
            refreshTask = new RefreshTask();
            timer = new Timer();
            // Both the first delay and the period are 60 * 1000 = 60000 ms, so the first poll
            // comes one minute after scheduling.
            timer.schedule(refreshTask, 60 * 1000, 60 * 1000);
        }

        /**
         * Cancels both the task and its timer and clears the references, so calling it twice, or
         * before any schedule, does nothing.
         */
        public void cancel() {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        private class RefreshTask extends TimerTask {
            @Override
            public void run() {
                // Skips the poll when BasketManager has no basket or performance. No request is
                // sent and the timer keeps running.
                if (!BasketManager.isReady() || BasketManager.getPerformance() == null) {
                    return;
                }
                // Code 112 routes the reply to VenueSectorsHandler in onResponse.
                Request request = BasketManager.performanceVenueRequest(BasketManager.getPerformance(), 112);
                makeRequest(request);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BasketManager.isReady()) {
            BasketManager.addBasketListener(this);
            BasketManager.addTimerListener(this);
            BasketManager.setErrorListener(this);
            refreshBasket();
            basketRefresher.schedule();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pendingRequests.save(outState);
        outState.putBoolean("basketRemoveRequested", basketRemoveRequested);
        outState.putBoolean("basketRemoveReceived", basketRemoveReceived);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public ArrayList<BasketSeatItem> getItems() {
        return BasketManager.getBasket().getItems();
    }

    @Override
    public void onSelectItem(BasketSeatItem item) {
        if (removeSeatDialog == null) {
            removeSeatDialog = new ConfirmDialog();
            removeSeatDialog.setMessage(getAppContext(),
                    item.getOptionalDiscountToken() == null ?
                        StringIds.remove_ticket_confirm
                        : StringIds.remove_discounted_ticket_confirm
            );
            removeSeatDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    removeSeatDialog = null;
                }

                @Override
                public void onConfirm() {
                    // The removal request goes out first. The seat is then deselected locally and
                    // the map redrawn without waiting for RemoveBasketItemHandler.
                    removeBasketItem(item);
                    Seat seat = BasketManager.seatById(item.getSeatId());
                    if (seat != null) {
                        seat.setSelected(false);
                    }
                    seatSelectorView.refreshLayout();
                    refreshSeatInfo();
                    removeSeatDialog = null;
                }
            });
            removeSeatDialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {
                @Override
                public void onDismiss() {
                    removeSeatDialog = null;
                }
            });
            removeSeatDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasketManager.removeBasketListener(this);
        BasketManager.removeTimerListener(this);
        BasketManager.setErrorListener(null);
        basketRefresher.cancel();
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequest().getCode()) {

            case 113:
                new SvgLayoutHandler(response).process();
                break;
            case 114:
                new AddSeatHandler(response).process();
                break;
            case 115:
                new AddNSeatsHandler(response).process();
                break;
            case 116:
                new RemoveBasketItemHandler(response).process();
                break;
            case 117:
                new VenueImageSetsHandler(response).process();
                break;
            case 353:
                new BasketRemoveHandler(response).process();
                break;
            case 352:
                new BasketRemoveHandler(response).process();
                break;
            case 112:
                new VenueSectorsHandler(response).process();
                break;
            default:
                throw new RuntimeException("Unknown request code");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
        refreshViews();
    }

    /**
     * Can be called many times: from onCreate, the image load callbacks, the SVG handler, panel
     * button clicks and after a basket removal. Each call moves the screen one step on, from
     * loading to the requested venue data to the full layout. Every call with venueReady set
     * inflates the layout again and rebuilds all views.
     */
    private void refreshViews() {
        if (!BasketManager.isReady()) {
            return;
        }
        if (basketRemoveRequested && !basketRemoveReceived) {
            // Wait until basket response applied.
            setContentView(LayoutIds.activity_loading);
            return;
        }
        // layoutRequested is set right after the load starts, so later calls only wait. For a
        // venue with neither SVG nor image, loadVenueData sets venueReady at once, and this same
        // call goes on to inflate the full layout.
        if (!layoutRequested) {
            loadVenueData();
            layoutRequested = true;
            setContentView(LayoutIds.activity_loading);
        }
        if (venueReady) {
            setContentView(LayoutIds.activity_seat_selector);
            hideToolbar();
            initViews();
            refreshBasket();
            refreshSeatInfo();
            buildPriceCategoryList();
            updateButtons();
            updateOnlineState();
        }
    }

    /**
     * A null bundle means a fresh start. PendingRequests then resets to zero, and the removal
     * flags keep their default of false.
     */
    private void restoreState(Bundle savedInstanceState) {
        pendingRequests.restore(savedInstanceState);
        if (savedInstanceState != null) {
            basketRemoveRequested = savedInstanceState.getBoolean("basketRemoveRequested");
            basketRemoveReceived = savedInstanceState.getBoolean("basketRemoveReceived");
        }
    }

    /**
     * Picks the map type from the venue. An SVG venue gets the SVG plan with all seats. A venue
     * with an image to show gets the bitmap with sector outlines. Otherwise it gets a plain seat
     * map plus the special points of every sector. It then looks up the views and wires the
     * buttons. The offline and online panels and footers all call finishIfIdle.
     */
    private void initViews() {
        ArrayList<Seat> seats = BasketManager.getSeats();
        seatSelectorView = findViewById(ViewIds.seat_selector);
        SeatSelectorView.VenueLayout essLayout;
        if (BasketManager.getPerformance().getVenue().isHasSvg()) {
            essLayout = new SeatSelectorView.VenueLayout(svgDocument, seats);
            // The image set catalog may arrive before or after the layout is built. This covers
            // the earlier case, and VenueImageSetsHandler covers the later one.
            if (imageSetCatalog != null) {
                essLayout.setImageSetsLoaded(true);
            }
        } else if (BasketManager.getPerformance().getVenue().isShowImage()) {
            essLayout = new SeatSelectorView.VenueLayout(venueImage, sectorShapes);
            essLayout.setShowStage(BasketManager.getPerformance().getVenue().isShowStage());
        } else {
            // Gathers the special points of every sector that BasketManager has listed, in the
            // map's key order, into one raw list.
            ArrayList specialSpots = new ArrayList<>();
            for (Sector sector : BasketManager.getSpecialPointsBySector().keySet()) {
                specialSpots.addAll(BasketManager.specialPointsOf(sector));
            }

            essLayout = new SeatSelectorView.VenueLayout(seats, specialSpots);
            essLayout.setShowStage(BasketManager.getPerformance().getVenue().isShowStage());

        }
        seatSelectorView.setSeatSelectorListener(this);
        seatSelectorView.setVenueLayout(essLayout);

        findViewById(ViewIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        offlineView = findViewById(ViewIds.offline_button);
        offlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingRequests.finishIfIdle();
            }
        });

        onlineView = findViewById(ViewIds.online_panel);
        onlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingRequests.finishIfIdle();
            }
        });

        seatListContainer = findViewById(ViewIds.info_container);

        overlay = findViewById(ViewIds.basket_overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOverlayPanel();
            }
        });
        expandablePanel = findViewById(ViewIds.basket_panel);
        ticketsContainer = findViewById(ViewIds.basket_items);
        basketTotalText = findViewById(ViewIds.basket_total_text);
        basketCountText = findViewById(ViewIds.basket_count_text);
        timeContainer = findViewById(ViewIds.time_container);
        timeText = findViewById(ViewIds.time_text);

        // The activity is both the context and the BasketListener of the adapter. Compact mode
        // with discounts matches the small basket panel.
        ticketAdapter = new BasketItemAdapter(this, this);
        ticketAdapter.setCompactMode(true);
        ticketAdapter.setShowDiscounts(true);

        View overlayHandle = findViewById(ViewIds.basket_handle);
        overlayHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOverlayPanel();
            }
        });
        offlineFooterView = findViewById(ViewIds.offline_footer);
        offlineFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingRequests.finishIfIdle();
            }
        });

        onlineFooterView = findViewById(ViewIds.online_footer);
        onlineFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingRequests.finishIfIdle();
            }
        });

        loadingText = findViewById(ViewIds.loading_text);

        legendToggleButton = findViewById(ViewIds.legend_button);
        legendToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLegend();
            }
        });
        backButton = findViewById(ViewIds.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        legendPanel = findViewById(ViewIds.legend_panel);
        priceCategoryContainer = findViewById(ViewIds.legend_items);
    }

    /**
     * Returns early until venueReady, because the basket views exist only after the full layout is
     * inflated. Each call clears the item list and rebuilds it. An empty basket gets a placeholder
     * row and "--:--". Otherwise there is a divider before each adapter row, so 2 items give
     * divider, item 0, divider, item 1.
     */
    private void refreshBasket() {
        if (!venueReady) {
            return;
        }
        ArrayList<BasketSeatItem> items = BasketManager.getBasket().getItems();
        int ticketCount = 0;
        // A null item list counts as 0 tickets, so it takes the empty basket branch.
        if (items != null) {
            ticketCount = BasketManager.getBasket().getItems().size();
        }
        basketTotalText.setText(BasketManager.getBasket().getTotalPriceText());
        basketCountText.setText(String.valueOf(ticketCount));
        ticketsContainer.removeAllViews();
        if (ticketCount == 0) {
            timeContainer.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(LayoutIds.basket_empty_item, ticketsContainer, true);
            timeText.setText("--:--");
        } else {
            timeContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < BasketManager.getBasket().getItems().size(); i++) {
                LayoutInflater inflater = getLayoutInflater();
                inflater.inflate(LayoutIds.basket_item_divider, ticketsContainer, true);
                View ticketView = ticketAdapter.getView(i, ticketsContainer);
                ticketsContainer.addView(ticketView);
            }
        }
    }

    /**
     * Hides both map buttons, then shows at most one. With a loaded bitmap, the legend shows if
     * the current layout is an SVG plan; otherwise the back button shows, leading back to the
     * overview. Without a bitmap, the legend shows only for a parsed SVG whose layout has a sector
     * layer.
     */
    private void updateButtons() {
        legendToggleButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        if (venueImage != null) {
            if (seatSelectorView.getVenueLayout() != null
                    && seatSelectorView.getVenueLayout().getSvgDocument() != null) {
                legendToggleButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        } else if (svgDocument != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSectorLayer() != null) {
            legendToggleButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(ErrorListener.ErrorType error) {
        showErrorResourcesWithFinish(error.getDefaultTitleResId(), error.getDefaultTextResId(), true);
    }

    /**
     * Unavailable seats are ignored. A selected seat goes to removal confirmation. For an
     * unselected seat, the count after adding must not exceed the limit: with a limit of 6 and 6
     * items, 6 + 1 = 7 > 6 shows the error. Otherwise the map zooms in to at least 2.4 around the
     * seat, and the add request is sent. In every case the map and the info panel are redrawn.
     */
    private void onSeatClicked(SeatSelectorView.SeatInfo item) {
        Seat seat = (Seat) item;
        if (seat.isAvailable()) {
            if (item.isSelected()) {
                confirmRemoveSeat(seat);
            } else {
                if ((BasketManager.getBasket().getItems().size() + 1) > BasketManager.getPerformance().getMaxTicketCountAllowed()) {
                    showError(getString(StringIds.max_tickets_title),
                            getString(StringIds.max_tickets_message).replace("{count}", String.valueOf(BasketManager.getPerformance().getMaxTicketCountAllowed())));
                } else {
                    if (seatSelectorView.getCurrentZoom() < 2.4f) {
                        seatSelectorView.zoomTo(new PointF(item.getX(), item.getY()), 2.4f);
                    }
                    addSeat(seat);
                }
            }
        }
        seatSelectorView.refreshLayout();
        refreshSeatInfo();
    }

    /**
     * A seat with no matching basket item cannot be removed, so nothing opens. As in onSelectItem,
     * only one confirmation can be open at a time.
     */
    private void confirmRemoveSeat(Seat seat) {
        BasketSeatItem basketItem = BasketManager.getBasket().findItemBySeat(seat);
        if (basketItem == null) {
            return;
        }
        if (removeSeatDialog == null) {
            removeSeatDialog = new ConfirmDialog();
            removeSeatDialog.setMessage(
                    getAppContext(),
                    basketItem.getOptionalDiscountToken() == null ?
                            StringIds.remove_ticket_confirm
                            : StringIds.remove_discounted_ticket_confirm);
            removeSeatDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    removeSeatDialog = null;
                }

                @Override
                public void onConfirm() {
                    // The basket item is looked up again when the user confirms, so the basket as
                    // it is at that moment is used rather than the one from when the dialog
                    // opened.
                    BasketSeatItem basketSeatItem = BasketManager.getBasket().findItemBySeat(seat);
                    removeBasketItem(basketSeatItem);
                    seatSelectorView.refreshLayout();
                    refreshSeatInfo();
                    removeSeatDialog = null;
                }
            });
            removeSeatDialog.setConfirmDialogDismissListener(new ConfirmDialog.ConfirmDialogDismissListener() {
                @Override
                public void onDismiss() {
                    removeSeatDialog = null;
                }
            });
            removeSeatDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Makes one SectorShape per sector of the performance, in sector order, with the sector id and
     * its map coordinates as the outline. The result replaces the sectorShapes field.
     */
    private void buildSectorShapes() {
        ArrayList<SectorShape> sectorShapes = new ArrayList<>();
        for (Sector sector : BasketManager.getPerformance().getSectors()) {
            SectorShape shape = new SectorShape();
            shape.sectorId = sector.getID();
            sector.getName();
            shape.outline = sector.getMapCoords();
            int color = 0;
            if (sector.getPriceCategories() == null || sector.getPriceCategories().size() == 0) {
                // nextInt(100) gives 0 to 99, so the shade runs from 150 to 249 on each color
                // channel.
                int shade = 150 + new Random().nextInt(100);
                color = Color.rgb(shade, shade, shade);
            } else {
                color = DateFormatUtils.parseColor(
                        sector.getPriceCategories().get(0).getColor());
            }
            sectorShapes.add(shape);
        }
        this.sectorShapes = sectorShapes;
    }

    /**
     * Loads the venue image with the shared image loader. Completion stores the bitmap. Failure
     * and cancellation still set venueReady, so the screen leaves the loading state without a
     * bitmap. Each of these three paths calls refreshViews.
     */
    private void loadVenueImage() {
        PortalLibrary.getInstance().getImageLoader().getLoader().loadImage(BasketManager.getPerformance().getVenue().getImage(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        venueImage = loadedImage;
                        venueReady = true;
                        refreshViews();
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        venueReady = true;
                        refreshViews();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        venueReady = true;
                        refreshViews();
                    }
                });
    }

    /**
     * An SVG venue sends two requests, but only the SVG reply sets venueReady; the image sets
     * arrive on their own. An image venue builds its outlines at once and then loads the bitmap.
     * With neither, venueReady is set at once.
     */
    private void loadVenueData() {
        if (BasketManager.getPerformance().getVenue().isHasSvg()) {
            requestSvgLayout();
            requestImageSets();
        } else if (BasketManager.getPerformance().getVenue().getImage() != null) {
            buildSectorShapes();
            loadVenueImage();
        } else {
            venueReady = true;
        }
    }

    /**
     * The request is given no response type. SvgLayoutHandler reads the raw body text instead of a
     * mapped object.
     */
    private void requestSvgLayout() {
        String requestUrl = VENUE_SVG_DATA_URL.replace("{IdVenue}", String.valueOf(BasketManager.getPerformance().getVenue().getID()))
                .replace("{locality}", BasketManager.getEvent().getLocality().getServerParam());
        Request request = new Request(requestUrl, null);
        request.setCode(113);
        makeRequest(request);
    }

    /**
     * Asks for the image set catalog, deserialized into ImageSetCatalog. The reply comes back with
     * code 117.
     */
    private void requestImageSets() {
        String requestUrl = VENUE_SVG_PHOTO_URL.replace("{IdVenue}", String.valueOf(BasketManager.getPerformance().getVenue().getID()))
                .replace("{locality}", BasketManager.getEvent().getLocality().getServerParam());
        Request request = new Request(requestUrl, ImageSetCatalog.class);
        request.setCode(117);
        makeRequest(request);
    }

    @Override
    public void onDismissClick() {
        super.onDismissClick();
        refreshViews();
    }

    @Override
    public void onActionClick() {
        super.onActionClick();
        refreshViews();
    }

    @Override
    public void onSeatSelected(SeatSelectorView.SeatInfo seat) {
        if (this.selectedItem != seat) {
            this.selectedItem = seat;
            this.selectedSectorName = null;
        }
        refreshSeatInfo();
    }

    @Override
    public void onBasketChanged(Basket basket) {
        refreshBasket();
    }

    @Override
    public boolean handleBackPress() {
        if (seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSectorLayer() == null
                && BasketManager.getPerformance().getVenue().isShowImage()
                && venueImage != null
                && seatSelectorView.getVenueLayout().getSeatList() != null) {
            SeatSelectorView.VenueLayout essLayout = new SeatSelectorView.VenueLayout(venueImage,
                    sectorShapes);
            essLayout.setShowStage(BasketManager.getPerformance().getVenue().isShowStage());
            seatSelectorView.setVenueLayout(essLayout);
            refreshSeatInfo();
            updateButtons();
            return true;
        } else if (pendingRequests.hasPending()) {
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public boolean onSectorNameSelected(String sectorName) {
        if (sectorName.startsWith("Sektor ")) {
            Sector sector = BasketManager.sectorByName(sectorName.substring(7));
            if (sector != null) {
                pickTickets(sector);
                return true;
            }
        } else {
            Sector sector = BasketManager.sectorByName(sectorName);
            if (sector != null) {
                if (sector.isNSeat()) {
                    pickTickets(sector);

                } else {
                    List<Seat> seats = BasketManager.seatsOf(sector);
                    if (seats == null) {
                        return false;
                    }
                    // Widens a bounding box over the screen points of every seat in the sector,
                    // starting from extreme values so the first seat sets both corners.
                    PointF minPoint = new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
                    PointF maxPoint = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
                    for (Seat seat : seats) {
                        PointF point = seatSelectorView.getSeatPoint(seat);
                        minPoint.x = Math.min(point.x, minPoint.x);
                        minPoint.y = Math.min(point.y, minPoint.y);
                        maxPoint.x = Math.max(point.x, maxPoint.x);
                        maxPoint.y = Math.max(point.y, maxPoint.y);
                    }
                    // Takes the middle of the box: with min (10, 20) and max (50, 60), the center
                    // is (30, 40). The map then zooms there at 0.4.
                    float centerX = minPoint.x + (maxPoint.x - minPoint.x) / 2;
                    float centerY = minPoint.y + (maxPoint.y - minPoint.y) / 2;
                    PointF center = new PointF(centerX, centerY);
                    seatSelectorView.zoomTo(center, 0.4f);
                }
            }
        }
        return false;
    }

    @Override
    public void onImageSetSelected(String setName) {
        String imageSetName = setName.startsWith("_") ? setName.substring(1) : setName;
        ImageSet set = imageSetCatalog.findSet(imageSetName);
        if (set != null) {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (ImageItem item : set.items) {
                imageUrls.add(imageSetCatalog.baseUrl + set.setName + "/" + item.name);
            }
            BuyTicketsShowImagesDialogActivity.start(this, imageUrls);
        }
    }

    /**
     * Only the first price category decides whether the sector has free seats. If it has none, or
     * there is no category, a toast shows instead of the dialog.
     */
    private void pickTickets(final Sector sector) {
        if (sector.getPriceCategories().size() == 0
                || !sector.getPriceCategories().get(0).hasFreeSeats()) {
            Toast.makeInfoText(getAppContext(), StringIds.no_free_seats).show();
        } else {
            TicketsCountDialog countDialog = new TicketsCountDialog();
            countDialog.setPerformance(BasketManager.getPerformance());
            countDialog.setSector(sector);
            countDialog.setListener(new TicketsCountDialog.CountSelectListener() {
                @Override
                public void onCountSelected(int count) {
                    // The chosen count is the sector's new total, not a change. A lower count is
                    // sent at once. A higher one is checked against the limit first: with a limit
                    // of 6, 5 tickets in the basket, 2 of them here, and 4 chosen, 5 + (4 - 2) = 7
                    // > 6 shows the error. An equal count sends nothing.
                    int basketTicketCount = BasketManager.getBasket().getItemsBySector(sector).size();
                    if (count < basketTicketCount) {
                        addTickets(sector, count);
                    } else if (count > basketTicketCount) {
                        if ((BasketManager.getBasket().getItems().size() +
                                (count - basketTicketCount)) >
                                (BasketManager.getPerformance().getMaxTicketCountAllowed()))
                                {
                            String title = getString(StringIds.max_tickets_title);
                            String text = getString(StringIds.max_tickets_message)
                                    .replace("{count}",
                                            String.valueOf(BasketManager.getPerformance()
                                                    .getMaxTicketCountAllowed()));
                            showError(title, text);
                        } else {
                            addTickets(sector, count);
                        }
                    }
                }
            });
            countDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onDiscountAction(BasketSeatItem basketItem) {
        BuyTicketsDiscountDialogActivity.startForActivity(
                this, basketItem.getIdPlace(), BasketManager.getEvent().getLocality(), 0);
    }

    @Override
    public void onShowItems(BasketSeatItem basketItem) {
        SeatPackageItemsDialog.showForItem(getSupportFragmentManager(), basketItem);
    }

    @Override
    public void onTimerUpdate(Date sessionEnd, int secondsLeft) {
        if (timeContainer == null) {
            // Views are not inflated yet
            return;
        }
        if (sessionEnd == null) {
            timeContainer.setVisibility(View.GONE);
            timeText.setText("--:--");
        } else {
            timeContainer.setVisibility(View.VISIBLE);
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;
            String text = "";
            if (minutes > 9) {
                text += String.valueOf(minutes);
            } else {
                text += "0" + String.valueOf(minutes);
            }
            text += ":";
            if (seconds > 9) {
                text += String.valueOf(seconds);
            } else {
                text += "0" + String.valueOf(seconds);
            }
            timeText.setText(text);
        }
    }

    @Override
    public void onSeatTapped(SeatSelectorView.SeatInfo seat) {
        onSeatClicked(seat);
    }

    @Override
    public void onSectorSelected(String sectorName) {
        if (selectedSectorName != sectorName) {
            this.selectedItem = null;
            this.selectedSectorName = sectorName;
        }
        refreshSeatInfo();
    }

    @Override
    public boolean onSectorIdSelected(int sectorId) {
        Sector sector = BasketManager.sectorById(sectorId);
        if (sector != null && sector.isNSeat()) {
            pickTickets(sector);
        } else {
            SeatSelectorView.VenueLayout essLayout = new SeatSelectorView.VenueLayout(
                    BasketManager.seatsOf(sector), BasketManager.specialPointsOf(sector));
            essLayout.setShowStage(BasketManager.getPerformance().getVenue().isShowStage());
            seatSelectorView.setVenueLayout(essLayout);
            refreshSeatInfo();
            updateButtons();
        }
        return true;
    }

    @Override
    public void onSelectionCleared() {
        this.selectedItem = null;
        this.selectedSectorName = null;
        refreshSeatInfo();
    }

    /**
     * Code 115 routes the reply to AddNSeatsHandler. Each onRequestStarted here is matched by
     * onRequestFinished in that handler's onFinished.
     */
    private void addTickets(Sector sector, int count) {
        Request request = BasketManager.setNSeatsRequest(sector, count, 115);
        makeRequest(request);
        pendingRequests.onRequestStarted();
    }

    /**
     * The seat id travels in the request extras, so AddSeatHandler can undo the local selection if
     * the server refuses the seat.
     */
    private void addSeat(Seat seat) {
        Request request = BasketManager.addSeatRequest(seat, 114);
        Bundle extras = new Bundle();
        extras.putInt("seatId", seat.getId());
        request.setExtras(extras);
        makeRequest(request);
        pendingRequests.onRequestStarted();
    }

    /**
     * Code 116 routes the reply to RemoveBasketItemHandler, which lowers the pending count when it
     * finishes.
     */
    private void removeBasketItem(BasketSeatItem basketItem) {
        Request request = BasketManager.removeSeatRequest(basketItem, 116);
        makeRequest(request);
        pendingRequests.onRequestStarted();
    }

    /**
     * Picks the panel to show. An available selected seat gets the seat panel. A "Sektor " name
     * that matches a sector gets the sector panel. Anything else, including an unavailable seat,
     * gets the venue hint. Each panel is inflated once and reused, so the container is cleared and
     * refilled only when the chosen view is not already its first child.
     */
    private void refreshSeatInfo() {
        seatListContainer.setVisibility(View.VISIBLE);
        View view;
        if (selectedItem != null && selectedItem.isAvailable()) {
            seatListContainer.setVisibility(View.VISIBLE);
            view = buildSeatInfoView();
        } else if (selectedSectorName != null && selectedSectorName.startsWith("Sektor ")) {
            Sector sector = BasketManager.sectorByName(selectedSectorName.substring(7));
            if (sector != null) {
                view = buildSectorInfoView(sector);
                seatListContainer.setVisibility(View.VISIBLE);
            } else {
                view = buildVenueInfoView();
            }
        } else {
            view = buildVenueInfoView();
        }
        if (view != seatListContainer.getChildAt(0)) {
            seatListContainer.removeAllViews();
            seatListContainer.addView(view);
        }
    }

    /**
     * Inflated once. The hint follows the first state that matches: an SVG plan; a seat list
     * zoomed past 1.2; a sector layer with seats; any non-empty seat list; otherwise the default
     * text.
     */
    private View buildVenueInfoView() {
        if (venueInfoView == null) {
            venueInfoView = getLayoutInflater().inflate(LayoutIds.seat_selector_venue_info, seatListContainer, false);
            venueInfoText = venueInfoView.findViewById(ViewIds.venue_info_text);
        }
        if (seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSvgDocument() != null)
        {
            venueInfoText.setText(StringIds.venue_hint_sectors);
        }
        else if (seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSeatList() != null
                && !seatSelectorView.getVenueLayout().getSeatList().isEmpty()
                && seatSelectorView.getCurrentZoom() > 1.2f)
        {
            venueInfoText.setText(StringIds.venue_hint_seats_zoomed);
        }
        else if (seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSectorLayer() != null
                && seatSelectorView.getVenueLayout().getSeatList() != null
                && !seatSelectorView.getVenueLayout().getSeatList().isEmpty())
        {
            venueInfoText.setText(StringIds.venue_hint_svg_seats);
        }
        else if (seatSelectorView != null
                && seatSelectorView.getVenueLayout() != null
                && seatSelectorView.getVenueLayout().getSeatList() != null
                && !seatSelectorView.getVenueLayout().getSeatList().isEmpty())
        {
            venueInfoText.setText(StringIds.venue_hint_seats);
        }
        else
        {
            venueInfoText.setText(StringIds.venue_hint_default);
        }
        return venueInfoView;
    }

    /**
     * Inflated once. Both buttons call onSeatClicked with the current selection, which adds or
     * removes the seat depending on its selected flag.
     */
    private View buildSeatInfoView() {
        if (seatInfoView == null) {
            seatInfoView = getLayoutInflater().inflate(LayoutIds.seat_selector_seat_info, seatListContainer, false);
            addSeatButton = seatInfoView.findViewById(ViewIds.add_seat_button);
            addSeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSeatClicked(selectedItem);
                }
            });
            removeSeatButton = seatInfoView.findViewById(ViewIds.remove_seat_button);
            removeSeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSeatClicked(selectedItem);
                }
            });
            seatColorView = seatInfoView.findViewById(ViewIds.color_view);
            seatInfoView.findViewById(ViewIds.seat_info_divider);
            seatPriceText = seatInfoView.findViewById(ViewIds.price_text);
            seatCategoryText = seatInfoView.findViewById(ViewIds.category_text);
            seatSectorText = seatInfoView.findViewById(ViewIds.sector_name_text);
            seatRowText = seatInfoView.findViewById(ViewIds.row_text);
            seatLabelText = seatInfoView.findViewById(ViewIds.seat_label_text);
            unavailableMark = seatInfoView.findViewById(ViewIds.unavailable_mark);
        }
        // Only called when selectedItem is an available seat, so the cast to Seat and the sector
        // lookup use a real selection.
        Seat seat = (Seat) selectedItem;
        final Sector sector = BasketManager.sectorOf(seat);
        PriceCategory category = BasketManager.priceCategoryOf(seat);
        seatColorView.setBackgroundColor(seat.getColor());
        seatSectorText.setText(sector.getName());
        if (seat.getRow() != null) {
            seatRowText.setText(seat.getRow());
        } else {
            seatRowText.setText("-");
        }
        if (seat != null) {
            seatLabelText.setText(seat.getLabel());
        } else {
            seatLabelText.setText("-");
        }
        if (category != null) {
            seatCategoryText.setText(category.getName());
            String currencySymbol = BasketManager.getCurrency().getSymbol();
            // The base price has the symbol joined directly, and each mandatory service adds
            // "(+price symbol", with ", " between them and a single ")" at the end. A price of 20
            // with services 2 and 1 in "$" gives "20$ (+2 $, (+1 $)". With no services, a trailing
            // space is left.
            String priceStr = String.valueOf(category.getPrice()) + currencySymbol;
            StringBuilder addPricesStr = new StringBuilder();
            for (MandatoryService addPrice : category.getMandatoryServices()) {
                if (addPricesStr.length() > 0) {
                    addPricesStr.append(", ");
                }
                addPricesStr.append("(+").append(addPrice.getPrice()).append(" ").append(currencySymbol);
            }
            if (addPricesStr.length() > 0) {
                addPricesStr.append(")");
            }
            seatPriceText.setText(priceStr + " " + addPricesStr);
        } else {
            seatCategoryText.setText("");
            seatPriceText.setText("-");
        }
        // An available seat shows remove when it is selected and add when it is not. An
        // unavailable seat shows the mark and neither button.
        if (seat.isAvailable()) {
            unavailableMark.setVisibility(View.INVISIBLE);
            if (seat.isSelected()) {
                removeSeatButton.setVisibility(View.VISIBLE);
                addSeatButton.setVisibility(View.INVISIBLE);
            } else {
                removeSeatButton.setVisibility(View.INVISIBLE);
                addSeatButton.setVisibility(View.VISIBLE);
            }
        } else {
            unavailableMark.setVisibility(View.VISIBLE);
            addSeatButton.setVisibility(View.INVISIBLE);
            removeSeatButton.setVisibility(View.INVISIBLE);
        }
        return seatInfoView;
    }

    /**
     * infoSector is updated on every call, because the click listener of the reused view opens the
     * ticket dialog for whatever sector it currently shows.
     */
    private View buildSectorInfoView(final Sector sector) {
        infoSector = sector;
        if (sectorInfoView == null) {
            sectorInfoView = getLayoutInflater().inflate(LayoutIds.seat_selector_sector_info, seatListContainer, false);
            sectorColorView = sectorInfoView.findViewById(ViewIds.color_view);
            sectorNameText = sectorInfoView.findViewById(ViewIds.sector_name_text);
            sectorCategoryText = sectorInfoView.findViewById(ViewIds.category_text);
            sectorPriceText = sectorInfoView.findViewById(ViewIds.price_text);
            sectorInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view is reused, so use the sector it currently shows
                    pickTickets(infoSector);
                }
            });
        }
        // A sector without price categories shows its name, no color and only "-" as its price.
        if (sector.getPriceCategories().size() > 0) {
            // Only the first price category supplies the color, category name and price shown for
            // the sector.
            PriceCategory category = sector.getPriceCategories().get(0);
            int color = DateFormatUtils.parseColor(category.getColor());
            sectorColorView.setBackgroundColor(color);
            sectorNameText.setText(sector.getName());
            sectorCategoryText.setText("(" + category.getName() + ")");
            sectorPriceText.setText(String.valueOf(category.getPrice()) + " " +
                    BasketManager.getCurrency().getSymbol());
        } else {
            sectorColorView.setBackgroundColor(Color.TRANSPARENT);
            sectorNameText.setText(sector.getName());
            sectorCategoryText.setText("");
            sectorPriceText.setText("-");
        }
        return sectorInfoView;
    }

    /**
     * Adds one legend row for each sector and price category pair, in sector order. Sectors with a
     * null category list are skipped. A divider goes in only when the container already has a row,
     * so there is none before the first row.
     */
    private void buildPriceCategoryList() {
        for (final Sector sector : BasketManager.getPerformance().getSectors()) {
            if (sector.getPriceCategories() == null) {
                continue;
            }
            for (PriceCategory priceCategory : sector.getPriceCategories()) {
                if (priceCategoryContainer.getChildCount() > 0) {
                    priceCategoryContainer.addView(buildSeparatorView());
                }
                View categoryView = buildPriceCategoryView(sector, priceCategory);
                priceCategoryContainer.addView(categoryView);
            }
        }
    }

    private View buildSeparatorView() {
        return getLayoutInflater().inflate(LayoutIds.legend_divider, priceCategoryContainer, false);
    }

    /**
     * Builds one legend row with color, price, sector and category name. The free seat count shows
     * in parentheses only when the performance allows free counts to be shown.
     */
    private View buildPriceCategoryView(final Sector sector, PriceCategory priceCategory) {
        View categoryView =
                getLayoutInflater().inflate(LayoutIds.legend_price_category, priceCategoryContainer, false);
        TextView priceText = categoryView.findViewById(ViewIds.price_text);
        TextView sectorText = categoryView.findViewById(ViewIds.legend_sector_text);
        TextView categoryText = categoryView.findViewById(ViewIds.category_text);
        View colorView = categoryView.findViewById(ViewIds.legend_color);
        TextView freeCountText = categoryView.findViewById(ViewIds.free_seats_text);
        int color = DateFormatUtils.parseColor(priceCategory.getColor());
        colorView.setBackgroundColor(color);
        priceText.setText(String.valueOf(priceCategory.getPrice()) + " " +
                BasketManager.getCurrency().getSymbol());
        sectorText.setText(sector.getName());
        categoryText.setText(" (" + priceCategory.getName() + ")");
        if (!BasketManager.getPerformance().isShowFreeSeats()) {
            freeCountText.setText("");
        } else {
            freeCountText.setText("(" + String.valueOf(priceCategory.getSeatsFreeCount()) + ")");
        }
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The legend click opens the sector through the same path as a map tap: by id when
                // a bitmap is loaded and the layout is an SVG plan, or by name for an SVG with a
                // sector layer. toggleLegend then closes the legend, which is open because the row
                // was tapped.
                if (venueImage != null
                        && seatSelectorView.getVenueLayout() != null
                        && seatSelectorView.getVenueLayout().getSvgDocument() != null) {
                    onSectorIdSelected(sector.getID());
                } else if (svgDocument != null
                        && seatSelectorView.getVenueLayout() != null
                        && seatSelectorView.getVenueLayout().getSectorLayer() != null) {
                    onSectorNameSelected(sector.getName());
                }
                toggleLegend();
            }
        });
        return categoryView;
    }


    /**
     * Scales the legend in or out over 150 ms, pivoting on its top-right corner (x at 1, y at 0 of
     * its own size). On collapse, GONE is set only when the animation ends, so the panel stays
     * visible while it shrinks. On expand, VISIBLE is set before the animation starts.
     */
    private void toggleLegend() {
        if (legendPanel.getVisibility() == View.VISIBLE) {
            final ScaleAnimation collapseAnim = new ScaleAnimation(1f, 0f, 1f, 0f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0f);
            collapseAnim.setDuration(150);
            collapseAnim.setInterpolator(new AccelerateInterpolator());
            legendPanel.startAnimation(collapseAnim);
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    legendPanel.setVisibility(View.GONE);
                }
            });
        } else {
            final ScaleAnimation expandAnim = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0f);
            expandAnim.setDuration(150);
            expandAnim.setInterpolator(new AccelerateInterpolator());
            legendPanel.setVisibility(View.VISIBLE);
            legendPanel.startAnimation(expandAnim);
        }
    }

    /**
     * The basket panel expands or collapses over 100 ms while the overlay fades. The overlay is
     * made INVISIBLE only after it has faded out, but made VISIBLE right away when opening, so the
     * fade-in is seen.
     */
    private void toggleOverlayPanel() {
        if (expandablePanel.getVisibility() == View.VISIBLE) {
            ExpandCollapseAnimation.collapse(expandablePanel, 100);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 1f, 0f);
            alphaAnimator.setDuration(100);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    overlay.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            alphaAnimator.start();
        } else {
            ExpandCollapseAnimation.expand(expandablePanel, 100);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0f, 1f);
            alphaAnimator.setDuration(100);
            alphaAnimator.start();
            overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When SeatGapChecker accepts the current selection, the offline panel and footer are shown
     * and the online ones hidden; otherwise the reverse. Each of the four views calls finishIfIdle
     * when clicked.
     */
    private void updateOnlineState() {
        if (SeatGapChecker.isValidSelection()) {
            onlineView.setVisibility(View.INVISIBLE);
            offlineView.setVisibility(View.VISIBLE);
            onlineFooterView.setVisibility(View.INVISIBLE);
            offlineFooterView.setVisibility(View.VISIBLE);
        } else {
            onlineView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.INVISIBLE);
            onlineFooterView.setVisibility(View.VISIBLE);
            offlineFooterView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the catalog. If the seat view already exists its layout is marked at once; otherwise
     * initViews marks it when the layout is built.
     */
    private class VenueImageSetsHandler extends RequestQueue.EmptyResponseProcessor {

        public VenueImageSetsHandler(Response response) {
            super(response);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            imageSetCatalog = (ImageSetCatalog) responseObject.getReturnedObject();
            if (seatSelectorView != null) {
                seatSelectorView.getVenueLayout().setImageSetsLoaded(true);
            }
        }
    }

    /**
     * Handles the SVG plan reply. It first removes attributes whose value is the literal text null
     * and turns the "stroke:#000000" value into a plain color, before the SVG parser sees them.
     */
    private class SvgLayoutHandler extends RequestQueue.EmptyResponseProcessor {
        public SvgLayoutHandler(Response response) {
            super(response);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            String rawSvg = response.getBody();
            try {
                String cleanSvg = rawSvg.replaceAll("stroke-linecap=\"null\"", "")
                        .replaceAll("stroke-linejoin=\"null\"", "")
                        .replaceAll("stroke-dasharray=\"null\"", "")
                        .replaceAll("stroke=\"null\"", "")
                        .replaceAll("stroke=\"stroke:#000000\"", "stroke=\"#000000\"")
                        .replaceAll("stroke-width=\"null\"", "");

                // Each "(sector name)" text in the SVG is either removed or replaced with the
                // sector's free seat total, depending on the performance setting. Categories with
                // 3 and 4 free seats turn "(A)" into "(7)".
                for (Sector sector : BasketManager.getPerformance().getSectors()) {
                    if (!BasketManager.getPerformance().isShowFreeSeats()) {
                        cleanSvg = cleanSvg.replace("(" + sector.getName() + ")", "");
                    } else {
                        int seatCount = 0;
                        for (PriceCategory priceCategory : sector.getPriceCategories()) {
                            seatCount += priceCategory.getSeatsFreeCount();
                        }
                        cleanSvg = cleanSvg.replace("(" + sector.getName() + ")", "(" + String.valueOf(seatCount) + ")");
                    }
                }
                svgDocument = SVG.getFromString(cleanSvg);
                // Labels are looked up in the group with id "_svg_sektory". Only text children
                // whose text names a known sector get a position stored.
                Object sectorLayer = SvgElements.byId(svgDocument, "_svg_sektory");
                if (sectorLayer != null) {
                    for (int i = 0; i < SvgElements.children(sectorLayer).size(); ++i) {
                        Object element = SvgElements.children(sectorLayer).get(i);
                        // A text element holding one piece of text, else null.
                        String sectorName = SvgElements.text(element);
                        if (sectorName != null) {
                            Sector sector = BasketManager.sectorByName(sectorName);
                            if (sector != null) {
                                sectorLabelPositions.put(sector, SvgElements.position(element));
                            }
                        }
                    }
                }
            } catch (SVGParseException e) {
                // A parse error is only printed. venueReady is still set below, so the screen
                // leaves the loading state with svgDocument unchanged.
                e.printStackTrace();
            }
            venueReady = true;
            refreshViews();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showActionPanel();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            showDismissPanel();
        }
    }


    /**
     * Handles the 112 poll reply: it marks which seats are still free and redraws the map.
     */
    private class VenueSectorsHandler extends RequestQueue.EmptyResponseProcessor {

        public VenueSectorsHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            basketRefresher.resume();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            // Replies that arrive before the seat view is built are dropped. The next poll comes a
            // minute later.
            if (seatSelectorView == null) {
                return;
            }
            VenueLayoutSector[] sectors = (VenueLayoutSector[]) responseObject.getReturnedObject();
            BasketManager.markAvailability(sectors);
            seatSelectorView.refreshLayout();
            updateOnlineState();
        }
    }

    /**
     * Handles replies for codes 352 and 353. A status of NoRecords is applied like a success, and
     * other status errors show the dismiss panel.
     */
    private class BasketRemoveHandler extends RequestQueue.EmptyResponseProcessor {
        public BasketRemoveHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showActionPanel();
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            pendingRequests.onRequestFinished();
            seatSelectorView = null;
            refreshViews();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            if (resultStatus == ResultStatus.NoRecords) {
                applyBasketResponse();
            } else {
                showDismissPanel();
            }
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            applyBasketResponse();
        }

        private void applyBasketResponse() {
            // Marks the removal as received, so refreshViews stops waiting, then applies the
            // basket and shows the message for the code: 352 removed, 353 cancelled.
            basketRemoveRequested = false;
            basketRemoveReceived = true;
            BasketManager.applyResponse(response.getResultObject().getReturnedObject());
            if (response.getRequest().getCode() == 352) {
                showErrorResources(StringIds.basket_removed_title, StringIds.basket_removed_message);
            } else if (response.getRequest().getCode() == 353) {
                showErrorResources(StringIds.basket_cancelled_title, StringIds.basket_cancelled_message);
            }
            // venueReady and layoutRequested are reset, so venue data is loaded again and the seat
            // selector is not rebuilt from the old layout.
            seatListContainer.removeAllViews();
            venueReady = false;
            layoutRequested = false;
            updateOnlineState();
        }
    }

    /**
     * Handles the 115 reply for a sector ticket count.
     */
    private class AddNSeatsHandler extends RequestQueue.EmptyResponseProcessor {

        public AddNSeatsHandler(Response response) {
            super(response);
        }

        /**
         * A reply without a SetNSeatsResponse or without a basket shows the set tickets error and
         * leaves the basket as it was.
         */
        private void applyNSeatsResponse() {
            SetNSeatsResponse setNSeatsResponse = (SetNSeatsResponse) response.getResultObject().getReturnedObject();
            if ((setNSeatsResponse == null) || (setNSeatsResponse.getBasket() == null)) {
                showErrorResources(StringIds.set_tickets_error_title, StringIds.set_tickets_error_message);
                return;
            }
            BasketManager.applyResponse(setNSeatsResponse);
            updateOnlineState();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showErrorResources(StringIds.connection_error_title, StringIds.connection_error_message);
        }

        @Override
        protected void onFinished() {
            // Runs for every outcome, so the pending count is lowered once per request.
            super.onFinished();
            pendingRequests.onRequestFinished();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            // An HTTP 200 reply with an Unknown result status and a result object is still applied
            // as a success. Any other status shows the error.
            if (response.getStatus() == 200 && resultStatus == ResultStatus.Unknown &&
                    response.getResultObject() != null) {
                applyNSeatsResponse();
            } else {
                showErrorResources(StringIds.set_tickets_error_title, StringIds.set_tickets_error_message);
            }
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            applyNSeatsResponse();
        }
    }

    /**
     * Handles the 114 reply for a single seat.
     */
    private class AddSeatHandler extends RequestQueue.EmptyResponseProcessor {

        public AddSeatHandler(Response response) {
            super(response);
        }

        /**
         * A connection failure redraws the map and shows the connection error. The local seat
         * selection is left as it is.
         */
        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            seatSelectorView.refreshLayout();
            showErrorResources(StringIds.connection_error_title, StringIds.connection_error_message);
        }

        /**
         * Uses the seat id from the request extras to take the first matching seat out of the
         * selected list. That seat is marked unselected and unavailable, so the map shows it as
         * taken. Without extras, only the redraw and the error message happen.
         */
        private void onAddSeatFailed() {
            if (response.getRequest().getExtras() != null) {
                int seatId = response.getRequest().getExtras().getInt("seatId");
                Iterator<Seat> iterator = BasketManager.getSelectedSeats().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getId() == seatId) {
                        iterator.remove();
                        Seat seat = BasketManager.seatById(seatId);
                        if (seat != null) {
                            seat.setSelected(false);
                            seat.setAvailable(false);
                        }
                        break;
                    }
                }
            }
            seatSelectorView.refreshLayout();
            showErrorResources(StringIds.add_seat_error_title, StringIds.add_seat_error_message);
        }

        /**
         * A missing response or basket is treated as a failure, which also undoes the local
         * selection.
         */
        private void onAddSeatSucceeded() {
            AddSeatResponse addSeatResponse = (AddSeatResponse) response.getResultObject().getReturnedObject();
            if ((addSeatResponse == null) || (addSeatResponse.getBasket() == null)) {
                onAddSeatFailed();
                return;
            }
            BasketManager.applyResponse(addSeatResponse);
            seatSelectorView.refreshLayout();
            updateOnlineState();
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            pendingRequests.onRequestFinished();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            // As in AddNSeatsHandler, an HTTP 200 reply with an Unknown status and a result object
            // counts as a success.
            if (response.getStatus() == 200 && resultStatus == ResultStatus.Unknown && response.getResultObject() != null) {
                onAddSeatSucceeded();
            } else {
                onAddSeatFailed();
            }
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            AddSeatResponse addSeatResponse =
                    (AddSeatResponse) responseObject.getReturnedObject();
            if (addSeatResponse.isSucceeded()) {
                onAddSeatSucceeded();
            } else {
                onStatusError(responseObject.getResultStatus());
            }
        }
    }

    /**
     * Handles the 116 reply. On success it applies the returned basket; on any error it redraws
     * the map and shows a message.
     */
    private class RemoveBasketItemHandler extends RequestQueue.EmptyResponseProcessor {

        public RemoveBasketItemHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            seatSelectorView.refreshLayout();
            showErrorResources(StringIds.connection_error_title, StringIds.connection_error_message);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            pendingRequests.onRequestFinished();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            seatSelectorView.refreshLayout();
            showErrorResources(StringIds.remove_ticket_error_title, StringIds.remove_ticket_error_message);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            BasketManager.applyResponse(responseObject.getReturnedObject());
            seatSelectorView.refreshLayout();
            updateOnlineState();
        }
    }

    /**
     * Counts basket changes still waiting for a server reply, and shows the wait dialog when the
     * user tries to leave while the count is above zero.
     */
    private class PendingRequests {
        private int runningCount = 0;
        private boolean dialogShown;

        /**
         * Shows the wait dialog as a side effect, at most once while one is marked shown. Callers
         * use it for back presses and exit buttons.
         */
        public boolean hasPending() {
            if (runningCount > 0) {
                if (!dialogShown) {
                    showWaitDialog();
                }
                return true;
            } else {
                return false;
            }
        }

        private void showWaitDialog() {
            final DismissNotifyDialog dialog = new DismissNotifyDialog();
            // Dismissing the dialog while requests still run opens a new one, so the user cannot
            // leave before they finish. Once the count is zero, the flag is cleared.
            dialog.setListener(new DismissNotifyDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    if (runningCount > 0) {
                        dialog.dismiss();
                        showWaitDialog();
                    } else {
                        dialogShown = false;
                    }
                }
            });
            dialog.show(getSupportFragmentManager());
            dialogShown = true;
        }

        /**
         * Reads the count and dialog flag from the same keys that save writes. A null bundle
         * resets both.
         */
        public void restore(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                runningCount = savedInstanceState.getInt("basket_count_running_request");
                dialogShown = savedInstanceState.getBoolean("dialog_shown");
            } else {
                runningCount = 0;
                dialogShown = false;
            }
        }

        public void save(Bundle outState) {
            outState.putInt("basket_count_running_request", runningCount);
            outState.putBoolean("dialog_shown", dialogShown);
        }

        /**
         * At zero it hides the loading text. If the wait dialog was shown, the user had asked to
         * leave, so the activity finishes now.
         */
        public synchronized void onRequestFinished() {
            if (--runningCount == 0) {
                if (loadingText != null) {
                    loadingText.setVisibility(View.GONE);
                }
                if (dialogShown) {
                    dialogShown = false;
                    finish();
                }
            }
        }

        /**
         * The loading text is null-checked because requests can start before the full layout is
         * inflated.
         */
        public synchronized void onRequestStarted() {
            ++runningCount;
            if (loadingText != null) {
                loadingText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Leaves at once when nothing is pending. Otherwise hasPending shows the wait dialog, and
         * onRequestFinished finishes the activity once the count reaches zero.
         */
        public void finishIfIdle() {
            if (!hasPending()) {
                finish();
            }
        }
    }
}

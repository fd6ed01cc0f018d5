/*
 * Drives a ticket-purchase screen through a chain of server requests, with the progress held in
 * boolean flags. refreshState is the step function: it loads the performance detail, then the
 * venue layout (skipped when there is no venue id), then empties the server basket, feeding each
 * result into a BasketManager.LoadBuilder. Once all three are done it either opens a wait-for-sale
 * dialog or loads seats and adds one section fragment per SectionType. Responses come back through
 * onResponse, routed by numeric request code to inner handlers that set the flags and call
 * refreshState again. Error paths clear the matching "requested" flag, so the action or dismiss
 * panel callbacks can resend the request through refreshState. The quick-buy request sent from
 * onProceed leads to a browser payment activity whose result closes this screen.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.ErrorListener;
import app.basket.LoadCallback;
import app.basket.PickupPayload;
import app.buytickets.dialogs.SectionType;

import java.util.ArrayList;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.RemoveBasketResponse;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSector;
import sk.quavania.android.purchase.fragments.BuyTickets.sections.BuyTicketsSectionFragment;
import sk.quavania.library.Locality;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.connection.RequestQueue.EmptyResponseProcessor;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;

/**
 * Acts as host for the section fragments (SectionHost) and as BasketManager's error listener,
 * which is registered only while the activity is resumed or after seats load.
 */
public class BuyTicketsActivity extends ToolbarActivity implements BuyTicketsSectionFragment.SectionHost, ErrorListener {

    /**
     * The {…} placeholders in these templates are filled with String.replace; for example,
     * performanceId 5 turns the performance template into
     * ".../quickpurchasedetail/5?purpose=www&includeEmptySectors=true".
     */
    private static final String PERFORMANCE_DETAIL_URL = AppConfig.API_BASE_URL + "performance/quickpurchasedetail/{IdPerformance}?purpose=www&includeEmptySectors=true";
    private static final String VENUE_LAYOUT_URL = AppConfig.API_BASE_URL + "venue/SimpleVenue/{IdVenue}/{IdPerformance}";
    private static final String EMPTY_BASKET_URL = AppConfig.API_BASE_URL + "basket/EmptyBasket";

    private ArrayList<SectionType> sectionTypes = new ArrayList<>();
    private ArrayList<BuyTicketsSectionFragment> sectionFragments = new ArrayList<>();
    private int performanceId;
    private int venueId;
    /**
     * Set only by PerformanceResponseHandler.onSuccess; it gates the venue layout request and the
     * final steps of refreshState.
     */
    private boolean performanceLoaded;
    /**
     * Becomes true after a venue layout response, or immediately when venueId is 0 and no layout
     * request is made.
     */
    private boolean venueLayoutReady;
    /**
     * Stops refreshState from sending EmptyBasket twice; error paths in
     * RemoveBasketResponseHandler clear it so a retry resends it.
     */
    private boolean removeBasketRequested;
    private boolean basketRemoved;
    /**
     * Set as soon as the performance request is sent, so repeated refreshState calls do not resend
     * it while a response is pending.
     */
    private boolean performanceRequested;
    private boolean venueLayoutRequested;
    /**
     * While false, the next refreshState builds a fresh LoadBuilder and shows the loading panel;
     * performance and venue error handlers clear it so a retry starts with a new builder.
     */
    private boolean eventLoadInProgress;
    private Locality locality;
    private Performance performance;
    /**
     * Collects locality, performance, layout sectors, event and the remove-basket response across
     * several responses before load() is called on it.
     */
    private BasketManager.LoadBuilder seatController;
    private boolean openBrowserForPayRequested;

    /**
     * The extra keys, including the "perfomanceId" spelling, must match those read in
     * restoreState; locality travels as its name() and is rebuilt with valueOf, so a null locality
     * throws here.
     */
    public static final void startWithIds(Activity parent, Locality locality, int performanceId, int venueId) {
        Intent intent = new Intent(parent, BuyTicketsActivity.class);
        intent.putExtra("perfomanceId", performanceId);
        intent.putExtra("venueId", venueId);
        intent.putExtra("locality", locality.name());
        parent.startActivity(intent);
    }

    /**
     * Reached only from refreshState once every step is done and the performance is sellable; the
     * listener is registered and sections are built only after the builder reports the seats
     * loaded.
     */
    private void subscribeToSeatUpdates() {
        seatController.load(new LoadCallback() {

            @Override
            public void onLoaded() {
                BasketManager.setErrorListener(BuyTicketsActivity.this);
                reloadSections();
                showResultPanelAndHideLoading();
            }
        });
    }

    /**
     * Looks the fragment up by tag "eventSection_<name>", so a fragment the framework restored
     * after recreation is reused instead of being added twice; either way it is tracked in
     * sectionFragments and refreshed.
     */
    private void addSectionFragment(SectionType sectionType) {
        BuyTicketsSectionFragment fragment = (BuyTicketsSectionFragment) getSupportFragmentManager()
                .findFragmentByTag("eventSection_" + sectionType.name());
        if (fragment == null) {
            fragment = sectionType.createSection();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.sectionsContainer, fragment, "eventSection_"
                    + sectionType.name());
            transaction.commit();
        }
        sectionFragments.add(fragment);
        fragment.refresh();
    }

    private void addAllSectionFragments() {
        // Iterates in enum declaration order (see loadSectionTypes), which sets the order in which
        // fragments are added to the container.
        for (SectionType sectionType : sectionTypes) {
            addSectionFragment(sectionType);
        }
    }

    /**
     * Code 343 routes the response to PerformanceResponseHandler; frontid is added only when a
     * partner id other than 0 is configured.
     */
    private Request buildPerformanceRequest() {
        String url = PERFORMANCE_DETAIL_URL.replace("{IdPerformance}", String.valueOf(performanceId));
        Request request = new Request(url, Performance.class);
        request.appendQuery("locality", locality.getServerParam());
        if (PurchaseLibrary.getInstance().getPartnerId() != 0) {
            request.appendQuery("frontid", String.valueOf(PurchaseLibrary.getInstance().getPartnerId()));
        }
        request.setCode(343);
        return request;
    }

    /**
     * Returns null when venueId is 0, which requestVenueLayout treats as "layout ready" without a
     * request; otherwise code 344 routes the reply to VenueLayoutResponseHandler.
     */
    private Request buildVenueLayoutRequest() {
        if (venueId != 0) {

            String url = VENUE_LAYOUT_URL.replace("{IdVenue}", String.valueOf(venueId)).replace("{IdPerformance}", String.valueOf(performanceId));
            Request request = new Request(url, VenueLayoutSector[].class);
            request.setCode(344);
            request.appendQuery("locality", locality.getServerParam());
            // A guest who already has a basket guid sends it as pseudoUserGuid; logged-in users
            // and baskets without a guid send none.
            if (!PortalLibrary.getInstance().isLoggedIn() && BasketManager.getBasket() != null && BasketManager.getBasket().getUserGuid() != null) {
                request.appendQuery("pseudoUserGuid", BasketManager.getBasket().getUserGuid());
            }
            if (PurchaseLibrary.getInstance().getPartnerId() != 0) {
                request.appendQuery("frontid", String.valueOf(PurchaseLibrary.getInstance().getPartnerId()));
            }
            return request;
        } else {
            return null;
        }
    }

    /**
     * Hides both the progress panel and the loading panel, leaving whatever result or section
     * content lies beneath them visible.
     */
    private void showResultPanelAndHideLoading() {
        hideProgressPanel();
        hideSectionsPanel();
    }

    private void hideSectionsPanel() {
        findViewById(ViewIds.loadingPanel).setVisibility(View.GONE);
    }

    private void hideProgressPanel() {
        findViewById(ViewIds.progressPanel).setVisibility(View.GONE);
    }

    private void reloadSections() {
        loadSectionTypes();
        addAllSectionFragments();
    }

    private void requestPerformance() {
        makeRequest(buildPerformanceRequest());
        // The flag is set after makeRequest, so any reply from makeRequest that clears it would be
        // overwritten.
        performanceRequested = true;
    }

    private void requestVenueLayout() {
        Request request = buildVenueLayoutRequest();
        if (request != null) {
            makeRequest(request);
            venueLayoutRequested = true;
        } else {
            venueLayoutReady = true;
        }
    }

    private void loadSectionTypes() {
        // Cleared first so that calling reloadSections again does not duplicate entries.
        sectionTypes.clear();
        for (SectionType sectionType : SectionType.values()) {
            sectionTypes.add(sectionType);
        }
    }

    /**
     * Removes every tracked fragment in one transaction and empties both lists, so the next
     * reloadSections starts from an empty list.
     */
    private void removeSectionFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BuyTicketsSectionFragment section : sectionFragments) {
            transaction.remove(section);
        }
        transaction.commit();
        sectionFragments.clear();
        sectionTypes.clear();
    }

    private void submitPurchase(PickupPayload payload) {
        // Code 355 routes the reply to QuickbuyResponseHandler; the reservation id is appended
        // only when it is not 0.
        Request request = BasketManager.quickBuyRequest(payload.toJson(), 355);
        if (BasketManager.getBasket().getReservationId() != 0) {
            request.appendQuery("tmpIDRezervacia", String.valueOf(BasketManager.getBasket().getReservationId()));
        }
        // The email rides in the request extras so QuickbuyResponseHandler.onSuccess can read it
        // back from response.getRequest().
        Bundle bundle = new Bundle();
        bundle.putString("email", payload.getEmail());
        request.setExtras(bundle);
        makeRequest(request);
        // Shows the progress panel for the purchase; QuickbuyResponseHandler.onFinished hides it
        // again.
        showBasketPanel();
    }

    private void requestRemoveBasket() {
        // Set before sending, so refreshState does not issue a second EmptyBasket while this one
        // is pending.
        removeBasketRequested = true;
        Request request = new Request(EMPTY_BASKET_URL, RemoveBasketResponse.class);
        request.setCode(345);
        request.appendQuery("locality", locality.getServerParam());
        if (!PortalLibrary.getInstance().isLoggedIn() && BasketManager.getBasket() != null && BasketManager.getBasket().getUserGuid() != null) {
            request.appendQuery("pseudoUserGuid", BasketManager.getBasket().getUserGuid());
        }
        if (PurchaseLibrary.getInstance().getPartnerId() != 0) {
            request.appendQuery("frontid", String.valueOf(PurchaseLibrary.getInstance().getPartnerId()));
        }
        makeRequest(request);

    }

    /**
     * Restarts the whole chain: every flag goes back to false, so refreshState builds a new
     * LoadBuilder and requests the performance again; ids, locality and the performance field are
     * kept.
     */
    private void resetState() {
        removeSectionFragments();
        removeBasketRequested = false;
        basketRemoved = false;
        eventLoadInProgress = false;
        performanceRequested = false;
        venueLayoutRequested = false;
        performanceLoaded = false;
        venueLayoutReady = false;
        refreshState();
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so after recreation the values written by
        // onSaveInstanceState win over the original extras.
        if (savedInstanceState != null) {
            performance = savedInstanceState.getParcelable("perfomance");
            performanceId = savedInstanceState.getInt("perfomanceId");
            locality = Locality.valueOf(savedInstanceState.getString("locality"));
            venueId = savedInstanceState.getInt("venueId");
            openBrowserForPayRequested = savedInstanceState.getBoolean("openBrowserForPayRequested");
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                performanceId = getIntent().getExtras().getInt("perfomanceId");
                locality = Locality.valueOf(getIntent().getExtras().getString("locality"));
                venueId = getIntent().getExtras().getInt("venueId");
                performance = getIntent().getExtras().getParcelable("perfomance");
            }
        }
    }

    /**
     * Each guard makes repeated calls harmless. Trace from onCreate: a new builder is made and the
     * performance is requested; its success sets performanceLoaded and calls back here, which
     * requests the layout; layout success adds the event and sends EmptyBasket; that reply sets
     * basketRemoved and leads into the final branch.
     */
    private void refreshState() {
        if (!eventLoadInProgress) {
            seatController = new BasketManager.LoadBuilder();
            seatController.withLocality(locality);
            // After resetState performanceLoaded is false, so this runs only when an error cleared
            // eventLoadInProgress after the performance had already loaded, for example a failed
            // layout request; the new builder then gets the loaded performance.
            if (performanceLoaded) {
                seatController.withPerformance(performance);
            }
            eventLoadInProgress = true;
            showLoadingPanel();
        }
        if (!performanceRequested) {
            requestPerformance();
        }


        if (!venueLayoutRequested && performanceLoaded) {
            requestVenueLayout();
        }

        if (performanceLoaded && venueLayoutReady && !removeBasketRequested) {
            // The event is the one built in PerformanceResponseHandler.onSuccess from the
            // performance's event id and name.
            seatController.withEvent(performance.getEvent());
            requestRemoveBasket();
        }

        if (performanceLoaded && venueLayoutReady && basketRemoved) {
            // A web-only performance, or any state other than Normal, opens the wait dialog with
            // request code 742, whose result onActivityResult handles.
            if (performance.isWebPurchaseOnly() || performance.getCurrentState() != PerformanceCurrentState.Normal) {
                BuyTicketsWaitForSellDialogActivity.start(this, performance, 742);
            } else {
                subscribeToSeatUpdates();
            }
        }
    }

    private void showLoadingPanel() {
        // The loading and progress panels are toggled as a pair: this shows the loading panel and
        // hides the progress panel, and showBasketPanel does the reverse.
        findViewById(ViewIds.loadingPanel).setVisibility(View.VISIBLE);
        findViewById(ViewIds.progressPanel).setVisibility(View.GONE);
    }

    private void showBasketPanel() {
        findViewById(ViewIds.progressPanel).setVisibility(View.VISIBLE);
        findViewById(ViewIds.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * The action panel is shown on connection errors; refreshState resends whichever request had
     * its "requested" flag cleared.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();
        hideActionPanel();
        refreshState();
    }

    /**
     * The dismiss panel is shown on status errors; pressing it retries through refreshState in the
     * same way.
     */
    @Override
    public void onDismissClick() {
        super.onDismissClick();
        hideDismissPanel();
        refreshState();
    }

    @Override
    public void onError(ErrorType errorType) {
        // An expired basket shows its own error and restarts the flow in place; a seat from
        // another performance shows its specific texts, and any other error shows the generic
        // ones.
        if (errorType == ErrorType.expired) {
            ErrorDialog errorDialog = new ErrorDialog();
            errorDialog.setTitle(getString(errorType.getDefaultTitleResId()));
            errorDialog.setMessage(getString(errorType.getDefaultTextResId()));
            errorDialog.show(getSupportFragmentManager());
            resetState();
        } else if (errorType == ErrorType.seatFromDifferentPerformance) {
            showErrorResourcesWithFinish(errorType.getDefaultTitleResId(), errorType.getDefaultTextResId(),
                    true);
        } else {
            showErrorResourcesWithFinish(StringIds.genericErrorTitle, StringIds.genericErrorMessage,
                    true);
        }
    }

    @Override
    public Performance getPerformance() {
        // Null until the performance response succeeds, unless it was restored from saved state or
        // intent extras.
        return this.performance;
    }

    @Override
    public boolean handleBackPress() {

        // With items in the basket the back press is consumed (returns true) and the confirm
        // dialog decides; cancelling leaves the screen as it is.
        if (BasketManager.getBasket() != null && !BasketManager.getBasket().getItems().isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(StringIds.leaveBasketTitle));
            confirmDialog.setMessage(getString(StringIds.leaveBasketMessage));
            confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                    // On confirm, the queue request is sent, the server basket is emptied and the
                    // local basket is reset, all before finishing.
                    makeRequest(BasketManager.queueRequest(performance, 111));
                    requestRemoveBasket();
                    BasketManager.reset();
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show(getSupportFragmentManager());
            return true;
        } else {
            // Code 111 has no case in onResponse, so the reply to this queue request is not
            // processed here.
            makeRequest(BasketManager.queueRequest(performance, 111));
        }
        return super.handleBackPress();
    }

    @Override
    public void showActionPanel() {
        super.showActionPanel();
        // Also hides both loading panels so the action panel is not covered by the spinner.
        showResultPanelAndHideLoading();
    }

    @Override
    public void showDismissPanel() {
        super.showDismissPanel();
        showResultPanelAndHideLoading();
    }

    @Override
    public void onProceed() {
        // An empty or missing basket only shows a toast; after that, an incomplete section returns
        // without sending anything.
        if ((BasketManager.getBasket() == null) || BasketManager.getBasket().getItems().isEmpty()) {
            Toast.makeInfoText(getAppContext(), StringIds.emptyBasketMessage).show();
            return;
        }

        for (BuyTicketsSectionFragment section : sectionFragments) {
            if (!section.isComplete()) {
                return;
            }
        }
        PickupPayload payload = new PickupPayload();
        payload.setCardPayOptionId(String.valueOf(BasketManager.getBasket().getPayOption().getID()));
        // Uses the first pickup type of BasketManager's performance, so at least one pickup type
        // must exist.
        payload.setPickupTypeId(String.valueOf(BasketManager.getPerformance().getPickupTypes().get(0).getID()));
        // Each section adds its own fields to the shared payload before a single purchase request
        // is sent.
        for (BuyTicketsSectionFragment section : sectionFragments) {
            section.fillPayload(payload);
        }
        submitPurchase(payload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the browser payment activity started from QuickbuyResponseHandler, and any result
        // closes this screen; for 742, the wait dialog, RESULT_OK starts a fresh instance with the
        // same ids before this one finishes.
        if (requestCode == 123) {
            finish();
        } else if (requestCode == 742) {
            if (resultCode == RESULT_OK) {
                BuyTicketsActivity.startWithIds(this, locality, performanceId, venueId);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before setContentView, and refreshState runs after it because
        // showLoadingPanel needs the inflated views.
        restoreState(savedInstanceState);
        setContentView(LayoutIds.activityBuyTickets);
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, including recreation after a configuration change, so the
        // shared basket is reset then too.
        BasketManager.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the listener so BasketManager errors are not delivered while the activity is in
        // the background.
        BasketManager.setErrorListener(null);
    }

    @Override
    public void onResponse(Response response) {
        int code = response.getRequest().getCode();
        // Codes not listed here, such as 111 from the queue request, fall through without being
        // handled.
        switch (code) {
            case 343: {
                new PerformanceResponseHandler(response).process();
                break;
            }
            case 344: {
                new VenueLayoutResponseHandler(response).process();
                break;
            }
            case 345: {
                new RemoveBasketResponseHandler(response).process();
                break;
            }
            case 355: {
                new QuickbuyResponseHandler(response).process();
                break;
            }
        }
    }

    @Override
    public void onResponseTransaction(ResponseTransaction transaction) {
        super.onResponseTransaction(transaction);
        transaction.getRequestTransaction().getId();
        throw new RuntimeException("Unknown request code for request transaction");
    }

    @Override
    protected void onResume() {
        super.onResume();
        BasketManager.setErrorListener(this);
        // An expired basket restarts the flow from scratch, and a basket holding a foreign seat
        // closes the screen.
        if (BasketManager.isBasketExpired()) {
            resetState();
        } else if (BasketManager.hasForeignSeat()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in restoreState; locality.name() requires locality to be set.
        outState.putParcelable("perfomance", performance);
        outState.putInt("perfomanceId", performanceId);
        outState.putString("locality", locality.name());
        outState.putInt("venueId", venueId);
        outState.putBoolean("openBrowserForPayRequested", openBrowserForPayRequested);
    }

    @Override
    public void onEditRequested() {
        // Both login dialogs use request code 724, which onActivityResult only passes to super.
        if (PurchaseLibrary.getInstance().hasPurchaseIntent()) {
            QuavaniaLoginWaitingDialogActivity.start(this, 724);
        } else {
            QuavaniaLoginDialogActivity.start(this, 724);
        }
    }

    /**
     * Uses the simple event's id as the performance id and the library-wide locality instead of a
     * locality from the event.
     */
    public static void startFromSimpleEvent(Activity activity, sk.quavania.android.purchase.entities.simple.Event event) {
        Intent intent = new Intent(activity, BuyTicketsActivity.class);
        intent.putExtra("perfomanceId", event.getId());
        intent.putExtra("venueId", event.getVenue().getId());
        intent.putExtra("locality", PurchaseLibrary.getInstance().getLocality().name());
        activity.startActivity(intent);
    }

    public final static void startFromEvent(Activity activity, Event event, Performance performance) {
        BuyTicketsActivity.startWithIds(activity, event.getLocality(), performance.getID(), performance
                .getVenue().getID());
    }

    private class PerformanceResponseHandler extends EmptyResponseProcessor {

        public PerformanceResponseHandler(Response response) {
            super(response);
        }

        /**
         * Clearing both flags makes the retry build a new builder and request the performance
         * again.
         */
        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showActionPanel();
            eventLoadInProgress = false;
            performanceRequested = false;
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);

            // The performance sits behind an active queue: the returned Performance is completed
            // with id, queue flag and locality before the wait dialog opens. The flags are left as
            // they are, so the chain stays paused until that dialog's 742 result.
            if (response.getResultObject().getResultStatus() == ResultStatus.Performance_FrontActive) {

                // the performance is behind an active queue
                Performance p = (Performance) response.getResultObject().getReturnedObject();
                p.setID(performanceId);
                p.setQueueActive(true);
                p.setLocality(locality);
                int queueId = p.getQueueId();
                PurchaseLibrary.getInstance().setCountForState(queueId);

                BuyTicketsWaitForSellDialogActivity.start(BuyTicketsActivity.this, p, 742);
            } else {

                showDismissPanel();
                eventLoadInProgress = false;
                performanceRequested = false;
            }
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            super.onSuccess(responseObject);
            performance = (Performance) responseObject.getReturnedObject();

            // The Event is built here from the performance's fields so refreshState can hand it to
            // the builder with withEvent.
            Event event = new Event();
            event.setLocality(locality);
            event.setId(performance.getEventOutId());
            event.setName(performance.getEventName());
            performance.setEvent(event);
            performance.setLocality(locality);
            PurchaseLibrary.getInstance().setCountForState(performance.getQueueId());
            seatController.withPerformance(performance);

            performanceLoaded = true;
            // A performance still being prepared goes to the wait dialog instead of continuing the
            // chain.
            if (performance.getCurrentState() == PerformanceCurrentState.WePrepare) {
                BuyTicketsWaitForSellDialogActivity.start(BuyTicketsActivity.this, performance, 742);
            } else {
                refreshState();
            }
        }
    }

    private class VenueLayoutResponseHandler extends EmptyResponseProcessor {

        public VenueLayoutResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showActionPanel();
            // Clears eventLoadInProgress and venueLayoutRequested so a retry makes a new builder
            // and requests the layout again; performanceLoaded stays true, so the performance is
            // not fetched again.
            eventLoadInProgress = false;
            venueLayoutRequested = false;
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
            showDismissPanel();
            eventLoadInProgress = false;
            venueLayoutRequested = false;
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            super.onSuccess(responseObject);
            VenueLayoutSector[] layouts = (VenueLayoutSector[]) responseObject
                    .getReturnedObject();
            seatController.withVenueLayoutSectors(layouts);
            venueLayoutReady = true;
            refreshState();
        }
    }

    private class RemoveBasketResponseHandler extends EmptyResponseProcessor {

        public RemoveBasketResponseHandler(Response response) {
            super(response);
        }

        /**
         * Shared by the success and NoRecords paths: it marks the basket as removed, gives the
         * builder the response and advances the chain.
         */
        private void applyRemoveBasketResponse() {
            basketRemoved = true;
            RemoveBasketResponse removeBaskeResponse = (RemoveBasketResponse) super.response
                    .getResultObject().getReturnedObject();
            seatController.withRemoveBasketResponse(removeBaskeResponse);
            refreshState();
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showActionPanel();
            // eventLoadInProgress is not cleared here, so a retry keeps the same builder and only
            // resends EmptyBasket.
            removeBasketRequested = false;
        }

        @Override
        protected boolean isHandled(int code) {
            // A NoRecords status counts as success, since there was nothing to empty; any other
            // status shows the dismiss panel and clears the flag so a retry resends the request.
            if (getResultStatus() == ResultStatus.NoRecords) {
                applyRemoveBasketResponse();
            } else {
                showDismissPanel();
                removeBasketRequested = false;
            }
            return true;

        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            applyRemoveBasketResponse();
        }
    }

    private class QuickbuyResponseHandler extends EmptyResponseProcessor {

        public QuickbuyResponseHandler(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showErrorResources(StringIds.purchaseErrorTitle, StringIds.connectionErrorMessage);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // Hides the progress panel that submitPurchase showed.
            showResultPanelAndHideLoading();
        }

        @Override
        protected boolean isHandled(int code) {
            // Reaching the maximum number of seats gets its own message; any other status gets the
            // generic purchase-failed text, and true is returned in both cases.
            if (getResultStatus() == ResultStatus.Reservation_MaxSeats_Achieved) {
                showErrorResources(StringIds.purchaseErrorTitle,
                        StringIds.maxSeatsReachedMessage);
            } else {
                showErrorResources(StringIds.purchaseErrorTitle,
                        StringIds.purchaseFailedMessage);
            }
            return true;
        }

        @Override
        protected void onSuccess(ResponseObject r) {
            QuickbuyResponse quickbuyResponse = (QuickbuyResponse) r.getReturnedObject();
            // Reads back the email that submitPurchase stored in the request extras.
            String email = response.getRequest().getExtras().getString("email");
            Intent intent = BuyTicketsResultActivity.createIntent(BuyTicketsActivity.this,
                    getPerformance().isTurniketVerify(), quickbuyResponse,
                    email);

            // Request code 123 makes onActivityResult finish this screen whatever the payment
            // result.
            BuyTicketsOpenBrowserForPayActivity.start(BuyTicketsActivity.this,
                    quickbuyResponse.getUrlToPay(), intent, 123);
        }

    }

}

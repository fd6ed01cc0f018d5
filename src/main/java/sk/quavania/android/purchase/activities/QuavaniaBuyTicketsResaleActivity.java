/*
 * Checkout screen for buying resale tickets. It takes a ticket wrapper and a resale from the
 * intent or the saved state and builds a TicketsResaleBundle from them for prices and event data.
 * It then fills the ticket list, event info, prices, pay options and special terms checkboxes. The
 * buy button is enabled only while every required term is checked. Pressing it posts the chosen
 * pay option, the first pickup type and the term values to the resale buy URL. A successful reply
 * opens the payment page, and the return from that page closes this screen with RESULT_OK.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import lib.purchase.android.core.AttrIds;
import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.android.purchase.entities.Ticketing.PickupType;
import sk.quavania.android.purchase.entities.Ticketing.QuickbuyResponse;
import sk.quavania.android.purchase.entities.resale.BuyResaleContentHolder;
import sk.quavania.android.purchase.entities.resale.Resale;
import sk.quavania.android.purchase.entities.resale.TicketInResale;
import sk.quavania.android.purchase.entities.resale.TicketResaleWrapper;
import sk.quavania.android.purchase.entities.resale.TicketsResaleBundle;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.ui.widget.Button;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.SpanUtils;

public class QuavaniaBuyTicketsResaleActivity extends ToolbarActivity {
    private static final int RC_QUICK_BUY = 966;
    private static final int REQUEST_CODE_PAY = 123;

    private TicketResaleWrapper ticketResaleWrapper;
    private Resale resale;
    private TicketsResaleBundle ticketsBundle;

    private TextView eventNameView;
    private TextView dateView;
    private TextView venueView;
    private TextView ticketsCountView;
    private ViewGroup ticketsContainer;

    private TextView priceView;
    private TextView organiserFeeView;
    private TextView organiserInfoView;
    private TextView tpFeeView;
    private TextView tpInfoView;
    private TextView priceBuyerView;

    private View nonTurnstileNotice;
    private View turnstileNotice;
    private TextView emailView;

    private ViewGroup payOptionsContainer;
    /**
     * Set when the first option is preselected and on each tap of an option row. It is null only
     * when the list of options is empty.
     */
    private PayOption selectedPayOption;

    private ViewGroup specialTermsContainer;

    private Button buyButton;

    private View progressView;

    // Writes each terms checkbox as a "key":true/false pair, separated by commas
    private void collectSpecialTermsValues(BuyResaleContentHolder contentHolder) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < specialTermsContainer.getChildCount(); i++) {
            View container = specialTermsContainer.getChildAt(i);
            View view = container.findViewById(ViewIds.termsCheckBox);
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                SpecialTermsAcceptElements terms = (SpecialTermsAcceptElements) checkBox.getTag();
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append("\"").append(terms.getKey()).append("\":").append(checkBox.isChecked() ? "true" : "false");
            }
        }
        contentHolder.setSpecialTermsAcceptElementsValues(sb.toString());
    }

    private View createPayOptionView(final PayOption payOption) {
        View view = getLayoutInflater().inflate(LayoutIds.payOptionLayout, payOptionsContainer, false);
        final RadioButton radioButton = view.findViewById(ViewIds.payOptionRadio);
        // The tag is set on the radio button, while selection runs through the row's click
        // listener.
        radioButton.setTag(payOption);
        TextView nameView = view.findViewById(ViewIds.payOptionName);
        if (payOption.getName() != null && !payOption.getName().isEmpty()) {
            nameView.setText(payOption.getName());
        } else {
            nameView.setVisibility(View.GONE);
        }
        TextView descriptionView = view.findViewById(ViewIds.payOptionDescription);
        if (payOption.getDescription() != null && !payOption.getDescription().isEmpty()) {
            descriptionView.setText(payOption.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        ViewGroup iconsContainer = view.findViewById(ViewIds.payOptionIcons);
        // Each icon gets its own inflated view, and its image is loaded into it by the library.
        // The URL is built from a template filled with the locality code and the icon name.
        for (String icon : payOption.getIcons()) {
            String iconUrl =
                    "https://www.shop.example/Content/images/icons/pay/{locality}/{iconName}"
                            .replace("{locality}", ticketsBundle.getTicketResaleWrapper().getParams().getLocality().getCode())
                            .replace("{iconName}", icon);
            View iconView = getLayoutInflater().inflate(LayoutIds.payOptionIconLayout, iconsContainer, false);
            ImageView iconImageView = iconView.findViewById(ViewIds.payOptionIcon);
            iconsContainer.addView(iconView);
            PurchaseLibrary.getInstance().loadImage(iconUrl, iconImageView);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one option may look selected, so every radio button is cleared before the
                // tapped one is checked.
                clearPayOptionSelection();
                radioButton.setChecked(true);
                selectedPayOption = payOption;
            }
        });

        return view;
    }

    private View createSpecialTermsView(final SpecialTermsAcceptElements terms) {
        LinearLayout l = (LinearLayout) getLayoutInflater().inflate(LayoutIds.specialTermsLayout, specialTermsContainer, false);
        CheckBox checkBox = l.findViewById(ViewIds.termsCheckBox);
        // The initial state is set before the listener is attached, so it does not fire here;
        // onCreate calls updateSubmitEnabled once after all terms are added.
        checkBox.setChecked(terms.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitEnabled();
            }
        });
        // Both areRequiredTermsAccepted and collectSpecialTermsValues read the terms back from
        // this tag.
        checkBox.setTag(terms);
        TextView v = l.findViewById(ViewIds.termsText);
        TypedValue tv = new TypedValue();
        // The theme's link color is passed as tv.data so the clickable title matches the theme's
        // links.
        getTheme().resolveAttribute(AttrIds.linkColor, tv, true);
        // A title becomes a link only when the article id is non-null and non-zero. Otherwise the
        // plain text is written with the same placeholder replaced.
        if (terms.getArticle().getId() != null && terms.getArticle().getId() != 0) {
            SpanUtils.setClickableSpan(
                    getAppContext(), v, StringIds.termsOfUse, terms.getArticle().getTitle(), "{terms_of_use}",
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Inline terms open in the dialog activity by id. All others open an
                            // external viewer at the locality base URL plus "/article/" and the
                            // id.
                            if (terms.isInline()) {
                                QuavaniaArticleWebPageDialogActivity.startWithId(
                                        QuavaniaBuyTicketsResaleActivity.this,
                                        terms.getArticle().getId());
                            } else {
                                String url =
                                        ticketsBundle.getTicketResaleWrapper().getParams().getLocality().getBaseUrl() + "/article/" + terms.getArticle().getId();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                    },
                    tv.data);
        } else {
            v.setText(getString(StringIds.termsOfUse).replace("{terms_of_use}", terms.getArticle().getTitle()));
        }
        return l;
    }

    private void clearPayOptionSelection() {
        for (int i = 0; i < payOptionsContainer.getChildCount(); i++) {
            View view = payOptionsContainer.getChildAt(i);
            RadioButton radioButton = view.findViewById(ViewIds.payOptionRadio);
            radioButton.setChecked(false);
        }
    }

    /**
     * Must run after setContentView and before any fill method, because they all write into these
     * fields.
     */
    private void bindViews() {
        eventNameView = findViewById(ViewIds.eventNameId);
        dateView = findViewById(ViewIds.dateId);
        venueView = findViewById(ViewIds.venueId);
        ticketsCountView = findViewById(ViewIds.ticketsCountId);
        ticketsContainer = findViewById(ViewIds.ticketsContainerId);

        priceView = findViewById(ViewIds.priceId);
        priceBuyerView = findViewById(ViewIds.priceBuyerId);
        organiserFeeView = findViewById(ViewIds.organiserFeeId);
        organiserInfoView = findViewById(ViewIds.organiserInfoId);
        tpFeeView = findViewById(ViewIds.tpFeeId);
        tpInfoView = findViewById(ViewIds.tpInfoId);

        nonTurnstileNotice = findViewById(ViewIds.nonTurnstileId);
        turnstileNotice = findViewById(ViewIds.turnstileId);
        emailView = findViewById(ViewIds.emailId);

        payOptionsContainer = findViewById(ViewIds.payOptionsId);

        specialTermsContainer = findViewById(ViewIds.specialTermsId);

        buyButton = findViewById(ViewIds.buyButtonId);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPurchase();
            }
        });

        progressView = findViewById(ViewIds.progressId);
    }

    private BuyResaleContentHolder buildBuyRequestHolder() {
        BuyResaleContentHolder buyRequestContentHolder = new BuyResaleContentHolder();
        buyRequestContentHolder.setEmail(PurchaseLibrary.getInstance().getActiveUser().getEmail());
        // Requires a selected pay option, which populatePayOptions supplies whenever the list is
        // not empty.
        buyRequestContentHolder.setCardPayOptionId(String.valueOf(selectedPayOption.getID()));
        buyRequestContentHolder.setPickupTypeId(String.valueOf(getDefaultPickupType().getID()));
        collectSpecialTermsValues(buyRequestContentHolder);
        return buyRequestContentHolder;
    }

    private void fillEventInfo() {
        eventNameView.setText(ticketResaleWrapper.getParams().getEventName());
        venueView.setText(ticketResaleWrapper.getParams().getVenue().getFullAddress());
        dateView.setText(ticketResaleWrapper.getParams().getDateTimeDescription());

        // The organiser and service fee info rows stay in the layout's default state unless the
        // bundle says the buyer pays that fee.
        if (ticketsBundle.isFeeOrganiserBuyer()) {
            organiserInfoView.setText(ticketsBundle.getOrganiserInfo(this));
            organiserInfoView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.organiserInfoLabelId).setVisibility(View.VISIBLE);
        }
        if (ticketsBundle.isFeeTpBuyer()) {
            tpInfoView.setText(ticketsBundle.getTpInfo(this));
            tpInfoView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.tpInfoLabelId).setVisibility(View.VISIBLE);
        }

        // Exactly one of the two entry notices is made visible, chosen by the turnstile
        // verification flag.
        if (ticketsBundle.getTicketResaleWrapper().getParams().isTurniketVerify()) {
            turnstileNotice.setVisibility(View.VISIBLE);
        } else {
            nonTurnstileNotice.setVisibility(View.VISIBLE);
        }

        emailView.setText(PortalLibrary.getInstance().getActiveUser().getEmail());
    }

    private void populatePayOptions() {
        payOptionsContainer.removeAllViews();
        for (PayOption payOption : ticketsBundle.getTicketResaleWrapper().getParams().getPayOptions()) {
            View view = createPayOptionView(payOption);
            payOptionsContainer.addView(view);
            // The first option is preselected
            if (payOptionsContainer.getChildCount() == 1) {
                RadioButton radioButton = view.findViewById(ViewIds.payOptionRadio);
                radioButton.setChecked(true);
                selectedPayOption = payOption;
            }
        }
    }

    private void populateSpecialTerms() {
        specialTermsContainer.removeAllViews();
        for (SpecialTermsAcceptElements terms : ticketsBundle.getTicketResaleWrapper().getParams().getSpecialElements()) {
            View view = createSpecialTermsView(terms);
            specialTermsContainer.addView(view);
        }
    }

    private View createTicketView(final TicketInResale ticket, ViewGroup parent) {
        View view = getLayoutInflater().inflate(LayoutIds.ticketLayout, parent, false);
        TextView sectorView = view.findViewById(ViewIds.sectorId);
        sectorView.setText(ticket.getSector());
        if (ticket.getRow() != null) {
            TextView rowView = view.findViewById(ViewIds.rowId);
            // Row and seat are appended, not set, so any label text already in these views stays
            // in front of the value.
            rowView.append(ticket.getRow());
        }
        if (ticket.getSeat() != null) {
            TextView seatView = view.findViewById(ViewIds.seatId);
            seatView.append(
                    String.valueOf(ticket.getSeat()) + (ticket.getLeftRight() != null ? " " + ticket.getLeftRight() : ""));
        }
        TextView priceView = view.findViewById(ViewIds.priceTextId);
        priceView.setText(ticket.getPrice() + " " + ticketsBundle.getTicketResaleWrapper().getParams().getCurrencySymbol());
        return view;
    }

    private void showTickets() {
        CharSequence ticketsCountText = TextUtils.replace(
                getText(StringIds.ticketsCount),
                new String[] {"{ticketsCount}"}, new String[] {String.valueOf(resale.getTickets().size())});
        ticketsCountView.setText(ticketsCountText);
        ticketsContainer.removeAllViews();
        for (TicketInResale ticket : resale.getTickets()) {
            if (ticketsContainer.getChildCount() > 0) {
                // With attachToRoot true the divider is added straight to the container. Three
                // tickets give five children: ticket, divider, ticket, divider, ticket.
                getLayoutInflater().inflate(LayoutIds.ticketDividerLayout, ticketsContainer, true);
            }
            View ticketView = createTicketView(ticket, ticketsContainer);
            ticketView.setTag(ticket);
            ticketsContainer.addView(ticketView);
        }
    }

    private PickupType getDefaultPickupType() {
        // Throws if the list of pickup types is empty. Only the first type is ever sent with a
        // purchase.
        return ticketsBundle.getTicketResaleWrapper().getParams().getPickupTypes().get(0);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent extras. Either source must supply a
        // non-null resale, since its tickets are read just below.
        if (savedInstanceState != null) {
            ticketResaleWrapper = savedInstanceState.getParcelable("ticketResaleWrapper");
            resale = savedInstanceState.getParcelable("resale");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            ticketResaleWrapper = getIntent().getExtras().getParcelable("ticketResaleWrapper");
            resale = getIntent().getExtras().getParcelable("resale");
        }
        // The bundle is rebuilt on every creation from the wrapper and the resale's tickets and
        // private flag. The price and fee labels read their values from it.
        ticketsBundle = new TicketsResaleBundle(ticketResaleWrapper);
        ticketsBundle.setTickets(resale.getTickets());
        ticketsBundle.setPrivateResale(resale.isPrivate());
    }

    private void updateSubmitEnabled() {
        buyButton.setEnabled(areRequiredTermsAccepted());
    }

    private void updatePriceLabels() {
        priceView.setText(ticketsBundle.getPriceForTicketsFormatted());
        organiserFeeView.setText(ticketsBundle.getFeeOrganiserBuyerFormatted());
        tpFeeView.setText(ticketsBundle.getFeeTpBuyerFormatted());
        priceBuyerView.setText(ticketsBundle.getPriceBuyerFormatted());
        CharSequence text = TextUtils.replace(
                getText(StringIds.buyForPrice), new String[] {"{price}"},
                new String[] {ticketsBundle.getPriceBuyerFormatted()});
        buyButton.setText(text);
    }

    private boolean areRequiredTermsAccepted() {
        for (int i = 0; i < specialTermsContainer.getChildCount(); i++) {
            View container = specialTermsContainer.getChildAt(i);
            View view = container.findViewById(ViewIds.termsCheckBox);
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                SpecialTermsAcceptElements terms = (SpecialTermsAcceptElements) checkBox.getTag();
                // Terms that are not required never block the purchase. With no terms rows at all,
                // the method returns true.
                if (terms.isRequired() && !checkBox.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void submitPurchase() {
        String path = buyUrlTemplate.replace("{resaleNr}", resale.getResaleNumber());
        Request request = new Request(path, QuickbuyResponse.class);
        BuyResaleContentHolder holder = buildBuyRequestHolder();
        request.setPath(holder.getContent());
        request.setCode(RC_QUICK_BUY);
        request.setMethod(2);
        makeRequest(request);
        // The progress view stays visible until the reply task's onFinished hides it.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the payment screen counts as done here. This screen reports
        // RESULT_OK and closes.
        if (requestCode == REQUEST_CODE_PAY) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView and the fill steps, because they all read ticketsBundle
        // and resale.
        restoreState(savedInstanceState);
        setContentView(LayoutIds.resaleLayout);
        bindViews();
        showTickets();
        fillEventInfo();
        updatePriceLabels();
        populatePayOptions();
        populateSpecialTerms();
        updateSubmitEnabled();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ticketResaleWrapper", ticketResaleWrapper);
        outState.putParcelable("resale", resale);
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (response.getRequest().getCode() == RC_QUICK_BUY) {
            new BuyResaleResponseTask(response).process();
        }
    }

    private class BuyResaleResponseTask extends RequestQueue.EmptyResponseProcessor {
        public BuyResaleResponseTask(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            super.onConnectionError();
            showErrorResources(StringIds.errorTitle, StringIds.connectionError);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            progressView.setVisibility(View.GONE);
        }

        @Override
        protected boolean isHandled(int errorCode) {
            showErrorResources(StringIds.errorTitle, StringIds.buyError);
            // Every error code is treated as handled after showing the generic buy error, so it is
            // not passed on further.
            return true;
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            super.onSuccess(responseObject);
            QuickbuyResponse quickbuyResponse = (QuickbuyResponse) responseObject.getReturnedObject();
            String email = PurchaseLibrary.getInstance().getActiveUser().getEmail();
            // The result screen's intent is built now with the turnstile flag, the reply and the
            // user's email, and is handed on to the payment screen.
            Intent intent =
                    BuyTicketsResultActivity.createIntent(
                            QuavaniaBuyTicketsResaleActivity.this,
                            ticketsBundle.getTicketResaleWrapper().getParams().isTurniketVerify(), quickbuyResponse,
                            email);
            // The result screen is opened after the payment page returns
            BuyTicketsOpenBrowserForPayActivity.start(
                    QuavaniaBuyTicketsResaleActivity.this,
                    quickbuyResponse.getUrlToPay(), intent, REQUEST_CODE_PAY);
        }
    }

    public static void startWithResale(ToolbarActivity activity, TicketResaleWrapper ticketResaleWrapper, Resale resale) {
        Intent intent = new Intent(activity, QuavaniaBuyTicketsResaleActivity.class);
        intent.putExtra("ticketResaleWrapper", ticketResaleWrapper);
        intent.putExtra("resale", resale);
        activity.startActivity(intent);
    }

    private static final String buyUrlTemplate =
            AppConfig.baseUrl + "ticketing/resale/{resaleNr}/buy";
}

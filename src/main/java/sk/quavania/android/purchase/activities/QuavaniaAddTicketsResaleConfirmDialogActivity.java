/*
 * Shows a read-only summary of a resale bundle: the tickets, fees, private or public type, and
 * either the card-return note or IBAN and SWIFT. The primary button posts the bundle as JSON to
 * the resale endpoint. Request code 223 routes the reply to ResaleResponseHandler. On success it
 * shows a toast, returns the server's resale number under "resaleNumber" with RESULT_OK, and
 * finishes. Any error shows a failure message and leaves the screen open. The bundle comes under
 * "addTicketsResaleresaleRecap" from the intent or saved state, and the secondary button closes
 * without a result.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.resale.CreateResale;
import sk.quavania.android.purchase.entities.resale.TicketForResale;
import sk.quavania.android.purchase.entities.resale.TicketsResaleBundle;
import sk.quavania.library.connection.Parser;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;
import sk.quavania.library.utils.AppConfig;

public class QuavaniaAddTicketsResaleConfirmDialogActivity extends PurchaseActivity {

    private static final String RESALE_URL = AppConfig.BASE_URL + "ticketing/resale";

    /**
     * The only source for everything displayed and submitted; readArguments must set it before any
     * of the rendering calls in onCreate.
     */
    private TicketsResaleBundle resaleBundle;

    private TextView ticketsCountView;
    private ViewGroup ticketsContainer;
    private TextView priceForTicketsView;
    private TextView organiserFeeView;
    private TextView organiserInfoView;
    private TextView tpFeeView;
    private TextView tpInfoView;
    private TextView priceSellerView;
    private View cardReturnView;
    private View bankAccountLabelView;
    private View bankAccountFieldsView;
    private TextView ibanView;
    private TextView swiftView;
    private TextView privateResaleView;

    /**
     * Jackson maps the JSON property "Number" to number. Unknown properties are ignored, so extra
     * fields in the reply do not break parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ResaleResponse {
        @JsonProperty("Number")
        String number;

        public String getNumber() {
            return number;
        }
    }

    /**
     * readArguments must precede rendering, and setContentView must precede bindViews, since every
     * later call uses the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.resale_confirm_title);
        readArguments(savedInstanceState);
        setContentView(LayoutIds.add_tickets_resale_confirm);
        bindViews();
        addTicketRows();
        showFeeInfo();
        updateTotals();
        updatePaymentInfo();

        getPrimaryButton().setVisibility(View.VISIBLE);
        getPrimaryButton().setText(StringIds.resale_confirm);
        getPrimaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResale();
            }
        });

        getSecondaryButton().setVisibility(View.VISIBLE);
        getSecondaryButton().setText(StringIds.resale_cancel);
        getSecondaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses the same key as start, so readArguments restores the same bundle after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("addTicketsResaleresaleRecap", resaleBundle);
    }

    private void bindViews() {
        ticketsCountView = (TextView) findViewById(ViewIds.tickets_count);
        ticketsContainer = (ViewGroup) findViewById(ViewIds.tickets_container);
        priceForTicketsView = (TextView) findViewById(ViewIds.price_for_tickets);
        organiserFeeView = (TextView) findViewById(ViewIds.organiser_fee);
        organiserInfoView = (TextView) findViewById(ViewIds.organiser_info);
        tpFeeView = (TextView) findViewById(ViewIds.tp_fee);
        tpInfoView = (TextView) findViewById(ViewIds.tp_info);
        priceSellerView = (TextView) findViewById(ViewIds.price_seller);
        cardReturnView = findViewById(ViewIds.card_return);
        bankAccountLabelView = findViewById(ViewIds.bank_account_label);
        bankAccountFieldsView = findViewById(ViewIds.bank_account_fields);
        privateResaleView = (TextView) findViewById(ViewIds.private_resale);
        ibanView = (TextView) findViewById(ViewIds.iban);
        swiftView = (TextView) findViewById(ViewIds.swift);
    }

    /**
     * Unlike the selection screen, this also shows whether the resale is private or public.
     */
    private void showFeeInfo() {
        if (resaleBundle.isFeeOrganiserSeller()) {
            organiserInfoView.setText(resaleBundle.getOrganiserInfo(this));
            organiserInfoView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.organiser_info_row).setVisibility(View.VISIBLE);
        }

        if (resaleBundle.isFeeTpSeller()) {
            tpInfoView.setText(resaleBundle.getTpInfo(this));
            tpInfoView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.tp_info_row).setVisibility(View.VISIBLE);
        }

        if (resaleBundle.isPrivateResale()) {
            privateResaleView.setText(StringIds.resale_type_private);
        } else {
            privateResaleView.setText(StringIds.resale_type_public);
        }
    }

    /**
     * Uses the non-selectable row layout; the currency symbol comes from the bundle's own wrapper.
     */
    private View createTicketRow(final TicketForResale ticketForResale, ViewGroup parent) {
        View result = getLayoutInflater().inflate(LayoutIds.resale_ticket_row, parent, false);
        TextView sector = (TextView) result.findViewById(ViewIds.ticket_sector);
        sector.setText(ticketForResale.getSector());

        if (ticketForResale.getRow() != null) {
            TextView row = (TextView) result.findViewById(ViewIds.ticket_row);
            row.append(ticketForResale.getRow());
        }

        if (ticketForResale.getSeat() != null) {
            TextView seat = (TextView) result.findViewById(ViewIds.ticket_seat);
            seat.append(ticketForResale.getSeat() + (ticketForResale.getLeftRight() != null ? " " + ticketForResale.getLeftRight() : ""));
        }

        TextView price = (TextView) result.findViewById(ViewIds.ticket_price);
        price.setText(ticketForResale.getPrice() + " " + resaleBundle.getTicketResaleWrapper().getParams().getCurrencySymbol());

        return result;
    }

    /**
     * Replaces {ticketsCount} in the caption resource with the selected count, so three tickets
     * put "3" in its place. A divider goes before the list and after each row, so n tickets give
     * 2n+1 children.
     */
    private void addTicketRows() {
        CharSequence ticketRowsCaption = TextUtils.replace(getText(StringIds.resale_tickets_count),
                new String[] {"{ticketsCount}"},
                new String[] {String.valueOf(resaleBundle.getTicketsForSale().size())});

        ticketsCountView.setText(ticketRowsCaption);

        ticketsContainer.removeAllViews();

        getLayoutInflater().inflate(LayoutIds.divider, ticketsContainer, true);

        for (TicketForResale ticket : resaleBundle.getTicketsForSale()) {

            View ticketRow = createTicketRow(ticket, ticketsContainer);
            ticketRow.setTag(ticket);

            ticketsContainer.addView(ticketRow);
            getLayoutInflater().inflate(LayoutIds.divider, ticketsContainer, true);
        }
    }

    /**
     * Saved state wins over intent extras; both use the key written by start and
     * onSaveInstanceState.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            resaleBundle = savedInstanceState.getParcelable("addTicketsResaleresaleRecap");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            resaleBundle = getIntent().getExtras().getParcelable("addTicketsResaleresaleRecap");
        }
    }

    /**
     * IBAN and SWIFT are shown only when card return is not available, mirroring the selection
     * screen.
     */
    private void updatePaymentInfo() {
        if (!resaleBundle.isCardReturnAvailable()) {
            bankAccountLabelView.setVisibility(View.VISIBLE);
            bankAccountFieldsView.setVisibility(View.VISIBLE);
            cardReturnView.setVisibility(View.GONE);

            ibanView.setText(resaleBundle.getIban());
            swiftView.setText(resaleBundle.getSwift());
        } else {
            cardReturnView.setVisibility(View.VISIBLE);
            bankAccountLabelView.setVisibility(View.GONE);
            bankAccountFieldsView.setVisibility(View.GONE);
        }
    }

    private void updateTotals() {
        priceForTicketsView.setText(resaleBundle.getPriceForTicketsFormatted());
        organiserFeeView.setText(resaleBundle.getFeeOrganiserSellerFormatted());
        tpFeeView.setText(resaleBundle.getFeeTpSellerFormatted());
        priceSellerView.setText(resaleBundle.getPriceSellerFormatted());
    }

    /**
     * showLoading pairs with hideLoading in the handler's onFinished. 223 is the code onResponse
     * matches. ResaleResponse.class is the type the handler casts the returned object to, and the
     * CreateResale JSON is given to the request through setPath.
     */
    private void submitResale() {
        showLoading();

        Request request = new Request(RESALE_URL, 223, 2, ResaleResponse.class);
        request.setPath(Parser.writeJson(new CreateResale(resaleBundle)));

        makeRequest(request);
    }

    private class ResaleResponseHandler extends RequestQueue.EmptyResponseProcessor {

        public ResaleResponseHandler(Response response) {
            super(response);
        }

        /**
         * The returned object is cast to ResaleResponse, the class the request was built with; its
         * number becomes the "resaleNumber" extra.
         */
        @Override
        protected void onSuccess(ResponseObject responseObject) {
            super.onSuccess(responseObject);

            Toast.makeInfoText(QuavaniaAddTicketsResaleConfirmDialogActivity.this, StringIds.resale_created).show();

            Intent intent = new Intent();
            ResaleResponse resaleResponse = (ResaleResponse) responseObject.getReturnedObject();
            intent.putExtra("resaleNumber", resaleResponse.getNumber());

            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            hideLoading();
        }

        /**
         * Returns true for every error code after showing one generic failure message; the screen
         * stays open so the user can confirm again.
         */
        @Override
        protected boolean isHandled(int errorCode) {
            showMessageResource(StringIds.resale_create_failed);
            return true;
        }
    }

    /**
     * Only code 223 is routed to the handler; other codes get the base handling only.
     */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);

        if (response.getRequest().getCode() == 223) {
            new ResaleResponseHandler(response).process();
        }
    }

    /**
     * The selection screen calls this with code 45 and closes itself when this screen returns
     * RESULT_OK.
     */
    public static void start(ToolbarActivity activity, TicketsResaleBundle resaleBundle, int requestCode) {
        Intent intent = new Intent(activity, QuavaniaAddTicketsResaleConfirmDialogActivity.class);
        intent.putExtra("addTicketsResaleresaleRecap", resaleBundle);
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Lets the user pick which tickets of a package to offer for resale. Each ticket row has a
 * checkbox whose changes add or remove the ticket in a TicketsResaleBundle. Every change refreshes
 * the totals and switches between the card-return note and bank-account fields. Continue copies
 * IBAN, SWIFT and the private-resale flag into the bundle and opens the confirm screen with
 * request code 45. A RESULT_OK from that screen is passed on and closes this one. Selection
 * survives recreation as a boolean array indexed by container child; restoring it re-checks boxes,
 * and their listeners refill a fresh bundle.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.resale.TicketForResale;
import sk.quavania.android.purchase.entities.resale.TicketResaleWrapper;
import sk.quavania.android.purchase.entities.resale.TicketsResaleBundle;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.library.ui.widget.CheckBox;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;

public class QuavaniaAddTicketsResaleActivity extends ToolbarActivity {

    /**
     * Rebuilt from resaleWrapper in every onCreate, so after recreation it starts empty. Only the
     * checkbox listeners fired by restoreTicketSelection refill it.
     */
    TicketsResaleBundle resaleBundle;

    private TicketPackage ticketPackage;
    private TicketResaleWrapper resaleWrapper;

    /**
     * Children alternate ticket rows and dividers; only the rows carry a TicketForResale tag.
     */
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
    private EditText ibanField;
    private EditText swiftField;
    private CheckBox privateResaleCheckBox;

    /**
     * Arguments must be read before the bundle is built. The rows must exist before
     * restoreTicketSelection, which indexes container children.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);

        resaleBundle = new TicketsResaleBundle(resaleWrapper);

        initScreen();

        if (savedInstanceState != null) {
            restoreTicketSelection(savedInstanceState.getBooleanArray("selectedTickets"));
        }
    }

    /**
     * One entry per container child, dividers included. The instanceof check makes dividers false
     * without looking up a checkbox in them. Example: three tickets give five children; checking
     * the first and last gives [true, false, false, false, true].
     */
    private boolean[] getTicketSelection() {
        boolean[] result = new boolean[ticketsContainer.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            View child = ticketsContainer.getChildAt(i);
            result[i] = child.getTag() instanceof TicketForResale
                    && ((CheckBox) child.findViewById(ViewIds.ticket_checkbox)).isChecked();
        }
        return result;
    }

    /**
     * Extra entries beyond the current child count are ignored, and boxes are only ever checked,
     * never unchecked. Each setChecked(true) fires the row listener, which adds the ticket and
     * updates totals.
     */
    private void restoreTicketSelection(boolean[] selection) {
        if (selection == null) {
            return;
        }
        for (int i = 0; i < selection.length && i < ticketsContainer.getChildCount(); i++) {
            if (selection[i]) {
                ((CheckBox) ticketsContainer.getChildAt(i).findViewById(ViewIds.ticket_checkbox)).setChecked(true);
            }
        }
    }

    /**
     * Checkbox state is not saved by the framework (setSaveEnabled(false) in createTicketRow), so
     * this array is the only record of the selection.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ticketPackage", ticketPackage);
        outState.putParcelable("ticketResaleWrapper", resaleWrapper);
        outState.putBooleanArray("selectedTickets", getTicketSelection());
    }

    /**
     * 45 is the code goToResaleConfirm uses. On success the confirm screen's data, such as its
     * resale number, is passed on to this screen's caller. On cancel this screen stays with its
     * selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 45 && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    private void bindViews() {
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
        ibanField = (EditText) findViewById(ViewIds.iban_input);
        swiftField = (EditText) findViewById(ViewIds.swift_input);
        privateResaleCheckBox = (CheckBox) findViewById(ViewIds.private_resale);

        findViewById(ViewIds.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToResaleConfirm();
            }
        });
    }

    /**
     * With nothing selected it shows an error and stays. Otherwise IBAN and SWIFT are copied
     * whether or not the bank fields are currently visible.
     */
    private void goToResaleConfirm() {
        if (resaleBundle.getTicketsForSale().isEmpty()) {
            showErrorResources(StringIds.resale_no_tickets_title, StringIds.resale_no_tickets_message);
            return;
        }

        resaleBundle.setBankAccountInfo(ibanField.getText().toString(), swiftField.getText().toString());
        resaleBundle.setPrivateResale(privateResaleCheckBox.isChecked());

        QuavaniaAddTicketsResaleConfirmDialogActivity.start(this, resaleBundle, 45);
    }

    /**
     * Info rows are only made visible here; when a flag is false their visibility is whatever the
     * layout sets.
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
    }

    /**
     * Inflated without attaching; addTicketRows adds the row itself. Disabling checkbox state
     * saving leaves restoration to restoreTicketSelection. The listener keeps the bundle, totals
     * and payment section in step with every toggle.
     */
    private View createTicketRow(final TicketForResale ticketForResale, ViewGroup parent) {
        View result = getLayoutInflater().inflate(LayoutIds.resale_ticket_row_selectable, parent, false);
        CheckBox seatCheckbox = (CheckBox) result.findViewById(ViewIds.ticket_checkbox);
        seatCheckbox.setSaveEnabled(false);
        seatCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    resaleBundle.addTicketForResale(ticketForResale);
                } else {
                    resaleBundle.removeTicketForResale(ticketForResale);
                }

                updateTotals();
                updateCardReturnVisibility();
            }
        });

        result.findViewById(ViewIds.ticket_detail).setVisibility(View.GONE);

        TextView sector = (TextView) result.findViewById(ViewIds.ticket_sector);
        sector.setText(ticketForResale.getSector());

        if (ticketForResale.getRow() != null) {
            TextView row = (TextView) result.findViewById(ViewIds.ticket_row);
            // append adds after any text the layout gives the view. For a seat, a leftRight of "L"
            // with seat "12" appends "12 L".
            row.append(ticketForResale.getRow());
        }

        if (ticketForResale.getSeat() != null) {
            TextView seat = (TextView) result.findViewById(ViewIds.ticket_seat);
            seat.append(ticketForResale.getSeat() + (ticketForResale.getLeftRight() != null ? " " + ticketForResale.getLeftRight() : ""));
        }

        TextView price = (TextView) result.findViewById(ViewIds.ticket_price);
        price.setText(ticketForResale.getPrice() + " " + resaleWrapper.getParams().getCurrencySymbol());

        return result;
    }

    /**
     * A divider is inflated before every ticket except the first, so n tickets give 2n-1 children;
     * the tag is what getTicketSelection checks.
     */
    private void addTicketRows() {
        ticketsContainer.removeAllViews();

        for (TicketForResale ticket : resaleWrapper.getTickets()) {
            if (ticketsContainer.getChildCount() > 0) {
                getLayoutInflater().inflate(LayoutIds.divider, ticketsContainer, true);
            }

            View ticketRow = createTicketRow(ticket, ticketsContainer);
            ticketRow.setTag(ticket);

            ticketsContainer.addView(ticketRow);
        }
    }

    /**
     * Saved state wins over intent extras, matching the keys written by onSaveInstanceState and
     * start.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ticketPackage = savedInstanceState.getParcelable("ticketPackage");
            resaleWrapper = savedInstanceState.getParcelable("ticketResaleWrapper");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            ticketPackage = (TicketPackage) getIntent().getExtras().getParcelable("ticketPackage");
            resaleWrapper = getIntent().getExtras().getParcelable("ticketResaleWrapper");
        }
    }

    /**
     * Exactly one of the card-return note and the bank-account section is visible. This runs after
     * each selection change because availability is computed from the bundle's current tickets.
     */
    private void updateCardReturnVisibility() {
        if (!resaleBundle.isCardReturnAvailable()) {
            bankAccountLabelView.setVisibility(View.VISIBLE);
            bankAccountFieldsView.setVisibility(View.VISIBLE);
            cardReturnView.setVisibility(View.GONE);
        } else {
            cardReturnView.setVisibility(View.VISIBLE);
            bankAccountLabelView.setVisibility(View.GONE);
            bankAccountFieldsView.setVisibility(View.GONE);
        }
    }

    /**
     * All four values are formatted by the bundle from its current selection; with nothing
     * selected they show the bundle's empty totals.
     */
    private void updateTotals() {
        priceForTicketsView.setText(resaleBundle.getPriceForTicketsFormatted());
        organiserFeeView.setText(resaleBundle.getFeeOrganiserSellerFormatted());
        tpFeeView.setText(resaleBundle.getFeeTpSellerFormatted());
        priceSellerView.setText(resaleBundle.getPriceSellerFormatted());
    }

    /**
     * bindViews must run first because every later step writes to the bound fields.
     */
    private void initScreen() {
        setContentView(LayoutIds.add_tickets_resale);

        bindViews();
        addTicketRows();
        showFeeInfo();
        updateTotals();
        updateCardReturnVisibility();
    }

    /**
     * The extra keys must match readArguments; the caller receives the confirm screen's result
     * data on RESULT_OK.
     */
    public static void start(ToolbarActivity activity, TicketPackage ticketPackage, TicketResaleWrapper ticketResaleWrapper, int requestCode) {
        Intent intent = new Intent(activity, QuavaniaAddTicketsResaleActivity.class);
        intent.putExtra("ticketPackage", ticketPackage);
        intent.putExtra("ticketResaleWrapper", ticketResaleWrapper);
        activity.startActivityForResult(intent, requestCode);
    }
}

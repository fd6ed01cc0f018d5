/*
 * Shows the discount part of the purchase screen: partner discounts from the current basket, each
 * with a name that opens its description and a code field whose apply button passes the code to a
 * dialog activity, plus a footer when the performance names other discount types. onContentReady
 * sets the layout, binds views and calls updateVisibility, and refresh runs the same path once
 * views are bound. updateVisibility hides the whole container unless some discount check passes;
 * otherwise refreshDiscounts rebuilds the partner list from scratch, so repeated refreshes do not
 * stack rows.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import sk.quavania.android.purchase.activities.BuyTicketsEditPartnerCodeDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;
import sk.quavania.library.ui.widget.EditText;

/**
 * Fragment class designed for displaying both visitor and partner discounts.
 * Visibility of whole section depends on availability of any partner, visitor or other used discount type
 */
public class DiscountSection extends BuyTicketsSectionFragment {
    /**
     * Discount types this section renders itself; hasUsedDiscounts treats any other type the
     * performance names as one covered by the footer.
     */
    private static final String[] discountTypes = {"VisitorDiscount", "PartnerDiscount"};

    private View discountSection;
    private ViewGroup partnerDiscountList;
    private ViewGroup visitorDiscountList;
    private FrameLayout discountFooter;

    /**
     * The layout must be set before bindViews looks views up, and updateVisibility needs the bound
     * fields.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        setContentLayout(LayoutIds.discountSection); // Set layout for this section
        bindViews();
        updateVisibility();
    }

    private void bindViews() {
        discountSection = findContainerView(ViewIds.discountContainer);
        partnerDiscountList = (ViewGroup) findContainerView(ViewIds.partnerDiscountList);
        visitorDiscountList = (ViewGroup) findContainerView(ViewIds.visitorDiscountList);
        discountFooter = (FrameLayout) findContainerView(ViewIds.discountFooter);
    }

    /**
     * Updates section visibility depending on availability of displayable discounts
     */
    private void updateVisibility() {
        // When hidden, the lists are left as they were and only rebuilt on a later refresh that
        // finds discounts.
        if (hasDiscounts()) {
            discountSection.setVisibility(View.VISIBLE);
            refreshDiscounts();
        } else {
            discountSection.setVisibility(View.GONE);
        }
    }

    /**
     * Creates views for all available partner discounts
     */
    private void populatePartnerDiscounts() {
        // Clearing first means each refresh rebuilds the list instead of appending to the old
        // rows.
        partnerDiscountList.removeAllViews();
        for (PartnerDiscount r : BasketManager.getBasket().getPartnerDiscounts()) {
            //  Add thin divider line between discounts
            if (partnerDiscountList.getChildCount() > 0) {
                getLayoutInflater().inflate(LayoutIds.horizontalDivider, partnerDiscountList, true);
            }
            View view = createDiscountRow(r);
            if (view != null) {
                partnerDiscountList.addView(view);
            }
        }

        // Add a divider when other discount types follow
        if (hasUsedDiscounts()) {
            getLayoutInflater().inflate(LayoutIds.horizontalDivider, partnerDiscountList, true);
        }
    }

    /**
     * Checks if the performance uses discount types other than visitor and partner discounts
     */
    private boolean hasUsedDiscounts() {
        // Computes used types minus known types: used {PartnerDiscount, OtherType} leaves
        // {OtherType} and gives true, while used {VisitorDiscount} leaves nothing and gives false;
        // a null array counts as no types.
        List<String> knownTypes = Arrays.asList(discountTypes);
        if (getPerformance().getUsedDiscountTypes() == null) return false;
        List<String> usedTypes = Arrays.asList(getPerformance().getUsedDiscountTypes());
        // Copied into an ArrayList because the fixed-size Arrays.asList view throws when removeAll
        // would remove an element.
        Collection<String> unknownTypes = new ArrayList<>(usedTypes);
        // removeAll drops every occurrence, so duplicates of a known type never count.
        unknownTypes.removeAll(knownTypes);
        return unknownTypes.size() != 0;
    }

    /**
     * Checks if the basket offers any partner discount
     */
    private boolean hasPartnerDiscounts() {
        // Before the basket manager is ready no partner discounts are reported, so the basket is
        // not read.
        if (!BasketManager.isReady()) {
            return false;
        }
        return !BasketManager.getBasket().getPartnerDiscounts().isEmpty();
    }

    private boolean hasVisitorDiscounts() {
        return false;
    }

    private boolean hasDiscounts() {
        return hasPartnerDiscounts() || hasVisitorDiscounts() || hasUsedDiscounts();
    }

    @Override
    public void refresh() {
        // discountSection stays null until onContentReady binds the views; a refresh arriving
        // earlier does nothing.
        if (discountSection != null) {
            updateVisibility();
        }
    }

    private void populateVisitorDiscounts() {}

    /**
     * Creates single displayable view that represents one row for one discount type
     *
     * @param discount - partner discount to display
     */
    private View createDiscountRow(final PartnerDiscount discount) {
        // Inflated against the list for its layout params but not attached;
        // populatePartnerDiscounts adds it.
        View view = getLayoutInflater().inflate(LayoutIds.discountRow, partnerDiscountList, false);

        TextView discountName = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.discountNameTextView);
        discountName.setText(discount.getName());
        // Tapping the discount name opens its description in an HTML dialog.
        discountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuavaniaHtmlContentDialogActivity.start(getActivity(), discount.getDescription());
            }
        });

        final EditText discountCodeEditText = (EditText) view.findViewById(ViewIds.discountCodeEditText);

        View applyButton = view.findViewById(ViewIds.applyDiscountButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only codes are ignored; otherwise the trimmed code goes with
                // the event, performance and discount to the partner-code dialog.
                if (!discountCodeEditText.getText().toString().trim().isEmpty())
                    BuyTicketsEditPartnerCodeDialogActivity.start(DiscountSection.this, getEvent(), getPerformance(), discount, discountCodeEditText.getText().toString().trim());
            }
        });


        View discountEntryForm = view.findViewById(ViewIds.discountInputForm);
        View appliedDiscount = view.findViewById(ViewIds.appliedDiscount);

        // A discount that already has an item in the basket shows its applied state instead of the
        // entry form.
        if (BasketManager.getBasket().hasItemForProject(discount)) {
            discountEntryForm.setVisibility(View.GONE);
            appliedDiscount.setVisibility(View.VISIBLE);
        } else {
            discountEntryForm.setVisibility(View.VISIBLE);
            appliedDiscount.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Create lists of displayed discounts for both visitor and partner data sets
     */
    private void refreshDiscounts() {
        if (hasPartnerDiscounts()) {
            partnerDiscountList.setVisibility(View.VISIBLE);
            populatePartnerDiscounts();
        } else {
            partnerDiscountList.setVisibility(View.GONE);
        }

        if (hasVisitorDiscounts()) {
            visitorDiscountList.setVisibility(View.VISIBLE);
            populateVisitorDiscounts();
        } else {
            visitorDiscountList.setVisibility(View.GONE);
        }

        // The footer follows the same other-types check that adds the trailing divider to the
        // partner list.
        discountFooter.setVisibility(hasUsedDiscounts() ? View.VISIBLE : View.GONE);
    }
}

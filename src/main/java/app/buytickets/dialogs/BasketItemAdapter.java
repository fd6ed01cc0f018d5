/*
 * Builds one row view per basket seat item, taking the items from a BasketListener and reporting
 * taps on the select, discount and package-items controls back to it. getView inflates a fresh
 * layout and collects its widgets into an ItemViewHolder through bindViews. It fills the sector,
 * row/seat, price category and manipulation fee itself, then hands the holder to bindDiscount,
 * bindServices and bindItemsButton in turn. The four display flags are read while a row is bound,
 * so changing them only affects rows created afterwards. Discount state and the currency symbol
 * come from the shared basket held by BasketManager.
 */
package app.buytickets.dialogs;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.MandatoryService;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;

public class BasketItemAdapter {

    /**
     * Supplies the item list and receives every user action; it is fixed at construction.
     */
    private final BasketListener listener;

    /**
     * The application context, not the activity, is kept for string lookups, while the inflater
     * comes from the activity so inflated rows use the activity's theme.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Prices and discounts are shown and actions and compact mode are off until the setters change
     * them.
     */
    private boolean showPrices = true;
    private boolean showDiscounts = true;
    private boolean hideActions;
    private boolean compactMode = false;

    /**
     * getItems is queried on every getItem call, so the adapter keeps no copy and positions always
     * index the listener's current list.
     */
    public interface BasketListener {
        ArrayList<BasketSeatItem> getItems();

        void onSelectItem(BasketSeatItem item);

        void onDiscountAction(BasketSeatItem item);

        void onShowItems(BasketSeatItem item);
    }

    public BasketItemAdapter(FragmentActivity activity, BasketListener listener) {
        this.context = activity.getApplicationContext();
        this.inflater = activity.getLayoutInflater();
        this.listener = listener;
    }

    /**
     * The price label switches to its discounted form when prices are shown and the item has a
     * discount object or a non-zero partner discount id; a missing price category shows "-" as the
     * discounted price. With discounts shown, the action row takes one of three states, checked in
     * order: partner discount (label only, toggle hidden), a discount the basket offers for the
     * item (label plus enable/disable toggle), or none (row hidden).
     */
    private void bindDiscount(final ItemViewHolder holder, final BasketSeatItem item) {

        if (showPrices && (item.getDiscount() != null || item.getIdPartnerDiscount() != 0)) {
            holder.priceLabel.setText(context.getString(StringIds.priceLabelDiscounted));
            holder.discountRow.setVisibility(View.VISIBLE);
            if (item.getPriceCategory() != null) {
                holder.discountedPrice.setText(item.getDiscountedPriceText());
            } else {
                holder.discountedPrice.setText("-");
            }
        } else {
            holder.priceLabel.setText(context.getString(StringIds.priceLabel));
            holder.discountRow.setVisibility(View.GONE);
        }

        if (showDiscounts) {
            // The click handler is attached before the state is chosen, so it is present in every
            // case but can only be tapped where the toggle ends up visible.
            holder.discountToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onDiscountAction(item);
                }
            });

            //partner discount
            if (item.getIdPartnerDiscount() != 0) {
                holder.discountActionRow.setVisibility(View.VISIBLE);
                holder.discountToggleButton.setVisibility(View.GONE);
                // A partner discount id of 0 means none; when the basket holds no PartnerDiscount
                // with this id, a fallback string replaces its name.
                PartnerDiscount d = BasketManager.getBasket().findPartnerDiscount(item.getIdPartnerDiscount());
                if (d != null) {
                    holder.discountLabel.setText(d.getName());
                } else {
                    holder.discountLabel.setText(StringIds.partnerDiscountFallback);
                }

            } else if (BasketManager.getBasket().hasDiscountFor(item)) {
                holder.discountActionRow.setVisibility(View.VISIBLE);
                holder.discountToggleButton.setVisibility(View.VISIBLE);
                //user discount
                if (item.getDiscount() == null) {
                    // No discount applied yet, so the label offers one and the button enables it;
                    // otherwise the applied discount's name is shown and the button disables it.
                    holder.discountLabel.setText(StringIds.discountAvailable);
                    holder.discountToggleButton.setText(StringIds.discountEnable);
                } else {
                    holder.discountLabel.setText(item.getDiscount().getName());
                    holder.discountToggleButton.setText(StringIds.discountDisable);
                }

            } else {
                holder.discountActionRow.setVisibility(View.GONE);
                holder.discountToggleButton.setVisibility(View.GONE);
                holder.discountLabel.setText(StringIds.discountUnavailable);
            }
        } else {
            // With discounts hidden only the action row is collapsed; the toggle's own visibility
            // and the label text are left as they were.
            holder.discountActionRow.setVisibility(View.GONE);
        }
    }

    /**
     * The container is cleared before filling, so rebinding the same holder does not duplicate
     * entries; each service is inflated without attaching and then added explicitly, in list
     * order. An empty list hides the container.
     */
    private void bindServices(final ItemViewHolder holder, final BasketSeatItem item) {

        if (item.getMandatoryServices().size() != 0) {
            holder.mandatoryServicesContainer.setVisibility(View.VISIBLE);
            holder.mandatoryServicesContainer.removeAllViews();

            ArrayList<MandatoryService> mandatoryServices = item.getMandatoryServices();
            String currencySymbol = BasketManager.getCurrency().getSymbol();

            for (MandatoryService mandatoryService : mandatoryServices) {

                View serviceView = inflater.inflate(LayoutIds.mandatoryServiceLayout, holder.mandatoryServicesContainer, false);
                final TextView serviceName = (sk.quavania.library.ui.widget.TextView) serviceView.findViewById(ViewIds.serviceNameView);
                final TextView serviceDescription = (sk.quavania.library.ui.widget.TextView) serviceView.findViewById(ViewIds.serviceDescriptionView);

                // The {name} and {price} placeholders are replaced, the price text being followed
                // directly by the currency symbol, e.g. price text "3.5" and symbol "€" give
                // "3.5€"; the result is then parsed as HTML, so markup in the format string is
                // rendered.
                String serviceNameDesc = context.getString(StringIds.mandatoryServiceFormat)
                        .replace("{name}", mandatoryService.getName())
                        .replace("{price}", String.valueOf(mandatoryService.getPrice()) + currencySymbol);
                serviceName.setText(fromHtml(serviceNameDesc));

                String description = mandatoryService.getDescription();
                // The description line collapses for null or empty text.
                if ((description != null) && (!description.isEmpty())) {
                    serviceDescription.setVisibility(View.VISIBLE);
                    serviceDescription.setText(description);

                } else {
                    serviceDescription.setVisibility(View.GONE);
                }

                holder.mandatoryServicesContainer.addView(serviceView);
            }

        } else {
            holder.mandatoryServicesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The row is shown only for items with package items, but the count text and click handler are
     * set in both cases.
     */
    private void bindItemsButton(final ItemViewHolder holder, final BasketSeatItem item) {

        if (item.hasPackageItems()) {
            holder.packageItemsRow.setVisibility(View.VISIBLE);
        } else {
            holder.packageItemsRow.setVisibility(View.GONE);
        }

        int itemsCount = item.getPackageItems().size();
        // TextUtils.replace works on the styled CharSequence from getText, keeping its spans; with
        // 3 package items "{count}" becomes "3".
        CharSequence value = TextUtils.replace(context.getText(StringIds.packageItemsCount),
                new String[]{"{count}"},
                new String[]{String.valueOf(itemsCount)});

        holder.packageItemsButton.setText(value);
        holder.packageItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShowItems(item);
            }
        });
    }

    /**
     * On API 24 and later the overload taking flags is used with FROM_HTML_MODE_LEGACY; older
     * releases only offer the single-argument form.
     */
    public static Spanned fromHtml(String source) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Holder fields come from generic view ids whose names differ from the fields, e.g. sectorName
     * reads titleView and manipulationFee reads countValue; the casts require library TextView
     * widgets at those ids.
     */
    private void bindViews(final ItemViewHolder holder, View view) {
        holder.rootView = view.findViewById(ViewIds.itemRootView);

        holder.sectorName = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.titleView);
        holder.priceCategory = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.subtitleView);
        holder.rowSeat = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.eventNameView);
        holder.priceLabel = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.statusView);
        holder.price = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.priceView);

        holder.discountRow = view.findViewById(ViewIds.discountRow);
        holder.discountedPrice = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.discountValue);

        holder.discountActionRow = view.findViewById(ViewIds.actionRow);
        holder.discountLabel = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.actionLabel);
        holder.discountToggleButton = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.actionButton);

        holder.manipulationFeeRow = view.findViewById(ViewIds.countRow);
        holder.manipulationFee = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.countValue);

        holder.mandatoryServicesContainer = (LinearLayout) view.findViewById(ViewIds.servicesContainer);

        holder.packageItemsRow = (ViewGroup) view.findViewById(ViewIds.itemsRow);
        holder.packageItemsButton = (sk.quavania.library.ui.widget.TextView) view.findViewById(ViewIds.itemsButton);

        // compactMode picks one of two select buttons; the one not chosen gets no listener or
        // visibility change, so setCompactMode must run before getView to matter.
        if (compactMode) {
            holder.selectButton = view.findViewById(ViewIds.selectButtonCompact);
        } else {
            holder.selectButton = view.findViewById(ViewIds.selectButton);
        }
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from the listener's list.
     */
    public BasketSeatItem getItem(int position) {
        return listener.getItems().get(position);
    }

    /**
     * No view recycling: a new layout and holder are built on each call, and the holder is not
     * stored on the view.
     */
    public View getView(final int position, ViewGroup parent) {

        final BasketSeatItem item = getItem(position);

        // get views
        final ItemViewHolder holder = new ItemViewHolder();
        View view = inflater.inflate(LayoutIds.basketItemLayout, parent, false);
        bindViews(holder, view);

        // event listeners
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again at click time, so the listener receives whatever
                // sits at this position then, not necessarily the item bound here.
                listener.onSelectItem(getItem(position));
            }
        });

        // item color
        holder.rootView.setBackgroundColor(item.getColor());

        if (item.getSector() == null) {
            holder.sectorName.setText("");
        } else {
            holder.sectorName.setText(item.getSector().getName());
        }

        // Both parts are required; row "5" with seat "12" gives "5 / 12", and if either is null
        // the text is "- / -".
        if ((item.getRow() != null) && (item.getSeatLabel() != null)) {
            holder.rowSeat.setText(item.getRow() + " / " + item.getSeatLabel());
        } else {
            holder.rowSeat.setText("- / -");
        }

        if (item.getPriceCategory() != null) {
            holder.priceCategory.setText("(" + item.getPriceCategory().getName() + ")");
            holder.price.setText(item.getCategoryPriceText());

        } else {
            holder.priceCategory.setText("");
            holder.price.setText("-");
        }

        // Only a positive fee shows the row; zero or a negative value hides it.
        if (item.getManipulationFee() > 0) {
            holder.manipulationFeeRow.setVisibility(View.VISIBLE);
            holder.manipulationFee.setText(item.getManipulationFeeText());

        } else {
            holder.manipulationFeeRow.setVisibility(View.GONE);
        }

        bindDiscount(holder, item);
        bindServices(holder, item);
        bindItemsButton(holder, item);
        // INVISIBLE keeps the button's space, so the layout stays the same whether or not actions
        // are hidden.
        if (hideActions) {
            holder.selectButton.setVisibility(View.INVISIBLE);
        } else {
            holder.selectButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Hides the select action view of each item.
     */
    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    public void setShowDiscounts(boolean show) {
        showDiscounts = show;
    }

    public void setShowPrices(boolean show) {
        showPrices = show;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * Holds one row's widgets for the duration of a getView call and for the click handlers that
     * capture it.
     */
    private static class ItemViewHolder {

        View rootView;     // root

        sk.quavania.library.ui.widget.TextView sectorName; // sector name
        sk.quavania.library.ui.widget.TextView priceCategory; // price category
        sk.quavania.library.ui.widget.TextView rowSeat; // row / seat
        sk.quavania.library.ui.widget.TextView priceLabel; // price label
        sk.quavania.library.ui.widget.TextView price; // price

        View discountRow;     // discount row
        sk.quavania.library.ui.widget.TextView discountedPrice; // discount text

        View discountActionRow;     // action row
        sk.quavania.library.ui.widget.TextView discountLabel; // label (discount state)
        sk.quavania.library.ui.widget.TextView discountToggleButton; // dis/enable button

        View manipulationFeeRow;     // manipulation fee row
        sk.quavania.library.ui.widget.TextView manipulationFee; // manipulation fee text

        LinearLayout mandatoryServicesContainer;  // mandatory services container

        ViewGroup packageItemsRow;  // items row
        sk.quavania.library.ui.widget.TextView packageItemsButton;       // items count button

        View selectButton;     // select action
    }
}

/*
 * Lists the package items of one basket seat item, one row each with event name, date and price.
 * showForItem stores only the item's place id in the arguments, and onCreate resolves it against
 * the basket, so after recreation the dialog still works while the basket holds that item. The
 * dialog dismisses itself when the id is missing or unknown, and again in prepareDialogBuilder
 * when the item has no package items.
 */
package app.buytickets.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;
import app.basket.BasketSeatItem;

import sk.quavania.android.purchase.entities.basket.PackageItem;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;
import sk.quavania.library.ui.widget.TextView;

public class SeatPackageItemsDialog extends DialogFragment {

    BasketSeatItem basketItem;

    /**
     * The row is inflated against the container for its layout params but not attached; the price
     * text is the price, a space and the currency symbol.
     */
    private View createItemView(LayoutInflater inflater, PackageItem packageItem, ViewGroup parent) {

        View itemView = inflater.inflate(LayoutIds.packageItemLayout, parent, false);

        ((TextView) itemView.findViewById(ViewIds.eventNameView)).setText(packageItem.getEventName());
        ((TextView) itemView.findViewById(ViewIds.dateView)).setText(packageItem.getFormattedDatetimeDescription());
        ((TextView) itemView.findViewById(ViewIds.priceView)).setText(packageItem.getPrice() + " " + BasketManager.getCurrency().getSymbol());

        return itemView;
    }

    /**
     * Only the place id travels in the arguments, so onCreate must find the item by that id
     * through findItemById.
     */
    public static void showForItem(FragmentManager fragmentManager, BasketSeatItem basketItem) {

        SeatPackageItemsDialog dialog = new SeatPackageItemsDialog();

        Bundle args = new Bundle();
        args.putInt("basketItemId", basketItem.getIdPlace());
        dialog.setArguments(args);

        dialog.show(fragmentManager);
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {

        ViewGroup itemsContainer = (ViewGroup) dialog.findViewById(ViewIds.itemsContainer);
        LayoutInflater inflater = dialog.getLayoutInflater();

        for (int position = 0; position < basketItem.getPackageItems().size(); position++) {

            PackageItem packageItem = basketItem.getPackageItems().get(position);
            View itemView = createItemView(inflater, packageItem, itemsContainer);
            // Even positions (0, 2, 4, …) get a tinted background and odd ones keep the layout
            // default, giving alternating rows.
            if (position % 2 == 0) {
                itemView.setBackgroundColor(0x1A818181);
            }
            itemsContainer.addView(itemView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The key check matters because getInt would otherwise return 0 and look up an item with
        // id 0.
        if ((args != null) && (args.containsKey("basketItemId"))) {
            int basketItemId = args.getInt("basketItemId");
            basketItem = BasketManager.getBasket().findItemById(basketItemId);
        }

        if (basketItem == null) {
            dismiss();
        }
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder dialogBuilder) {

        // Guarded against a null item because onCreate's dismiss does not stop the builder from
        // being prepared here.
        if ((basketItem != null) && (basketItem.hasPackageItems())) {

            dialogBuilder.setTitle(StringIds.packageItemsTitle);
            dialogBuilder.setContentView(LayoutIds.seatPackageItemsLayout);
            dialogBuilder.setShowingCloseButton(true);

        } else {
            dismiss();
        }
    }

    @Override
    protected String getDialogTag() {
        return "BuyTicketsSeatPackageItemsDialog";
    }
}

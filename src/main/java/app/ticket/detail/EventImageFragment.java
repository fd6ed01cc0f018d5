/*
 * Ticket detail section showing the event's image and name. Once the layout is set, the image view
 * is made square and the name is filled in. The image itself is loaded on every start and cleared
 * on every stop, so it is fetched again whenever the fragment starts.
 */
package app.ticket.detail;

import android.os.Bundle;
import android.view.ViewGroup;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class EventImageFragment extends TicketDetailSectionFragment {

    ImageView eventImage;
    TextView eventNameText;

    private void setupImage() {
        eventImage = (ImageView) findContainerView(ViewIds.image);
        ViewGroup.LayoutParams params = eventImage.getLayoutParams();
        // Width and height both take the value from DateFormatUtils.getSquareSize, so the image
        // view is square.
        params.width = DateFormatUtils.getSquareSize(getContext());
        params.height = DateFormatUtils.getSquareSize(getContext());

        eventNameText = (TextView) findContainerView(ViewIds.title);
    }

    private void showEventName() {
        eventNameText.setText(getTicketPackage().getName());
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        setContentLayout(LayoutIds.ticketDetailImage);

        setupImage();
        showEventName();
    }

    @Override
    public void onStart() {
        super.onStart();

        PurchaseLibrary.getInstance().loadImage(getTicketPackage().getImageUrl(), eventImage);
    }

    @Override
    public void onStop() {
        super.onStop();

        eventImage.setImageDrawable(null);
    }
}

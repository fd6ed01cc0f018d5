/*
 * Shows the event header: a square image, the title and a buy button whose taps go to an optional
 * OnBuyClickListener host. populate and refresh both look up the views and bind the title and the
 * click handler. The image is loaded in onStart and released in onStop, so it is held only while
 * the fragment is started.
 */
package app.event.detail.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import sk.quavania.android.R;

import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.library.ui.widget.HexagonButton;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class HeaderSection extends BaseSection {
    OnBuyClickListener listener;
    HexagonButton buyButton;
    ImageView imageView;
    TextView titleText;

    /**
     * The image's layout params get the screen width as both width and height, which makes it a
     * full-width square.
     */
    private void initViews() {
        imageView = (ImageView) findViewInContent(R.id.image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = DateFormatUtils.getScreenWidth(getContext());
        layoutParams.height = DateFormatUtils.getScreenWidth(getContext());

        if (getEvent() != null) {
            getEvent().getCategory();
        }

        titleText = (TextView) findViewInContent(R.id.title);

        buyButton = (HexagonButton) findViewInContent(sk.quavania.android.R.id.buy_button);
    }

    private void bindHeader() {
        // The title comes from the host's current event, so a refresh after the event changes
        // shows the new name.
        titleText.setText(getEvent().getName());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBuyClick();
                }
            }
        });

        for (Performance performance : getPerformances()) {
            if (performance.getCurrentState() == PerformanceCurrentState.Normal && !performance.isWebPurchaseOnly()) {
                break;
            }
        }
    }

    @Override
    protected void populate() {
        setContentLayout(sk.quavania.android.R.layout.event_detail_section_header);

        initViews();
        bindHeader();
    }

    @Override
    public void refresh() {
        if (isFragmentReady()) {
            initViews();
            bindHeader();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is optional, and onDetach clears it so that no detached activity stays
        // referenced.
        if (context instanceof OnBuyClickListener) {
            listener = (OnBuyClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * Loads the event image into imageView each time the fragment starts; onStop clears it again.
     */
    @Override
    public void onStart() {
        super.onStart();

        getApp().loadImage(getEvent().getImageUrl(), imageView);
    }

    @Override
    public void onStop() {
        super.onStop();

        imageView.setImageDrawable(null);
    }

    public interface OnBuyClickListener {
        public void onBuyClick();
    }
}

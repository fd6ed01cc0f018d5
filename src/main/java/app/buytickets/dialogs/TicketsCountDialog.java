/*
 * Lets the user pick a ticket count from eight buttons for one sector of a performance, reports
 * the choice to a CountSelectListener and closes. setPerformance, setSector and setListener must
 * be called before showing, since adjustDialog binds the buttons and updateViews at once reads the
 * performance and sector; after recreation those two come back from the saved state. Visible
 * buttons follow the performance's ticket limit and, when free seats are shown, the free-seat
 * count. The starting selection is the number of basket items already in the sector.
 */
package app.buytickets.dialogs;

import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.DialogFragment;
import sk.quavania.library.ui.widget.TextView;

public class TicketsCountDialog extends DialogFragment {

    /**
     * Index i holds the button for count i + 1, in the order bindCountViews adds them.
     */
    ArrayList<WeakReference<View>> countViews = new ArrayList<>();
    private Performance performance;
    private Sector sector;
    TextView titleView;
    /**
     * -1 means nothing chosen yet; updateViews replaces it with the sector's basket count.
     */
    private int selectedCount = -1;
    private float singlePrice = -1f;
    private CountSelectListener listener;

    /**
     * Deselects every button, marks the tapped one and records its count, refreshes the views,
     * then notifies the listener and dismisses.
     */
    private class CountClickListener implements View.OnClickListener {

        int count;

        public CountClickListener(int count) {
            super();
            this.count = count;
        }

        @Override
        public void onClick(View v) {
            for (WeakReference<View> view : countViews) {
                view.get().setSelected(false);
            }
            selectedCount = count;
            v.setSelected(true);
            updateViews();
            if (listener != null) {
                listener.onCountSelected(selectedCount);
            }
            dismiss();
        }
    }

    /**
     * Each call appends the eight buttons to countViews in count order 1 to 8, which the
     * index-to-count mapping in updateViews relies on.
     */
    private void bindCountViews() {

        titleView = (TextView) getDialog().findViewById(ViewIds.titleView);

        View count1View = getDialog().findViewById(ViewIds.countButton1);
        count1View.setOnClickListener(new CountClickListener(1));
        countViews.add(new WeakReference<View>(count1View));

        View count2View = getDialog().findViewById(ViewIds.countButton2);
        count2View.setOnClickListener(new CountClickListener(2));
        countViews.add(new WeakReference<View>(count2View));

        View count3View = getDialog().findViewById(ViewIds.countButton3);
        count3View.setOnClickListener(new CountClickListener(3));
        countViews.add(new WeakReference<View>(count3View));

        View count4View = getDialog().findViewById(ViewIds.countButton4);
        count4View.setOnClickListener(new CountClickListener(4));
        countViews.add(new WeakReference<View>(count4View));

        View count5View = getDialog().findViewById(ViewIds.countButton5);
        count5View.setOnClickListener(new CountClickListener(5));
        countViews.add(new WeakReference<View>(count5View));

        View count6View = getDialog().findViewById(ViewIds.countButton6);
        count6View.setOnClickListener(new CountClickListener(6));
        countViews.add(new WeakReference<View>(count6View));

        View count7View = getDialog().findViewById(ViewIds.countButton7);
        count7View.setOnClickListener(new CountClickListener(7));
        countViews.add(new WeakReference<View>(count7View));

        View count8View = getDialog().findViewById(ViewIds.countButton8);
        count8View.setOnClickListener(new CountClickListener(8));
        countViews.add(new WeakReference<View>(count8View));
    }

    private void updateViews() {

        if (listener == null) {
            dismiss();
        }

        titleView.setText(getString(StringIds.ticketsCountTitle) + " " + sector.getName());

        for (int i = 0; i < countViews.size(); i++) {
            // With a limit of 6 and 3 free seats in the first price category, showing free seats
            // leaves buttons 1 to 3 visible and not showing them leaves 1 to 6. When free seats
            // are shown the sector needs at least one price category.
            if (performance.isShowFreeSeats() && i < performance.getMaxTicketCountAllowed()
                    && i < sector.getPriceCategories().get(0).getSeatsFreeCount()) {
                countViews.get(i).get().setVisibility(View.VISIBLE);
            } else if (!performance.isShowFreeSeats() && i < performance.getMaxTicketCountAllowed()) {
                countViews.get(i).get().setVisibility(View.VISIBLE);
            } else {
                countViews.get(i).get().setVisibility(View.GONE);
            }
        }
        // With 2 basket items already in this sector, selectedCount becomes 2 and the button at
        // index 1 is selected; a count of 0 selects nothing.
        if (selectedCount == -1) {
            selectedCount = BasketManager.getBasket().getItemsBySector(sector).size();
        }
        if (selectedCount > 0) {
            countViews.get(selectedCount - 1).get().setSelected(true);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // On first creation the bundle is null, leaving the defaults and setter values in place.
        if (savedInstanceState == null) return;

        // A missing "countValue" reads as 0 and a missing "singlePrice" falls back to 0.
        selectedCount = savedInstanceState.getInt("countValue");
        singlePrice = savedInstanceState.getFloat("singlePrice", 0f);
        performance = savedInstanceState.getParcelable("performance");
        sector = savedInstanceState.getParcelable("sector");
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
        // Binding must come first, because updateViews indexes countViews and uses titleView.
        bindCountViews();
        updateViews();
    }

    public void setPerformance(Performance performance) {
        this.performance = performance;
    }

    public void setSector(Sector sector) {
        this.sector = sector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("countValue", selectedCount);
        outState.putFloat("singlePrice", singlePrice);
        outState.putParcelable("performance", performance);
        outState.putParcelable("sector", sector);
    }

    public void setListener(CountSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setContentView(LayoutIds.ticketsCountLayout);
        builder.setShowingCloseButton(true);
    }

    @Override
    protected String getDialogTag() {
        return "TicketsCountSectionFragment";
    }

    public interface CountSelectListener {
        void onCountSelected(int count);
    }
}

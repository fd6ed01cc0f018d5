/*
 * Shows where the event takes place and forwards taps to an optional OnCitiesClickListener host.
 * bindCities joins the distinct city names of the host's performances. When all performances share
 * one city, it shows the first performance's venue name and address instead. refresh rebinds the
 * text from the current performances.
 */
package app.event.detail.sections;

import android.content.Context;
import android.view.View;

import sk.quavania.android.R;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.ui.widget.TextView;

public class CitiesSection extends BaseSection {
    OnCitiesClickListener listener;
    TextView citiesText;

    private void initViews() {
        citiesText = (TextView) findViewInContent(R.id.text);
    }

    /**
     * Distinct cities are matched by city ID and kept in order of first appearance, so cities A,
     * B, A give "A, B". With exactly one distinct city, the text is replaced by the first
     * performance's venue name, a newline and the venue's full address. An empty list sets an
     * empty string, and a null list leaves the text as it was.
     */
    private void bindCities() {
        if (getPerformances() == null) {
            return;
        }

        ArrayList<Integer> ids = new ArrayList<Integer>();
        StringBuilder citiesTextBuilder = new StringBuilder();
        for (Performance performance : getPerformances()) {
            if (ids.contains(performance.getCity().getID())) {
                continue;
            }

            if (citiesTextBuilder.length() != 0) {
                citiesTextBuilder.append(", ");
            }
            citiesTextBuilder.append(performance.getCity().getName());

            ids.add(performance.getCity().getID());
        }

        if (ids.size() == 1) {
            citiesTextBuilder.delete(0, citiesTextBuilder.length());
            Performance performance = getPerformances().get(0);
            citiesTextBuilder.append(performance.getVenue().getName());
            citiesTextBuilder.append("\n");
            citiesTextBuilder.append(performance.getVenue().getFullAddress());
        }

        citiesText.setText(citiesTextBuilder.toString());

    }

    @Override
    protected void populate() {
        setContentLayout(sk.quavania.android.R.layout.event_detail_section_cities);

        initViews();
        bindCities();

        View holder = findViewInContent(sk.quavania.android.R.id.holder);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCitiesClick();
                }
            }
        });
    }

    @Override
    public void refresh() {
        if (isFragmentReady()) {
            bindCities();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is optional; without it, taps on the holder do nothing. onDetach clears it,
        // so the fragment keeps no reference to a detached activity.
        if (context instanceof OnCitiesClickListener) {
            listener = (OnCitiesClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public interface OnCitiesClickListener {
        public void onCitiesClick();
    }
}

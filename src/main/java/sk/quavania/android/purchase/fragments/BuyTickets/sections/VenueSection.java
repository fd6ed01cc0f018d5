/*
 * Shows where and when the performance takes place: a venue line built from the name, an optional
 * address and an optional city, plus the formatted date description. Without a performance the
 * location block and its separator line are hidden. The text is rebuilt when content is ready and
 * on each refresh after the activity is created.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;
import sk.quavania.library.ui.widget.TextView;

public class VenueSection extends BuyTicketsSectionFragment {
	TextView venueName;
	TextView dateText;

	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);
		setContentLayout(LayoutIds.venueSection);
		bindViews();
		showVenueInfo();
	}


	private void bindViews() {
		venueName = (TextView) findContainerView(ViewIds.venueTextView);
		dateText = (TextView) findContainerView(ViewIds.dateTextView);
	}

	private void showVenueInfo() {
		StringBuilder text = new StringBuilder();

		if (getPerformance() != null) {
			text.append(getPerformance().getVenue().getName());
			// The address follows on a new line after a comma and the city after a comma on the
			// same line, giving "Hall,\nMain St 1, Town"; an empty address or city name is left
			// out.
			if (getPerformance().getVenue().getAddress() != null && getPerformance().getVenue().getAddress().length() > 0) {
				text.append(",\n").append(getPerformance().getVenue().getAddress());
			}
			if (getPerformance().getVenue().getCity() != null && getPerformance().getVenue().getCity().getName().length() > 0) {
				text.append(", ").append(getPerformance().getVenue().getCity().getName());
			}

			venueName.setText(text);
			// A null or empty date description leaves the previous date text in place.
			if (getPerformance().getFormattedDatetimeDescription() != null && !getPerformance().getFormattedDatetimeDescription().isEmpty()) {
				dateText.setText(getPerformance().getFormattedDatetimeDescription());
			}
			findContainerView(ViewIds.locationContainer).setVisibility(View.VISIBLE);
			findContainerView(ViewIds.horizontalLine).setVisibility(View.VISIBLE);
		} else {
			findContainerView(ViewIds.locationContainer).setVisibility(View.GONE);
			findContainerView(ViewIds.horizontalLine).setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh() {
		if (isActivityCreated()) {
			// Refreshes before onActivityCreated are ignored.
			showVenueInfo();

		}
	}
}

/*
 * Shows the name of the event being bought, filled when content is ready and again on each refresh
 * once the activity has been created.
 */
package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.os.Bundle;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;
import sk.quavania.library.ui.widget.TextView;

public class EventNameSection extends BuyTicketsSectionFragment {
	TextView eventName;

	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);
		setContentLayout(LayoutIds.titleSection);
		bindViews();
		showEventName();
	}

	private void bindViews() {
		eventName = (TextView) findContainerView(ViewIds.eventName);
	}

	/**
	 * Needs the host attached with a performance, since getEvent reads the event through it.
	 */
	private void showEventName() {
		eventName.setText(getEvent().getName());
	}

	@Override
	public void refresh() {
		// Refreshes arriving before onActivityCreated are ignored.
		if (isActivityCreated()) {
			showEventName();
		}
	}
}

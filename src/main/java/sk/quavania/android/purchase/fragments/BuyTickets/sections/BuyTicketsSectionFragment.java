package sk.quavania.android.purchase.fragments.BuyTickets.sections;

import android.content.Context;
import android.os.Bundle;

import app.basket.Basket;
import app.basket.BasketChangeListener;
import app.basket.BasketManager;
import app.basket.PickupPayload;
import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;

/**
 * Abstract base fragment that defines reusable functionality for one section of BuyTickets UI
 */
public abstract class BuyTicketsSectionFragment extends PurchaseFragment implements BasketChangeListener {
	/**
	 * Set in onAttach and cleared in onDetach, so getSectionHost, getPerformance and getEvent work only
	 * while attached.
	 */
	private SectionHost host;
	/**
	 * Once set, it never goes back to false. Subclasses check it in refresh before touching their
	 * views.
	 */
	private boolean activityCreated;

	@Override
	public void onBasketChanged(Basket basket) {
		refresh();
	}

	/**
	 * Host activity interface definition.
	 * Subfragments need to communicate some event back to host activity,
	 * so use this interface to implement callbacks
	 */
	public static interface SectionHost {
		void onProceed();

		void onEditRequested();

		Performance getPerformance();
	}

	protected SectionHost getSectionHost() {
		return host;
	}

	protected Event getEvent() {
		return host.getPerformance().getEvent();
	}

	protected Performance getPerformance() {
		return host.getPerformance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activityCreated = true;
	}

	public boolean isActivityCreated() {
		return activityCreated;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host activity must implement SectionHost; otherwise attaching fails immediately with
		// IllegalStateException.
		if (activity instanceof SectionHost) {
			host = (SectionHost) activity;
		} else {
			throw new IllegalStateException(activity.getClass().getName() + " does not implement interface " + SectionHost.class.getName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Basket changes are heard only between onResume and onPause.
		BasketManager.removeBasketListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BasketManager.addBasketListener(this);
		// Catches up on changes missed while paused, but only once the basket is ready.
		if (BasketManager.isReady()) {
			refresh();
		}
	}

	/**
	 * Reload data & views of this section to reflect state of basket and other variables
	 */
	public void refresh() {

	}

	/**
	 * Checks that no user input is still required (unsubmitted) in this section
	 *
	 * @return true when we are sure that no more user input is required
	 */
	public boolean isComplete() {
		return true;
	}

	/**
	 * Writes the input of this section into the purchase payload
	 *
	 * @param model
	 */
	public void fillPayload(PickupPayload model) {

	}
}

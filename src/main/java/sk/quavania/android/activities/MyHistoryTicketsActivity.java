/*
 * Shows the signed-in user's past performances, gathered from every locality. On start, refresh()
 * sends one transaction with one request per locality and shows a loading layout. When the
 * transaction comes back, TicketPerformancesHandler appends each locality's history to the shared
 * performances list, sorts it newest first and calls refresh() again. That second call inflates
 * the list layout and shows exactly one of three views: not signed in, empty, or the list. The
 * flags loaded and responseReceived decide whether refresh() requests data, waits, or draws, and
 * the adapter reads the list through getPerformances().
 */
package sk.quavania.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.purchase.core.PurchaseLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sk.quavania.android.R;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.android.base.activities.LoginDialogActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Ticketing.MyPerformances;
import sk.quavania.android.ui.adapter.PerformanceListAdapter;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.connection.TransactionProcessor;
import sk.quavania.library.ui.widget.RecyclerView;
import sk.quavania.library.utils.AppConfig;

public class MyHistoryTicketsActivity extends AppBaseActivity implements PerformanceListAdapter.PerformanceAdapterCallback
{
	/**
	 * The {locality} placeholder is filled per request in createRequest.
	 */
	private static final String myPerformancesUrl = AppConfig.BASE_URL + "ticketing/myperformances?locality={locality}";

	View emptyView;
	View noUserView;
	RecyclerView recyclerView;

	PerformanceListAdapter adapter;
	/**
	 * History of user performances
	 */
	private ArrayList<Performance> performances;
	/**
	 * True if performances were requested from server
	 */
	private boolean loaded;
	/**
	 * True if new data were received from server
	 */
	private boolean responseReceived;

	private Request createRequest(Locality location)
	{
		String url = myPerformancesUrl.replace("{locality}", location.getServerParam());
		// each locality gets its own request id
		Request request = new Request(url, 400 + location.ordinal(), 1, MyPerformances.class);

		// The locality ordinal also goes into the request extras, so each response can be tied
		// back to its locality.
		Bundle extras = new Bundle();
		extras.putInt("locality", location.ordinal());

		request.setExtras(extras);

		return request;
	}

	private void initViews()
	{
		emptyView = findViewById(R.id.empty_view);

		noUserView = findViewById(R.id.no_active_user_holder);

		View buttonLogin = findViewById(R.id.button_login);
		buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request code 32 is the one onActivityResult matches to refresh after a
				// successful login.
				LoginDialogActivity.start(MyHistoryTicketsActivity.this, 32);
			}
		});

		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		// The activity is passed as the adapter callback, so the adapter reads the current list
		// through getPerformances().
		adapter = new PerformanceListAdapter(this, this);
		recyclerView.setAdapter(adapter);
	}

	private void requestPerformances()
	{
		// A new list is made for every request, so a reload after an error does not add results on
		// top of earlier ones in onSuccess.
		performances = new ArrayList<>();

		RequestTransaction transaction = new RequestTransaction();
		// Id 400 is what onResponseTransaction matches to route the reply to
		// TicketPerformancesHandler.
		transaction.setId(400);

		Locality[] locs = Locality.getAll();

		for (Locality loc : locs)
		{
			Request request = createRequest(loc);
			transaction.addRequest(request);
		}

		makeRequestTransaction(transaction);

		// The transaction is asynchronous; setting loaded stops later refresh() calls from sending
		// it again while it is in flight.
		loaded = true;
	}

	private void refresh()
	{
		if (!loaded && PurchaseLibrary.getInstance().isLoggedIn())
		{
			requestPerformances();
			setContentView(R.layout.loading_inverse);
		}

		// Right after a request responseReceived is still false, so the loading layout set above
		// stays until onSuccess calls refresh() again. A signed-out user gets the layout at once.
		if (responseReceived || !PurchaseLibrary.getInstance().isLoggedIn())
		{
			// The layout is inflated again on every pass, so initViews must run after it to rebind
			// the view fields and attach a new adapter.
			setContentView(R.layout.my_history_tickets_activity);
			initViews();
			emptyView.setVisibility(View.GONE);
			noUserView.setVisibility(View.GONE);
			recyclerView.getAdapter().notifyDataSetChanged();
			recyclerView.setVisibility(View.GONE);

			if (!PurchaseLibrary.getInstance().isLoggedIn())
			{
				noUserView.setVisibility(View.VISIBLE);
			}
			else
			{
				if (performances == null || performances.size() == 0)
				{
					emptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					recyclerView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public ArrayList<Performance> getPerformances()
	{
		return performances;
	}

	@Override
	public MainMenuItem getSettingsTarget()
	{
		return MainMenuItem.myHistoryTickets;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 32 && resultCode == RESULT_OK)
		{
			refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResponseTransaction(final ResponseTransaction transaction)
	{
		// Only the performances transaction is handled here; every other transaction goes to the
		// base class.
		if (transaction.getRequestTransaction().getId() == 400)
		{
			new TicketPerformancesHandler(transaction).start();
			return;
		}

		super.onResponseTransaction(transaction);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		refresh();
	}

	private class TicketPerformancesHandler extends TransactionProcessor
	{
		public TicketPerformancesHandler(ResponseTransaction transaction)
		{
			super(transaction);
		}

		@Override
		public void onConnectionErrors()
		{
			super.onConnectionErrors();

			// Clearing loaded lets the reload button's refresh() send the whole transaction again.
			loaded = false;

			setContentView(R.layout.screen_error_connection_light);

			View reloadButton = findViewById(R.id.connection_reload);
			reloadButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					refresh();
				}
			});
		}

		@Override
		public void onPartialFailure()
		{
			super.onPartialFailure();

			loaded = false;

			setContentView(R.layout.screen_error_default_light);

			View reloadButton = findViewById(R.id.error_reload);
			reloadButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					refresh();
				}
			});
		}

		@Override
		public void onSuccess()
		{
			// The flag is set before refresh() so that call draws the list instead of waiting.
			responseReceived = true;

			for (Response r : transaction.getResponses())
			{
				MyPerformances myPerformances = (MyPerformances) r.getResultObject().getReturnedObject();
				// Each response adds its locality's history to the list created in
				// requestPerformances; sorting happens only after all have been added.
				performances.addAll(myPerformances.getHistory());
			}

			Collections.sort(performances, new PerformanceBeginComparator());

			refresh();
		}
	}

	/**
	 * Sorts performances by begin time, newest first
	 */
	private static class PerformanceBeginComparator implements Comparator<Performance>
	{
		@Override
		public int compare(Performance performance, Performance performance2)
		{
			// A null on either side counts as equal, so nulls stay where they are.
			if (performance == null || performance2 == null)
			{
				return 0;
			}
			else
			{
				if (performance.equals(performance2))
				{
					return 0;
				}

				// Begin times are reduced to whole seconds, so performances starting within the
				// same second compare as equal.
				long time1 = performance.getBegin().getTime() / 1000;
				long time2 = performance2.getBegin().getTime() / 1000;

				// The difference is negated so later starts come first, e.g. time1 1000 and time2
				// 400 give -600, placing performance before performance2.
				return -(int) (time1 - time2);
			}
		}
	}
}

/*
 * Lists the ticket packages that PurchaseLibrary holds for the signed-in user. onCreate inflates
 * the layout once, binds the views and registers the screen as a ticket-package listener. When
 * packages arrive, onTicketPackagesLoaded logs a summary and calls refresh(), which shows exactly
 * one of four views: not signed in, loading, empty, or the list. The adapter pulls its data
 * through getTickets(). Returning from login (32) or resale search (33) with success registers the
 * listener again and refreshes.
 */
package sk.quavania.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.purchase.core.PurchaseLibrary;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.app.AppThemeUtils;
import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.android.base.activities.LoginDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaFindResaleActivity;
import sk.quavania.android.purchase.activities.QuavaniaTicketActivationActivity;
import sk.quavania.android.purchase.activities.QuavaniaTicketDetailActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.ui.adapter.TicketPackageAdapter;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.ui.widget.RecyclerView;

public class MyTicketsActivity extends AppBaseActivity implements TicketPackageAdapter.TicketPackageCallback, PurchaseLibrary.TicketPackagesListener
{
	View emptyView;
	View noUserView;
	RecyclerView recyclerView;
	View progressBar;

	androidx.recyclerview.widget.RecyclerView.Adapter adapter;

	private void initViews()
	{
		emptyView = findViewById(R.id.empty_view);
		// The resale button calls the same handler the adapter uses for its resale callback.
		findViewById(R.id.find_resale).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onResaleClick();
			}
		});

		noUserView = findViewById(R.id.no_active_user_holder);

		View buttonLogin = findViewById(R.id.button_login);
		buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginDialogActivity.start(MyTicketsActivity.this, 32);
			}
		});

		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		// The activity is passed as the adapter callback, so the list is read through
		// getTickets().
		adapter = new TicketPackageAdapter(this, this);
		recyclerView.setAdapter(adapter);
		progressBar = findViewById(R.id.progress_bar);
	}

	private void refresh()
	{
		// Every state view is hidden first, so exactly one is made visible by the branches below.
		emptyView.setVisibility(View.GONE);
		noUserView.setVisibility(View.GONE);
		recyclerView.getAdapter().notifyDataSetChanged();
		recyclerView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		if (!PurchaseLibrary.getInstance().isLoggedIn())
		{
			noUserView.setVisibility(View.VISIBLE);
		}
		else
		{
			// While the library still has a package request in flight, only the progress bar is
			// shown, even if packages are already cached.
			if (PurchaseLibrary.getInstance().isTicketPackagesRequested())
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				// A null and an empty package list both count as empty.
				if (PurchaseLibrary.getInstance().getTicketPackages() == null || PurchaseLibrary.getInstance().getTicketPackages().isEmpty())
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
	public void onActivateClick(TicketPackage ticketPackage)
	{
		if (ticketPackage.isActivationAvailable())
		{
			QuavaniaTicketActivationActivity.start(this, ticketPackage);
		}
		else
		{
			// The error is shown with an empty title and only the print-required message.
			showError("", getString(R.string.quavania_ticket_detail_activate_ticket_need_print));
		}
	}

	@Override
	public MainMenuItem getSettingsTarget()
	{
		return MainMenuItem.myTickets;
	}

	@Override
	public void onTicketClick(TicketPackage ticketPackage)
	{
		// The category theme is set on the app before the detail screen starts, so that screen
		// opens with it.
		getApp().setThemes(AppThemeUtils.getThemeForCategory(this, ticketPackage.getCategory()).getTheme(),
				AppThemeUtils.getThemeForCategory(this, ticketPackage.getCategory()).getDialogTheme());
		QuavaniaTicketDetailActivity.start(this, ticketPackage);
	}

	@Override
	public void onResaleClick()
	{
		// Resale search always opens with the default theme, whatever theme a ticket detail set
		// before.
		getApp().setThemes(AppThemeUtils.Themes.defaultTheme.getTheme(), AppThemeUtils.Themes.defaultTheme.getDialogTheme());
		QuavaniaFindResaleActivity.start(this, 33);
	}

	@Override
	public ArrayList<TicketPackage> getTickets()
	{
		// Returns null when signed out or when the user has no package list, leaving the adapter
		// with nothing to show.
		if (PurchaseLibrary.getInstance().isLoggedIn() && PurchaseLibrary.getInstance().getUser().getTicketPackages() != null)
		{
			return PurchaseLibrary.getInstance().getUser().getTicketPackages();
		}

		return null;
	}

	@Override
	public void onTicketPackagesLoaded(ArrayList<TicketPackage> ticketPackages)
	{
		// Builds a development log with one line per package: id, name, ticket count and
		// activation flag.
		StringBuilder message = new StringBuilder();
		message.append("My Tickets contains this:\n");
		for (TicketPackage ticketPackage : ticketPackages)
		{
			message.append(ticketPackage.getId());
			message.append(", ");
			message.append(ticketPackage.getName());
			message.append(", ");
			message.append("tickets count: ");
			message.append(ticketPackage.getTicketsCount());
			message.append(", ");
			message.append("turniketCheck: ");
			message.append(ticketPackage.isActivationAvailable());
			message.append("\n");
		}
		DevConsole.logInfo("MyTickets", message.toString());
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 32 && resultCode == RESULT_OK)
		{
			// The listener is registered again before refreshing, so this instance is told when
			// the library next reports loaded packages.
			PurchaseLibrary.getInstance().addTicketPackageListener(this);
			refresh();
		}
		else if (requestCode == 33 && resultCode == RESULT_OK)
		{
			PurchaseLibrary.getInstance().addTicketPackageListener(this);
			refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_tickets_activity);

		initViews();

		// The listener is registered on a fresh start, and on a recreated screen only while the
		// packages are still loading, so that the new instance gets their callback.
		if (savedInstanceState == null || PurchaseLibrary.getInstance().isTicketPackagesRequested())
		{
			PurchaseLibrary.getInstance().addTicketPackageListener(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Refreshing on every resume keeps the visible state in line with the library after
		// returning from other screens.
		refresh();
	}
}

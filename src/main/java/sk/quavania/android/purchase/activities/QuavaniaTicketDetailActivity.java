/*
 * Shows the details of one ticket package as a vertical stack of section fragments. onCreate reads
 * the package from saved state or the launching intent, and finishes with an error if there is
 * none. Otherwise it sets the layout, picks an ordered list of sections, and attaches one fragment
 * per section. Fragments that were already restored are reused by tag. The activity also serves as
 * the section fragments' callback, giving them the package and whether it is actionable.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;
import app.ticket.detail.TicketDetailSection;
import app.ticket.detail.TicketDetailSectionFragment;

import java.util.ArrayList;
import java.util.HashMap;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;

public class QuavaniaTicketDetailActivity extends ToolbarActivity implements TicketDetailSectionFragment.TicketDetailCallback {

	/**
	 * Package to show
	 */
	TicketPackage ticketPackage;

	/**
	 * List of sections
	 */
	private ArrayList<TicketDetailSection> sections = new ArrayList<>();

	/**
	 * List of fragments which hold sections
	 */
	private ArrayList<TicketDetailSectionFragment> sectionFragments = new ArrayList<>();

	/**
	 * Track which fragment holds what section
	 */
	private HashMap<TicketDetailSection, TicketDetailSectionFragment> fragmentsBySection = new HashMap<>();

	@Override
	public boolean isPackageActionable() {
		// Actionable exactly when the package has a single performance; buildSections uses this to
		// choose between its two section orders.
		return ticketPackage.isSinglePerformance();
	}

	@Override
	public TicketPackage getPackage() {
		return ticketPackage;
	}

	/**
	 * Add a fragment which has just one section
	 */
	private void addSectionFragment(TicketDetailSection section) {
		// Looks the fragment up by tag first, because after recreation the fragment manager
		// restores fragments it already held and adding again would duplicate the section. The tag
		// joins a fixed prefix with the enum constant name, e.g. "eventReservationSection_map".
		TicketDetailSectionFragment fragment = (TicketDetailSectionFragment) getSupportFragmentManager().findFragmentByTag("eventReservationSection_" + section.name());
		if (fragment == null) {
			fragment = section.createFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(ViewIds.sectionsContainer, fragment, "eventReservationSection_" + section.name());
			transaction.commit();
		}
		// Both collections are filled whether the fragment was found or newly created, so they
		// cover every section in the order of sections.
		sectionFragments.add(fragment);
		fragmentsBySection.put(section, fragment);
	}

	/**
	 * For each section create it's fragment
	 */
	private void createSectionFragments() {
		for (TicketDetailSection section : sections) {
			addSectionFragment(section);
		}
	}

	/**
	 * Set what sections are going to be shown
	 */
	private void buildSections() {
		// The two lists differ in the middle: a single-performance package gets dates after the
		// information header, while other packages get a performances section before it and no
		// dates.
		if (isPackageActionable()) {
			sections.add(TicketDetailSection.header);
			sections.add(TicketDetailSection.activate);
			sections.add(TicketDetailSection.resale);
			sections.add(TicketDetailSection.tickets);
			sections.add(TicketDetailSection.informationHeader);
			sections.add(TicketDetailSection.dates);
			sections.add(TicketDetailSection.cities);
			// The map is added only when there is a venue and both coordinates are nonzero, so a
			// venue lying exactly on latitude 0 or longitude 0 is treated as having no location.
			if (ticketPackage.getVenue() != null && ticketPackage.getVenue().getLongitude() != 0 && ticketPackage.getVenue().getLatitude() != 0) {
				sections.add(TicketDetailSection.map);
			}
			sections.add(TicketDetailSection.about);
			sections.add(TicketDetailSection.changes);
		} else {
			sections.add(TicketDetailSection.header);
			sections.add(TicketDetailSection.activate);
			sections.add(TicketDetailSection.resale);
			sections.add(TicketDetailSection.tickets);
			sections.add(TicketDetailSection.performances);
			sections.add(TicketDetailSection.informationHeader);
			sections.add(TicketDetailSection.cities);
			if (ticketPackage.getVenue() != null && ticketPackage.getVenue().getLongitude() != 0 && ticketPackage.getVenue().getLatitude() != 0) {
				sections.add(TicketDetailSection.map);
			}
			sections.add(TicketDetailSection.about);
			sections.add(TicketDetailSection.changes);
		}
	}

	private void initLayout() {

	}

	private void readTicketPackage(Bundle savedInstanceState) {
		// Saved state takes precedence over intent extras; if neither holds the package,
		// ticketPackage stays null and onCreate ends with an error.
		if (savedInstanceState != null) {
			ticketPackage = savedInstanceState.getParcelable("ticketPackage");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			ticketPackage = getIntent().getExtras().getParcelable("ticketPackage");
		}
	}

	public static void start(Activity fromActivity, TicketPackage ticketPackage) {
		Intent intent = new Intent(fromActivity, QuavaniaTicketDetailActivity.class);
		// The extra key must match the one readTicketPackage reads.
		intent.putExtra("ticketPackage", ticketPackage);
		fromActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readTicketPackage(savedInstanceState);
		if (ticketPackage == null) {
			// Returns before setContentView, so no sections or fragments are built for a missing
			// package.
			showErrorResourcesWithFinish(StringIds.errorTitle, StringIds.ticketPackageLoadError, true);
			return;
		}
		// The layout must be set before createSectionFragments, because fragments are added into
		// its sectionsContainer view.
		setContentView(LayoutIds.ticketDetailActivity);
		initLayout();
		buildSections();
		createSectionFragments();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the package lets readTicketPackage restore it after recreation without relying on
		// the intent.
		outState.putParcelable("ticketPackage", ticketPackage);
	}
}

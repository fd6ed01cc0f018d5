/*
 * Timeline screen variant that reports the map-of-performances menu item, enables drawer
 * navigation after the base onCreate, and shows the map every time performances load.
 */
package sk.quavania.android.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import sk.quavania.android.app.menu.MainMenuItem;
import sk.quavania.android.purchase.entities.Performance.Performance;

public class MapOfPerformancesActivity extends TimelineActivity {

	@Override
	public MainMenuItem getSettingsTarget() {
		return MainMenuItem.mapOfPerformances;
	}

	/**
	 * The timeline stores and groups the performances first, then showMap runs, so the map appears
	 * after every load.
	 */
	@Override
	public void onPerformancesLoaded(ArrayList<Performance> performances, HashMap<TimeBox, ArrayList<Performance>> groupedPerformances, ArrayList<TimeBox> timeBoxes) {
		super.onPerformancesLoaded(performances, groupedPerformances, timeBoxes);
		showMap();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNavigation().enableDrawerNavigation();
	}
}

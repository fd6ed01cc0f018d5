package sk.quavania.android.purchase.entities.Ticketing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.Performance;

/**
 * The performances the user has tickets for in one locality, split into those still to come and
 * those past.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPerformances {

	@JsonProperty("Future")
	private ArrayList<Performance> future = new ArrayList<>();

	@JsonProperty("History")
	private ArrayList<Performance> history = new ArrayList<>();

	public ArrayList<Performance> getFuture() {
		return future;
	}

	public ArrayList<Performance> getHistory() {
		return history;
	}
}

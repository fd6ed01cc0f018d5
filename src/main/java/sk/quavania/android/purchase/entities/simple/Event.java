/*
 * A plain mutable holder that is filled through setters and read through getters. It has no JSON
 * annotations, so code builds it. Whether the event can be bought is worked out from status rather
 * than stored.
 */
package sk.quavania.android.purchase.entities.simple;

import java.util.Date;

/**
 * A performance as the purchase library lists it: name, image, formatted date and place, and the
 * state that keeps it from sale (null when it can be bought in the app).
 */
public class Event {
	private int id;
	private String name;
	private String imageUrl;
	private String dateFormatted;
	/**
	 * date holds the actual value and dateFormatted the display text; the setters do not keep the
	 * two in step.
	 */
	private Date date;
	private String placeFormatted;
	private String status;
	/**
	 * Stored on its own and not consulted by isPurchaseAvailable.
	 */
	private boolean onlyWebPurchaseAvailable;
	private Venue venue;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDateFormatted() {
		return dateFormatted;
	}

	public Date getDate() {
		return date;
	}

	public String getPlaceFormatted() {
		return placeFormatted;
	}

	public String getStatus() {
		return status;
	}

	public boolean isOnlyWebPurchaseAvailable() {
		return onlyWebPurchaseAvailable;
	}

	/**
	 * Worked out from status alone: a null status gives true, and any non-null status gives false,
	 * whatever onlyWebPurchaseAvailable is.
	 */
	public boolean isPurchaseAvailable() {
		return status == null;
	}

	public Venue getVenue() {
		return venue;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDateFormatted(String dateFormatted) {
		this.dateFormatted = dateFormatted;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setPlaceFormatted(String placeFormatted) {
		this.placeFormatted = placeFormatted;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOnlyWebPurchaseAvailable(boolean onlyWebPurchaseAvailable) {
		this.onlyWebPurchaseAvailable = onlyWebPurchaseAvailable;
	}

	public void setVenue(Venue venue) {
		this.venue = venue;
	}
}

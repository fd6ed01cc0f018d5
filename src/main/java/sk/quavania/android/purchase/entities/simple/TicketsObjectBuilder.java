/*
 * Converts the synced tickets of one performance group into parcelable display objects: a
 * TicketPackage, its list of TicketPerformance entries with their TicketSeat rows, and a Venue.
 * build fills the package from the source performance, then derives each child performance,
 * reusing values already set on the package, so the setter order in build matters. A group is
 * dropped once its show is well past. Every method is static, and the private constructor keeps
 * the abstract class from being instantiated.
 */
package sk.quavania.android.purchase.entities.simple;

import app.purchase.core.PurchaseLibrary;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.app.PurchaseUtils;
import sk.quavania.android.purchase.app.SyncMyTicketsService.MyPerformanceTickets;
import sk.quavania.android.purchase.app.SyncMyTicketsService.MyTicket;
import sk.quavania.android.purchase.app.SyncMyTicketsService.MyTickets;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.utils.DateFormatUtils;

public abstract class TicketsObjectBuilder {
	private TicketsObjectBuilder() {
		// Intentionally blank
	}

	/**
	 * Builds {@link TicketPackage} object out of {@link MyPerformanceTickets}
	 *
	 * @param source The source data (MyPerformanceTickets object)
	 * @return Built TicketPackage object
	 */
	public static TicketPackage build(final MyPerformanceTickets source) {
		final TicketPackage result = new TicketPackage();

		result.setId(source.getPerformance().getID());
		result.setEventId(source.getPerformance().getEvent().getEventOutId());
		result.setLocality(source.getPerformance().getLocality());
		result.setImageUrl(getTicketPackageImageUrl(source));
		result.setName(source.getPerformance().getEventName());
		result.setDate(source.getPerformance().getBegin());
		result.setDateFormatted(source.getPerformance().getFormattedDatetimeDescription());
		result.setPlaceFormatted(source.getPerformance().getVenue().getFullAddress());
		result.setVenue(createVenue(source.getPerformance()));
		result.setDescription(source.getPerformance().getEvent().getDescription());
		result.setActivationAvailable(source.getPerformance().isTurniketVerify());
		result.setTicketsCount(source.getTicketsCount());

		// Runs after locality, id, name, place, venue, activation flag and ticket count are set,
		// because each child performance copies those values from the package passed in as parent.
		result.setTicketPerformances(generateTicketPerformances(result, source));

		result.setCategory(source.getPerformance().getEvent().getCategory());
		// Stamps the build time in epoch milliseconds rather than any time from the source.
		result.setCreateTime(System.currentTimeMillis());
		result.setResaleAvailable(source.getPerformance().isResaleAvailable());

		return result;
	}

	/**
	 * Copies one ticket field by field; the barcode type goes through TicketBarcodeType.forValue,
	 * and the owner list the source returns is stored as is.
	 */
	private static TicketSeat createTicketSeat(final MyTicket source) {
		final TicketSeat result = new TicketSeat();

		result.setId(source.getSeatId());
		result.setTurniketCheck(source.isTurniketCheck());
		result.setSeatName(source.getSeatName());
		result.setRowName(source.getRowName());
		result.setSectorName(source.getSectorName());
		result.setSeatSide(source.getSeatSide());
		result.setSeatDescription(source.getSeatDescription());
		result.setPrice(source.getPrice());
		result.setFormattedPrice(source.getFormattedPrice());
		result.setBarcode(source.getBarcode());
		result.setBarcodeType(TicketBarcodeType.forValue(source.getBarcodeType()));
		result.setDiscount(source.getDiscount());
		result.setDiscountValue(source.getDiscountValue());
		result.setCardpayNo(source.getCardpayNo());
		result.setOwnerInfo(source.getOwnerInfo());

		return result;
	}

	/**
	 * buildingId is never set here, so built venues keep 0 for it; the city object is reduced to
	 * its name string.
	 */
	private static Venue createVenue(final Performance source) {
		final Venue result = new Venue();

		result.setId(source.getVenue().getID());
		result.setName(source.getVenue().getName());
		result.setAddress(source.getVenue().getAddress());
		result.setCity(source.getVenue().getCity().getName());
		result.setPostalCode(source.getVenue().getPostalCode());
		result.setLongitude(source.getVenue().getLongitude());
		result.setLatitude(source.getVenue().getLatitude());

		return result;
	}

	/**
	 * Uses the date description when it is non-null and non-empty, otherwise formats the given
	 * date, shifted to local time, with the pattern d.M.yyyy HH:mm. Either way the days-left text
	 * from PurchaseUtils is appended in parentheses, so a description D gives "D (" + days-left
	 * text + ")". The caller passes the performance begin.
	 */
	private static String generateDateFormatted(final String localDate, final Date eventEnd) {
		final String tpDate = localDate != null && !localDate.isEmpty()
			? localDate
			: DateFormatUtils.format(DateFormatUtils.toLocalTime(eventEnd), "d.M.yyyy HH:mm");

		return tpDate + " (" + PurchaseUtils.getDaysLeftText(PurchaseLibrary.getInstance().getContext(), eventEnd) + ")";
	}

	/**
	 * Returns an empty list for a null source; otherwise builds one TicketPerformance per group in
	 * source.getTickets(), keeping the source order and skipping expired groups.
	 */
	private static ArrayList<TicketPerformance> generateTicketPerformances(final TicketPackage parent, final MyPerformanceTickets source) {
		final ArrayList<TicketPerformance> result = new ArrayList<>();

		if (source == null) {
			return result;
		}

		for (final MyTickets myTickets : source.getTickets()) {
			// Tickets stay listed until 4 hours after the start, or until the end if that is later
			final long timeToCompare = 60 * 60 * 1000 * 4 + myTickets.getBegin().getTime();
			// The constant is 14,400,000 ms, which fits in int before it is added to the long
			// begin time. With a begin of 18:00 and an end of 20:00 the cutoff is 22:00; an end of
			// 23:30 moves it to 23:30. A null end counts as 0, so only begin plus 4 hours applies.
			final long updatedTimeToCompare = Math.max(timeToCompare, myTickets.getEnd() != null ? myTickets.getEnd().getTime() : 0);

			// A group is skipped only when the current time is strictly after the cutoff.
			if (new Date().after(new Date(updatedTimeToCompare))) {
				continue;
			}

			final TicketPerformance ticketPerformance = new TicketPerformance();
			ticketPerformance.setId(myTickets.getPerformanceId());
			ticketPerformance.setEventId(source.getPerformance().getEvent().getEventOutId());
			ticketPerformance.setLocality(parent.getLocality());
			ticketPerformance.setPackageId(parent.getId());
			// Must follow the locality and event id setters above because the URL is built from
			// them; the result equals the package image URL.
			ticketPerformance.setImageUrl(getTicketPerformanceImageUrl(ticketPerformance));
			// Falls back to the package name when the group has no event name of its own.
			ticketPerformance.setName(myTickets.getEventName() != null ? myTickets.getEventName() : parent.getName());
			ticketPerformance.setBegin(myTickets.getBegin());
			ticketPerformance.setDateFormatted(generateDateFormatted(myTickets.getDatetimeDescription(), myTickets.getBegin()));
			ticketPerformance.setPlaceFormatted(parent.getPlaceFormatted());
			ticketPerformance.setVenue(parent.getVenue());
			ticketPerformance.setDescription(source.getPerformance().getEvent().getDescription());
			ticketPerformance.setActivationAvailable(parent.isActivationAvailable());
			ticketPerformance.setTicketsCount(parent.getTicketsCount());

			final ArrayList<TicketSeat> ticketSeatList = new ArrayList<>();
			// The list is attached before it is filled, and seats are added in the source ticket
			// order.
			ticketPerformance.setTicketSeats(ticketSeatList);

			for (final MyTicket myTicket : myTickets.getTickets()) {
				ticketSeatList.add(createTicketSeat(myTicket));
			}

			result.add(ticketPerformance);
		}

		return result;
	}

	/**
	 * Fills the locality enum name and the event id into a fixed URL template.
	 */
	private static String getTicketPackageImageUrl(final MyPerformanceTickets source) {
		return "https://www.quavania.{locality}/Event/Image/{id}/?rozmer=600"
			.replace("{locality}", source.getPerformance().getLocality().name())
			.replace("{id}", String.valueOf(source.getPerformance().getEvent().getEventOutId()));
	}

	/**
	 * Same template as the package URL, filled from this performance's own locality and event id.
	 */
	private static String getTicketPerformanceImageUrl(final TicketPerformance source) {
		return "https://www.quavania.{locality}/Event/Image/{id}/?rozmer=600"
			.replace("{locality}", source.getLocality().name())
			.replace("{id}", String.valueOf(source.getEventId()));
	}
}

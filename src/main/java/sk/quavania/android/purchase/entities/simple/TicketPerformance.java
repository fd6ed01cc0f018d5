/*
 * Holds display data for one performance inside a ticket package: package and event ids, name,
 * start time, date and place text, venue, description, activation flag and its seats. Getters are
 * public and setters protected, so values come from subclasses or the same package. writeToParcel
 * and the Parcel constructor transfer every field in one fixed order, with packageId right after
 * locality and the TicketSeat list last.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.library.Locality;

public class TicketPerformance implements Parcelable
{
	private int id;
	private Locality locality;
	/**
	 * A plain id stored as given; nothing here looks it up or checks it against a package.
	 */
	private int packageId;

	private int eventId;
	private String imageUrl;
	private String name;

	private Date begin;
	private String dateFormatted;
	private String placeFormatted;
	private Venue venue;

	private String description;
	private boolean activationAvailable;
	private int ticketsCount;
	/**
	 * Stays null unless setTicketSeats or the Parcel constructor assigns it.
	 */
	private ArrayList<TicketSeat> ticketSeats;


	public TicketPerformance()
	{
	}

	public Date getBegin()
	{
		return begin;
	}

	public String getDateFormatted()
	{
		return dateFormatted;
	}

	public String getDescription()
	{
		return description;
	}

	public int getEventId()
	{
		return eventId;
	}

	public int getId()
	{
		return id;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public Locality getLocality()
	{
		return locality;
	}

	public String getName()
	{
		return name;
	}

	public int getPackageId()
	{
		return packageId;
	}

	public String getPlaceFormatted()
	{
		return placeFormatted;
	}

	public ArrayList<TicketSeat> getTicketSeats()
	{
		return ticketSeats;
	}

	public int getTicketsCount()
	{
		return ticketsCount;
	}

	public Venue getVenue()
	{
		return venue;
	}

	public boolean isActivationAvailable()
	{
		return activationAvailable;
	}

	protected void setActivationAvailable(boolean activationAvailable)
	{
		this.activationAvailable = activationAvailable;
	}

	protected void setBegin(Date begin)
	{
		this.begin = begin;
	}

	protected void setDateFormatted(String dateFormatted)
	{
		this.dateFormatted = dateFormatted;
	}

	protected void setDescription(String description)
	{
		this.description = description;
	}

	protected void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	protected void setId(int id)
	{
		this.id = id;
	}

	protected void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	protected void setLocality(Locality locality)
	{
		this.locality = locality;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	protected void setPackageId(int packageId)
	{
		this.packageId = packageId;
	}

	protected void setPlaceFormatted(String placeFormatted)
	{
		this.placeFormatted = placeFormatted;
	}

	protected void setTicketSeats(ArrayList<TicketSeat> ticketSeats)
	{
		this.ticketSeats = ticketSeats;
	}

	protected void setTicketsCount(int ticketsCount)
	{
		this.ticketsCount = ticketsCount;
	}

	protected void setVenue(Venue venue)
	{
		this.venue = venue;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must mirror the Parcel constructor read for read. It differs from
		// TicketPackage's order, since activationAvailable comes after description here, so the
		// two sequences cannot be swapped.
		dest.writeInt(this.id);
		// Locality is sent as its ordinal with -1 for null, so sender and receiver need the same
		// Locality constant order.
		dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
		dest.writeInt(this.packageId);
		dest.writeInt(this.eventId);
		dest.writeString(this.imageUrl);
		dest.writeString(this.name);
		// The start time is sent as epoch milliseconds with -1 for null, so a begin of exactly -1
		// ms reads back as null.
		dest.writeLong(this.begin != null ? this.begin.getTime() : -1);
		dest.writeString(this.dateFormatted);
		dest.writeString(this.placeFormatted);
		dest.writeParcelable(this.venue, flags);
		dest.writeString(this.description);
		dest.writeByte(this.activationAvailable ? (byte) 1 : (byte) 0);
		dest.writeInt(this.ticketsCount);
		// Seats go last. A null list writes a null marker that reads back as null.
		dest.writeTypedList(this.ticketSeats);
	}

	protected TicketPerformance(Parcel in)
	{
		this.id = in.readInt();
		int tmpLocality = in.readInt();
		// Turns the ordinal back into a constant. A value outside the range of Locality.values()
		// throws ArrayIndexOutOfBoundsException.
		this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
		this.packageId = in.readInt();
		this.eventId = in.readInt();
		this.imageUrl = in.readString();
		this.name = in.readString();
		long tmpBegin = in.readLong();
		this.begin = tmpBegin != -1 ? new Date(tmpBegin) : null;
		this.dateFormatted = in.readString();
		this.placeFormatted = in.readString();
		this.venue = in.readParcelable(Venue.class.getClassLoader());
		this.description = in.readString();
		// Any non-zero byte reads as true, matching the 1/0 written above.
		this.activationAvailable = in.readByte() != 0;
		this.ticketsCount = in.readInt();
		// Seats are rebuilt through TicketSeat.CREATOR in the order they were written.
		this.ticketSeats = in.createTypedArrayList(TicketSeat.CREATOR);
	}

	/**
	 * Parcelable requires this CREATOR. TicketPackage uses it to read back its list of
	 * performances.
	 */
	public static final Parcelable.Creator<TicketPerformance> CREATOR = new Parcelable.Creator<TicketPerformance>()
	{
		@Override
		public TicketPerformance createFromParcel(Parcel source)
		{
			return new TicketPerformance(source);
		}

		@Override
		public TicketPerformance[] newArray(int size)
		{
			return new TicketPerformance[size];
		}
	};
}

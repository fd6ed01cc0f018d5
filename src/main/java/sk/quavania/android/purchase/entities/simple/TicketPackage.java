/*
 * Holds display data for one ticket package: event id, image, name, date and place text, venue,
 * category and the performances it contains, each of which carries its own seats. Getters are
 * public while setters are protected, so values are filled in by subclasses or by classes in the
 * same package. writeToParcel and the Parcel constructor move every field across an Android Parcel
 * in one fixed order. Nullable locality and date are encoded as -1 markers.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.library.Locality;

public class TicketPackage implements Parcelable
{
	private int id;
	private Locality locality;

	private int eventId;
	private String imageUrl;
	private String name;
	
	/**
	 * dateFormatted is stored separately and is not derived from date here.
	 */
	private Date date;
	private String dateFormatted;
	private String placeFormatted;
	private boolean activationAvailable;
	private Venue venue;

	private String description;
	private ArrayList<TicketPerformance> ticketPerformances;

	/**
	 * Stored as given rather than counted from ticketPerformances, so it need not equal the number
	 * of performances or seats.
	 */
	private int ticketsCount;
	private EventCategory category;
	private long createTime;
	private boolean resaleAvailable;

	public TicketPackage()
	{
	}

	public EventCategory getCategory()
	{
		return category;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public Date getDate()
	{
		return date;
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

	public String getPlaceFormatted()
	{
		return placeFormatted;
	}

	public ArrayList<TicketPerformance> getTicketPerformances()
	{
		return ticketPerformances;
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

	public boolean isResaleAvailable()
	{
		return resaleAvailable;
	}

	/**
	 * True only for a non-null list with exactly one entry. A null list, an empty list or two
	 * performances all give false.
	 */
	public boolean isSinglePerformance()
	{
		return ticketPerformances != null && ticketPerformances.size() == 1;
	}

	protected void setActivationAvailable(boolean activationAvailable)
	{
		this.activationAvailable = activationAvailable;
	}

	protected void setCategory(EventCategory category)
	{
		this.category = category;
	}

	protected void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	protected void setDate(Date date)
	{
		this.date = date;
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

	protected void setPlaceFormatted(String placeFormatted)
	{
		this.placeFormatted = placeFormatted;
	}

	protected void setResaleAvailable(boolean resaleAvailable)
	{
		this.resaleAvailable = resaleAvailable;
	}

	protected void setTicketPerformances(ArrayList<TicketPerformance> ticketPerformances)
	{
		this.ticketPerformances = ticketPerformances;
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
		// Each write here must have a matching read at the same position in the Parcel
		// constructor. Adding a field means changing both methods at the same spot.
		dest.writeInt(this.id);
		// Locality is sent as its enum ordinal, with -1 for null, so both sides must share the
		// same order of Locality constants.
		dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
		dest.writeInt(this.eventId);
		dest.writeString(this.imageUrl);
		dest.writeString(this.name);
		// The date is sent as epoch milliseconds, with -1 standing for null. A Date holding
		// exactly -1 ms therefore reads back as null.
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
		dest.writeString(this.dateFormatted);
		dest.writeString(this.placeFormatted);
		// Booleans travel as one byte. On reading, any non-zero byte becomes true.
		dest.writeByte(this.activationAvailable ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.venue, flags);
		dest.writeString(this.description);
		// A null list is written as a null marker, and createTypedArrayList returns null for it,
		// so the field stays null on the other side.
		dest.writeTypedList(this.ticketPerformances);
		dest.writeInt(this.ticketsCount);
		dest.writeParcelable(this.category, flags);
		dest.writeLong(this.createTime);
		dest.writeByte(this.resaleAvailable ? (byte) 1 : (byte) 0);
	}

	protected TicketPackage(Parcel in)
	{
		this.id = in.readInt();
		int tmpLocality = in.readInt();
		// Reverses the ordinal encoding. An ordinal outside Locality.values() throws
		// ArrayIndexOutOfBoundsException.
		this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
		this.eventId = in.readInt();
		this.imageUrl = in.readString();
		this.name = in.readString();
		long tmpDate = in.readLong();
		this.date = tmpDate != -1 ? new Date(tmpDate) : null;
		this.dateFormatted = in.readString();
		this.placeFormatted = in.readString();
		this.activationAvailable = in.readByte() != 0;
		this.venue = in.readParcelable(Venue.class.getClassLoader());
		this.description = in.readString();
		// Each performance is rebuilt through TicketPerformance.CREATOR, which in turn reads that
		// performance's seats.
		this.ticketPerformances = in.createTypedArrayList(TicketPerformance.CREATOR);
		this.ticketsCount = in.readInt();
		this.category = in.readParcelable(EventCategory.class.getClassLoader());
		this.createTime = in.readLong();
		this.resaleAvailable = in.readByte() != 0;
	}

	/**
	 * Parcelable requires this CREATOR. It rebuilds one instance from a Parcel through the
	 * protected constructor and allocates typed arrays.
	 */
	public static final Parcelable.Creator<TicketPackage> CREATOR = new Parcelable.Creator<TicketPackage>()
	{
		@Override
		public TicketPackage createFromParcel(Parcel source)
		{
			return new TicketPackage(source);
		}

		@Override
		public TicketPackage[] newArray(int size)
		{
			return new TicketPackage[size];
		}
	};
}

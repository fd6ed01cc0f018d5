package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import app.purchase.core.PurchaseLibrary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.android.purchase.entities.Ticketing.Currency;
import sk.quavania.android.purchase.entities.Ticketing.PickupType;
import sk.quavania.android.purchase.entities.Venue.City;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.library.Locality;

/**
 * Holds Performance data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Performance implements Parcelable, ClusterItem {

    /**
     * Upper bound applied by getMaxTicketCountAllowed(). The field itself keeps the value as
     * received.
     */
    public static final int MAX_TICKET_COUNT_ALLOWED = 8;


    /**
     * Current state of performance
     */
    private PerformanceCurrentState currentState = PerformanceCurrentState.Unknown;

    /**
     * Starts as an empty list, so a freshly built instance never returns null here. JSON, the
     * setter or the parcel constructor can still replace it with null.
     */
    @JsonProperty("SpecialTermsAcceptElements")
    private ArrayList<SpecialTermsAcceptElements> specialElements = new ArrayList<>();

    /**
     * Stays -1 when JSON has no StartSaleCountdown value. It is parceled as a plain int, so -1
     * survives the round trip.
     */
    @JsonProperty("StartSaleCountdown")
    private int startSaleSeconds = -1;

    public Performance() {}

    /**
     * Orders performances by timelineBegin, not begin, at whole-second resolution.
     */
    public static class StartDateTimeComparator implements Comparator<Performance> {

        @Override
        public int compare(Performance lhs, Performance rhs) {
            // A null on either side is treated as equal instead of throwing.
            if (lhs == null || rhs == null)
                return 0;
            if (lhs.equals(rhs))
                return 0;

            // Each time is truncated to seconds before subtracting. For example, 61500 ms and
            // 60900 ms give 61 - 60 = 1, while 60900 ms and 60100 ms give 0. Both performances
            // need a non-null timelineBegin.
            long result = (lhs.getTimelineBegin().getTime() / 1000) - (rhs.getTimelineBegin().getTime() / 1000);
            // The cast keeps the correct sign for gaps of up to about 68 years, the range of int
            // seconds.
            return (int) result;
        }
    }

    /**
     * Returns start date of performance
     *
     * @return
     */
    public Date getBegin() {
        return begin;
    }

    /**
     * Returns start date of performance in milliseconds
     *
     * @return
     */
    public long getBeginInMilliseconds() {
        // Throws NullPointerException when begin was never set.
        return getBegin().getTime();
    }

    /**
     * Returns City instance
     *
     * @return
     */
    public City getCity() {
        return city;
    }

    /**
     * Returns unique code for performance
     *
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns Currency instance
     *
     * @return
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Returns performance's current state
     *
     * @return
     */
    public PerformanceCurrentState getCurrentState() {
        // The parcel constructor and setCurrentState can leave null here. It is replaced by
        // Unknown and stored, so this getter never returns null.
        if (currentState == null)
            currentState = PerformanceCurrentState.Unknown;

        return currentState;
    }

    /**
     * Returns datetime description of performance
     *
     * @return
     */
    public String getDatetimeDescription() {
        return datetimeDescription;
    }

    /**
     * Returns end date of performance
     *
     * @return
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Returns end date of performance in milliseconds
     *
     * @return
     */
    @JsonIgnore
    public long getEndInMilliseconds() {
        // Throws NullPointerException when end is null. @JsonIgnore keeps this derived value out
        // of serialized JSON.
        return end.getTime();
    }

    /**
     * Returns Event instance
     *
     * @return
     */
    public Event getEvent() {
        return event;
    }

    /**
     * Returns event's name
     *
     * @return
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * Returns event's out ID
     *
     * @return
     */
    public int getEventOutId() {
        return eventOutId;
    }

    /**
     * Returns datetime description of performance with special formatting
     *
     * @return
     */
    public String getFormattedDatetimeDescription() {
        return formattedDatetimeDescription;
    }

    /**
     * Returns the ID of performance
     *
     * @return
     */
    public int getID() {
        return ID;
    }

    /**
     * Returns the ID of related Event
     *
     * @return
     */
    public int getID_Event() {
        return ID_Event;
    }

    public int getIdVenueOut() {
        return idVenueOut;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Gets locality, falling back to the library's locality when none is set
     *
     * @return
     */
    public Locality getLocality() {
        // Resolved once and cached, so later changes to the library's locality do not affect this
        // instance.
        if (locality == null)
            locality = PurchaseLibrary.getInstance().getLocality();

        return locality;
    }

    /**
     * Returns the allowed ticket count, capped at MAX_TICKET_COUNT_ALLOWED
     *
     * @return
     */
    public int getMaxTicketCountAllowed() {
        // For example, a server value of 12 yields 8. Values of 8 or below, including zero or
        // negatives, pass through unchanged.
        if (maxTicketCountAllowed > MAX_TICKET_COUNT_ALLOWED)
            return MAX_TICKET_COUNT_ALLOWED;
        return maxTicketCountAllowed;
    }

    public ArrayList<PayOption> getPayOptions() {
        return payOptions;
    }

    public ArrayList<PickupType> getPickupTypes() {
        return pickupTypes;
    }

    /**
     * Returns LatLng instance
     *
     * @return
     */
    @Override
    public LatLng getPosition() {
        // Null when no venue is attached, so clustering code must cope with a missing position. A
        // new LatLng is built on every call.
        if (venue == null)
            return null;

        return new LatLng(venue.getLatitude(), venue.getLongitude());
    }

    public ArrayList<PriceCategory> getPriceCategories() {
        return priceCategories;
    }

    /**
     * Gets queue ID
     *
     * @return
     */
    public int getQueueId() {
        return queueId;
    }

    /**
     * Gets ArrayList of Sectors
     *
     * @return ArrayList<Sector>
     */
    public ArrayList<Sector> getSectors() {
        return sectors;
    }

    /**
     * Gets ArrayList of SpecialTermsAcceptElements
     *
     * @return ArrayList<SpecialTermsAcceptElement>
     */
    public ArrayList<SpecialTermsAcceptElements> getSpecialElements() {
        return specialElements;
    }

    /**
     * Gets start sale date, if any
     *
     * @return
     */
    public Date getStartSale() {
        return startSale;
    }

    /**
     * Returns number of seconds after which the performance becomes available
     *
     * @return
     */
    public int getStartSaleSeconds() {
        return startSaleSeconds;
    }

    /**
     * Gets number of tickets
     *
     * @return
     */
    public int getTicketsCount() {
        return ticketsCount;
    }

    /**
     * Returns possibly modified begin date
     *
     * @return
     */
    public Date getTimelineBegin() {
        return timelineBegin;
    }

    public String[] getUsedDiscountTypes() {
        return usedDiscountTypes;
    }

    public Venue getVenue() {
        return venue;
    }

    /**
     * The performance will be visible on calendar till this date
     *
     * @return
     */
    public Date getVisibleTill() {
        return visibleTill;
    }

    /**
     * Returns end date of performance in milliseconds
     *
     * @return
     */
    @JsonIgnore
    public long getVisibleTillInMilliseconds() {
        return end.getTime();
    }

    public boolean hasDiscounts() {
        return hasDiscounts;
    }

    public boolean hasQuickPurchase() {
        return hasQuickPurchase;
    }

    public boolean hideDate() {
        return hideDate;
    }

    public boolean isNSeatVenue() {
        return isNSeatVenue;
    }

    /**
     * Gets information if User is in Queue for this performance
     *
     * @return
     */
    public boolean isQueueActive() {
        return queueActive;
    }

    /**
     * Return information if this performance has option for resale
     *
     * @return
     */
    public boolean isResaleAvailable() {
        return resaleAvailable;
    }

    public boolean isShowFreeSeats() {
        return showFreeSeats;
    }

    /**
     * Gets information if turniket verification is on
     *
     * @return
     */
    public boolean isTurniketVerify() {
        return turniketVerify;
    }

    /**
     * Can be purchased on Web only
     *
     * @return
     */
    public boolean isWebPurchaseOnly() {
        return webPurchaseOnly;
    }

    /**
     * Sets start date of performance
     *
     * @param begin
     */
    @JsonProperty("Begin")
    public void setBegin(Date begin) {
        this.begin = begin;
        // Setting begin also resets timelineBegin. Any setTimelineBegin call must therefore come
        // after setBegin, or it is overwritten.
        timelineBegin = begin;
    }

    /**
     * Sets City
     *
     * @param city
     */
    public void setCity(City city) {
        this.city = city;
    }

    /**
     * Sets unique code for performance
     *
     * @param code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Sets Currency
     *
     * @param currency
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Sets performance's current state
     *
     * @param currentState
     */
    public void setCurrentState(PerformanceCurrentState currentState) {
        this.currentState = currentState;
    }

    /**
     * Sets end date of performance
     *
     * @param end
     */
    @JsonProperty("End")
    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Sets Event
     *
     * @param event
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Sets event's name
     *
     * @param eventName
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Sets event's out ID
     *
     * @param eventOutId
     */
    public void setEventOutId(int eventOutId) {
        this.eventOutId = eventOutId;
    }

    @JsonProperty("HasDiscounts")
    public void setHasDiscounts(boolean hasDiscounts) {
        this.hasDiscounts = hasDiscounts;
    }

    @JsonProperty("HasQuickPurchase")
    public void setHasQuickPurchase(boolean hasQuickPurchase) {
        this.hasQuickPurchase = hasQuickPurchase;
    }

    /**
     * Sets ID of performance
     *
     * @param i
     */
    public void setID(int i) {
        ID = i;
    }

    /**
     * Sets ID of related Event
     *
     * @param ID_Event
     */
    public void setID_Event(int ID_Event) {
        this.ID_Event = ID_Event;
    }

    public void setIdVenueOut(int idVenueOut) {
        this.idVenueOut = idVenueOut;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets locality of performance, falling back to the library's locality for unknown values
     *
     * @param value
     */
    @JsonProperty("Locality")
    public void setLocality(String value) {
        try {
            // The JSON text must match a Locality constant name exactly, case included. Any other
            // name falls back to the library's locality.
            locality = Locality.valueOf(value);
        } catch (IllegalArgumentException | NullPointerException e) {
            locality = PurchaseLibrary.getInstance().getLocality();
        }
    }

    public void setMaxTicketCountAllowed(int maxTicketCountAllowed) {
        this.maxTicketCountAllowed = maxTicketCountAllowed;
    }

    public void setPayOptions(ArrayList<PayOption> payOptions) {
        this.payOptions = payOptions;
    }

    public void setPickupTypes(ArrayList<PickupType> pickupTypes) {
        this.pickupTypes = pickupTypes;
    }

    public void setPriceCategories(ArrayList<PriceCategory> priceCategories) {
        this.priceCategories = priceCategories;
    }

    /**
     * Sets flag if User is in Queue for this performance
     *
     * @param queueActive
     */
    public void setQueueActive(boolean queueActive) {
        this.queueActive = queueActive;
    }

    /**
     * Sets queue ID
     *
     * @param queueId
     */
    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    /**
     * Set wheter this performance has option for Resale
     *
     * @param resaleAvailable
     */
    public void setResaleAvailable(boolean resaleAvailable) {
        this.resaleAvailable = resaleAvailable;
    }

    /**
     * Sets arrayList of Sectors
     *
     * @param sectors
     */
    public void setSectors(ArrayList<Sector> sectors) {
        this.sectors = sectors;
    }

    public void setShowFreeSeats(boolean showFreeSeats) {
        this.showFreeSeats = showFreeSeats;
    }

    /**
     * Sets arrayList of SpecialTermsAcceptElements
     *
     * @param specialElements
     */
    public void setSpecialElements(ArrayList<SpecialTermsAcceptElements> specialElements) {
        this.specialElements = specialElements;
    }

    /**
     * Sets start sale date, if any
     *
     * @param startSale
     */
    public void setStartSale(Date startSale) {
        this.startSale = startSale;
    }

    /**
     * Sets number of seconds after which the performance becomes available
     *
     * @param startSaleSeconds
     */
    public void setStartSaleSeconds(int startSaleSeconds) {
        this.startSaleSeconds = startSaleSeconds;
    }

    /**
     * Sets possibly modified begin date
     *
     * @param timelineBegin
     */
    public void setTimelineBegin(Date timelineBegin) {
        this.timelineBegin = timelineBegin;
    }

    /**
     * Sets flag if turniket verification is on
     *
     * @param turniketVerify
     */
    public void setTurniketVerify(boolean turniketVerify) {
        this.turniketVerify = turniketVerify;
    }

    /**
     * Sets Venue
     *
     * @param venue
     */
    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    /**
     * Set the date till the performance will be visible on calendar
     *
     * @param visibleTill
     */
    @JsonProperty("VisibleTill")
    public void setVisibleTill(Date visibleTill) {
        this.visibleTill = visibleTill;
    }

    /**
     * Set flag if the performance can be purchased online only
     *
     * @param webPurchaseOnly
     */
    @JsonProperty("OnlyWww")
    public void setWebPurchaseOnly(boolean webPurchaseOnly) {
        this.webPurchaseOnly = webPurchaseOnly;
    }

    /**
     * Sets performance's current state
     *
     * @param value
     */
    @JsonProperty("CurrentState")
    private void setCurrentState(String value) {
        // Jackson feeds the raw CurrentState string through this private overload. Names that do
        // not match a constant exactly become Unknown instead of failing the whole parse.
        try {
            currentState = PerformanceCurrentState.valueOf(value);
        } catch (IllegalArgumentException | NullPointerException e) {
            currentState = PerformanceCurrentState.Unknown;
        }
    }

    /**
     * Sets locality
     *
     * @param locality
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the parcel format. The Parcel constructor must read the same fields in
     * the same order and width, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeParcelable(this.event, flags);
        dest.writeInt(this.ID_Event);
        dest.writeInt(this.eventOutId);
        dest.writeString(this.eventName);
        dest.writeString(this.imageUrl);
        // -1 marks a null date, and the reader maps -1 back to null. This applies to all the Date
        // fields below.
        dest.writeLong(this.begin != null ? this.begin.getTime() : -1);
        dest.writeLong(this.timelineBegin != null ? this.timelineBegin.getTime() : -1);
        dest.writeLong(this.end != null ? this.end.getTime() : -1);
        dest.writeLong(this.visibleTill != null ? this.visibleTill.getTime() : -1);
        dest.writeString(this.formattedDatetimeDescription);
        dest.writeString(this.datetimeDescription);
        // The enum is stored by ordinal, with -1 for null. Reordering or inserting
        // PerformanceCurrentState constants changes what parceled values decode to.
        dest.writeInt(this.currentState == null ? -1 : this.currentState.ordinal());
        dest.writeParcelable(this.venue, flags);
        dest.writeTypedList(this.priceCategories);
        dest.writeInt(this.idVenueOut);
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.code);
        dest.writeParcelable(this.currency, flags);
        dest.writeTypedList(this.sectors);
        // Same encoding as currentState: -1 for null, otherwise the Locality ordinal.
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
        dest.writeByte(this.hasQuickPurchase ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasDiscounts ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxTicketCountAllowed);
        dest.writeByte(this.isNSeatVenue ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.pickupTypes);
        dest.writeTypedList(this.payOptions);
        dest.writeTypedList(this.specialElements);
        dest.writeByte(this.turniketVerify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFreeSeats ? (byte) 1 : (byte) 0);
        dest.writeStringArray(this.usedDiscountTypes);
        dest.writeByte(this.hideDate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ticketsCount);
        dest.writeLong(this.startSale != null ? this.startSale.getTime() : -1);
        dest.writeInt(this.startSaleSeconds);
        // queueActive and resaleAvailable are written as int rather than byte. The reader uses
        // readInt for exactly these two.
        dest.writeInt(this.queueActive ? 1 : 0);
        dest.writeInt(this.queueId);
        dest.writeInt(this.resaleAvailable ? 1 : 0);
    }

    protected Performance(Parcel in) {
        this.ID = in.readInt();
        // Nested parcelables are read with their own class loader so their CREATOR can be found.
        this.event = in.readParcelable(Event.class.getClassLoader());
        this.ID_Event = in.readInt();
        this.eventOutId = in.readInt();
        this.eventName = in.readString();
        this.imageUrl = in.readString();
        long tmpBegin = in.readLong();
        this.begin = tmpBegin == -1 ? null : new Date(tmpBegin);
        long tmpTimelineBegin = in.readLong();
        this.timelineBegin = tmpTimelineBegin == -1 ? null : new Date(tmpTimelineBegin);
        long tmpEnd = in.readLong();
        this.end = tmpEnd == -1 ? null : new Date(tmpEnd);
        long tmpVisibleTill = in.readLong();
        this.visibleTill = tmpVisibleTill == -1 ? null : new Date(tmpVisibleTill);
        this.formattedDatetimeDescription = in.readString();
        this.datetimeDescription = in.readString();
        int tmpCurrentState = in.readInt();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException, so writer and reader
        // must share the same enum definition.
        this.currentState = tmpCurrentState == -1 ? null : PerformanceCurrentState.values()[tmpCurrentState];
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written. Any list field may
        // therefore be null after unparceling.
        this.priceCategories = in.createTypedArrayList(PriceCategory.CREATOR);
        this.idVenueOut = in.readInt();
        this.city = in.readParcelable(City.class.getClassLoader());
        this.code = in.readString();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.sectors = in.createTypedArrayList(Sector.CREATOR);
        int tmpLocality = in.readInt();
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        this.hasQuickPurchase = in.readByte() != 0;
        this.hasDiscounts = in.readByte() != 0;
        this.maxTicketCountAllowed = in.readInt();
        this.isNSeatVenue = in.readByte() != 0;
        this.pickupTypes = in.createTypedArrayList(PickupType.CREATOR);
        this.payOptions = in.createTypedArrayList(PayOption.CREATOR);
        this.specialElements = in.createTypedArrayList(SpecialTermsAcceptElements.CREATOR);
        this.turniketVerify = in.readByte() != 0;
        this.showFreeSeats = in.readByte() != 0;
        this.usedDiscountTypes = in.createStringArray();
        this.hideDate = in.readByte() != 0;
        this.ticketsCount = in.readInt();
        long tmpStartSale = in.readLong();
        this.startSale = tmpStartSale == -1 ? null : new Date(tmpStartSale);
        this.startSaleSeconds = in.readInt();
        this.queueActive = in.readInt() != 0;
        this.queueId = in.readInt();
        this.resaleAvailable = in.readInt() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Performance> CREATOR = new Parcelable.Creator<Performance>() {
        @Override
        public Performance createFromParcel(Parcel source) {
            return new Performance(source);
        }

        @Override
        public Performance[] newArray(int size) {
            return new Performance[size];
        }
    };

    // Private properties

    /**
     * ID of performance
     */
    @JsonProperty("ID")
    private int ID;

    /**
     * Event instance
     */
    @JsonProperty("Event")
    private Event event;

    /**
     * ID of related event
     */
    @JsonProperty("ID_Event")
    private int ID_Event;

    /**
     * Out ID of related Event
     */
    @JsonProperty("ID_Event_Out")
    private int eventOutId;

    /**
     * Name of related Event
     */
    @JsonProperty("EventName")
    private String eventName;

    /**
     * Performance begin datetime
     */
    private Date begin;

    /**
     * Possibly modified performance begin datetime
     */
    private Date timelineBegin;

    /**
     * Performance end datetime
     */
    private Date end;

    /**
     * The performance will be visible on calendar till this date
     */
    private Date visibleTill;

    /**
     * Text describing performance with special formatting
     */
    @JsonProperty("FormattedDatetimeDescription")
    private String formattedDatetimeDescription;

    /**
     * Text describing performance date and time
     */
    @JsonProperty("DatetimeDescription")
    private String datetimeDescription;

    /**
     * Venue instance
     */
    @JsonProperty("Venue")
    private Venue venue;

    /**
     * ArrayList of price categories
     */
    @JsonProperty("PriceCategories")
    private ArrayList<PriceCategory> priceCategories;

    /**
     * Out ID of venue
     */
    @JsonProperty("IdVenueOut")
    private int idVenueOut;

    /**
     * City instance
     */
    @JsonProperty("City")
    private City city;

    /**
     * Unique performance code
     */
    @JsonProperty("Code")
    private String code;

    @JsonProperty("Currency")
    private Currency currency;

    @JsonProperty("Sectors")
    private ArrayList<Sector> sectors;

    /**
     * Filled by the String-based setLocality, not directly from a JSON field.
     */
    private Locality locality;

    @JsonProperty("ImageUrl")
    private String imageUrl;

    /**
     * hasQuickPurchase and hasDiscounts are filled through their annotated setters.
     */
    private boolean hasQuickPurchase;

    private boolean hasDiscounts;

    @JsonProperty("MaxTicketCountAllowed")
    private int maxTicketCountAllowed;

    @JsonProperty("IsNSeatVenue")
    private boolean isNSeatVenue;

    @JsonProperty("PickupTypes")
    private ArrayList<PickupType> pickupTypes;

    @JsonProperty("PayOptions")
    private ArrayList<PayOption> payOptions;

    @JsonProperty("TurniketCheck")
    private boolean turniketVerify;

    @JsonProperty("ShowHiddenSeats")
    private boolean showFreeSeats;

    @JsonProperty("HasDiscountTypes")
    private String[] usedDiscountTypes;

    @JsonProperty("HidePerformanceDate")
    private boolean hideDate;

    @JsonProperty("Count")
    private int ticketsCount;

    /**
     * Filled from the OnlyWww JSON value through setWebPurchaseOnly.
     */
    private boolean webPurchaseOnly;

    @JsonProperty("StartSaleWWW")
    private Date startSale;

    private boolean queueActive;

    @JsonProperty("FrontId")
    private int queueId;

    @JsonProperty("ResaleAvailable")
    private boolean resaleAvailable;
}

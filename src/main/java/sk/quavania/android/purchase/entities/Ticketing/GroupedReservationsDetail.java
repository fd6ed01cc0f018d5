/*
 * Holds one reservation's payment, pickup and barcode details together with a list of per-event
 * seat groups. It is filled either from JSON by Jackson or by copying an EventReservation. The
 * copying constructor leaves the group list empty, so callers add groups through getEventsGroup or
 * replace the list with setEventGroup. getSummaryPrice walks those groups to total seat and
 * insurance prices. The object travels between Android components as a Parcelable, and
 * writeToParcel and the Parcel constructor must handle the fields in the very same order.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra fields from the server do
 * not break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupedReservationsDetail implements Parcelable {
    @JsonProperty("ID_Reservation")
    private int ID_Reservation;
    @JsonProperty("ID_Cardpay")
    private int ID_Cardpay;
    @JsonProperty("ReservationNumber")
    private String reservationNumber;
    @JsonProperty("ValidTill")
    private Date validTill;
    @JsonProperty("DateOfPayment")
    private Date dateOfPayment;

    @JsonProperty("Currency")
    private Currency currency;

    @JsonProperty("PickupType")
    private PickupType pickupType;
    @JsonProperty("IsPayed")
    private boolean isPayed;
    @JsonProperty("Locality")
    private String location;
    @JsonProperty("Url")
    private String url;
    /**
     * Each group in this list holds one event, its performance, its organizer and the seats
     * reserved for it. The list is set by the copying constructor or by setEventGroup.
     */
    private ArrayList<ReservationDetailGroup> eventsGroup;
    @JsonProperty("CreatedDate")
    private Date createdDate;
    @JsonProperty("VariableNumber")
    private int variableNumber;
    @JsonProperty("IsTemporary")
    private boolean isTemporary;
    @JsonProperty("BarcodeType")
    private TicketBarcodeType barcodeType;

    public GroupedReservationsDetail() {
    }

    /**
     * Copies every scalar field one for one from the given reservation. It starts with an empty,
     * mutable group list rather than null, so getSummaryPrice returns 0 until groups are added.
     */
    public GroupedReservationsDetail(EventReservation eventReservation) {
        this.ID_Reservation = eventReservation.getID_Reservation();
        this.reservationNumber = eventReservation.getReservationNumber();
        this.validTill = eventReservation.getValidTill();
        this.dateOfPayment = eventReservation.getDateOfPayment();
        this.pickupType = eventReservation.getPickupType();
        this.ID_Cardpay = eventReservation.getID_Cardpay();
        this.location = eventReservation.getLocation();
        this.currency = eventReservation.getCurrency();
        this.isPayed = eventReservation.isPayed();
        this.url = eventReservation.getUrl();
        this.createdDate = eventReservation.getCreatedDate();
        this.variableNumber = eventReservation.getVariableNumber();
        this.isTemporary = eventReservation.isTemporary();
        this.barcodeType = eventReservation.getBarcodeType();
        this.eventsGroup = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TicketBarcodeType getBarcodeType() {
        return barcodeType;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Date getDateOfPayment() {
        return dateOfPayment;
    }

    public ArrayList<ReservationDetailGroup> getEventsGroup() {
        return eventsGroup;
    }

    public int getID_Cardpay() {
        return ID_Cardpay;
    }

    public int getID_Reservation() {
        return ID_Reservation;
    }

    public String getLocation() {
        return location;
    }

    public PickupType getPickupType() {
        return pickupType;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    /**
     * Adds each seat's price, plus its insurance price when the seat has insurance, across all
     * groups. For example, seats at 10.0 and 12.5, the second insured at 1.5, give 10.0 + 12.5 +
     * 1.5 = 24.0. The sum is a float, so rounding of decimal amounts can show in the result.
     */
    public float getSummaryPrice() {
        float result = 0f;
        for (ReservationDetailGroup reservationDetailGroup : eventsGroup) {
            for (Seat seat : reservationDetailGroup.getSeats()) {
                result += seat.getPrice();
                if (seat.getInsurance() != null)
                    result += seat.getInsurance().getPrice();
            }
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    public Date getValidTill() {
        return validTill;
    }

    public int getVariableNumber() {
        return variableNumber;
    }

    public boolean isPayed() {
        return isPayed;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

    public void setBarcodeType(TicketBarcodeType barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setDateOfPayment(Date dateOfPayment) {
        this.dateOfPayment = dateOfPayment;
    }

    /**
     * Replaces the whole list, so the reference passed in is the one later returned by
     * getEventsGroup and summed by getSummaryPrice.
     */
    public void setEventGroup(ArrayList<ReservationDetailGroup> eventsGroup) {
        this.eventsGroup = eventsGroup;
    }

    public void setID_Cardpay(int ID_Cardpay) {
        this.ID_Cardpay = ID_Cardpay;
    }

    public void setID_Reservation(int ID_Reservation) {
        this.ID_Reservation = ID_Reservation;
    }

    public void setIsPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public void setIsTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPickupType(PickupType pickupType) {
        this.pickupType = pickupType;
    }

    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    public void setVariableNumber(int variableNumber) {
        this.variableNumber = variableNumber;
    }

    /**
     * The field order here is the wire format. The Parcel constructor reads the same fields in the
     * same order, so adding, removing or moving a field needs the same change in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID_Reservation);
        dest.writeString(this.reservationNumber);
        // Each date is sent as the epoch-millisecond long from getTime() so it fits one writeLong,
        // and the reader rebuilds it with new Date(long).
        dest.writeLong(this.validTill != null ? this.validTill.getTime() : -1);
        dest.writeLong(this.dateOfPayment != null ? this.dateOfPayment.getTime() : -1);
        // Nested Parcelables are written together with their class name, and a null pickup type or
        // currency is written as null and read back as null.
        dest.writeParcelable(this.pickupType, flags);
        dest.writeInt(this.ID_Cardpay);
        dest.writeString(this.location);
        dest.writeParcelable(this.currency, flags);
        dest.writeByte(this.isPayed ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeInt(this.variableNumber);
        dest.writeByte(this.isTemporary ? (byte) 1 : (byte) 0);
        // Stored as the enum ordinal, which the reader maps back through
        // TicketBarcodeType.values(). Reordering the enum constants would make earlier parcels
        // decode to a different barcode type.
        dest.writeInt(this.barcodeType.ordinal());
        // A null list is written as a length of -1, and createTypedArrayList reads it back as
        // null.
        dest.writeTypedList(this.eventsGroup);
    }

    /**
     * Rebuilds the object field by field in exactly the order writeToParcel used. It is reached
     * through CREATOR.
     */
    protected GroupedReservationsDetail(Parcel in) {
        this.ID_Reservation = in.readInt();
        this.reservationNumber = in.readString();
        long tmpValidTill = in.readLong();
        // -1 marks a date that was null when written
        this.validTill = tmpValidTill == -1 ? null : new Date(tmpValidTill);
        long tmpDateOfPayment = in.readLong();
        this.dateOfPayment = tmpDateOfPayment == -1 ? null : new Date(tmpDateOfPayment);
        this.pickupType = in.readParcelable(PickupType.class.getClassLoader());
        this.ID_Cardpay = in.readInt();
        this.location = in.readString();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.isPayed = in.readByte() != 0;
        this.url = in.readString();
        long tmpCreatedDate = in.readLong();
        this.createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
        this.variableNumber = in.readInt();
        this.isTemporary = in.readByte() != 0;
        this.barcodeType = TicketBarcodeType.values()[in.readInt()];
        this.eventsGroup = in.createTypedArrayList(ReservationDetailGroup.CREATOR);
    }

    /**
     * Android looks up this field by name to rebuild instances, and to allocate arrays of them,
     * when a parcel is read.
     */
    public static final Parcelable.Creator<GroupedReservationsDetail> CREATOR = new Parcelable.Creator<GroupedReservationsDetail>() {
        @Override
        public GroupedReservationsDetail createFromParcel(Parcel source) {
            return new GroupedReservationsDetail(source);
        }

        @Override
        public GroupedReservationsDetail[] newArray(int size) {
            return new GroupedReservationsDetail[size];
        }
    };
}

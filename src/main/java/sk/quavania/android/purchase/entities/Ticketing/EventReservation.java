/*
 * Holds one reservation or sale as read from JSON by Jackson and passes it between Android
 * components as a Parcelable. It decides whether a ticket is future or past from the payment flag
 * and the linked performance's begin and end times, and offers two comparators that order
 * reservations by performance start. writeToParcel and readFromParcel must handle the same fields
 * in the same order with matching encodings. Nullable dates travel as -1, booleans as a byte, and
 * the barcode type as its enum name.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;

/**
 * JSON properties without a matching field are skipped instead of failing deserialization, so the
 * server may send extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventReservation implements Parcelable {

    /**
     * Číslo rezervácie.
     */
    @JsonProperty("ID_Reservation")
    private int ID_Reservation;

    /**
     * Event.
     */
    @JsonProperty("Event")
    private Event event;

    /**
     * Predstavenie.
     */
    @JsonProperty("Performance")
    private Performance performance;

    /**
     * Organizátor.
     */
    @JsonProperty("Organizer")
    private Organizer organizer;

    /**
     * Zoznam miest.
     */
    @JsonProperty("Seats")
    private ArrayList<Seat> seats;

    /**
     * Rezervačné číslo.
     */
    @JsonProperty("ReservationNumber")
    private String reservationNumber;

    /**
     * Platná do.
     */
    @JsonProperty("ValidTill")
    private Date validTill;

    /**
     * Typ vyzdvihnutia lístkov.
     */
    @JsonProperty("PickupType")
    private PickupType pickupType;

    /**
     * ID_CardPay.
     */
    @JsonProperty("ID_Cardpay")
    private int ID_Cardpay;

    /**
     * Dátum platby.
     */
    @JsonProperty("DateOfPayment")
    private Date dateOfPayment;

    /**
     * Lokalita.
     */
    @JsonProperty("Locality")
    private String location;

    /**
     * Mena.
     */
    @JsonProperty("Currency")
    private Currency currency;

    /**
     * Príznak či je objednávka uhradená.
     */
    @JsonProperty("IsPayed")
    private boolean isPayed;

    /**
     * URL.
     */
    @JsonProperty("Url")
    private String url;

    /**
     * Dátum kedy bola vytvorená.
     */
    @JsonProperty("CreatedDate")
    private Date createdDate;

    /**
     * Variabilný symbol.
     */
    @JsonProperty("VariableNumber")
    private int variableNumber;

    /**
     * Príznak či sa jedna o rezerváciu (dočasnú) alebo predaj.
     */
    @JsonProperty("IsTemporary")
    private boolean isTemporary;

    /**
     * Typ čiarového kódu.
     */
    @JsonProperty("BarcodeType")
    private TicketBarcodeType barcodeType;

    /**
     * Jackson needs this no-argument constructor to create the object before filling the annotated
     * fields.
     */
    public EventReservation() {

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

    public Event getEvent() {
        return event;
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

    public Organizer getOrganizer() {
        return organizer;
    }

    public Performance getPerformance() {
        return performance;
    }

    public PickupType getPickupType() {
        return pickupType;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this
     * reservation.
     */
    public ArrayList<Seat> getSeats() {
        return seats;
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

    /**
     * Vráti informáciu či je budúca vstupenka.
     *
     * @return Vráti informáciu či je budúca vstupenka.
     */
    public boolean isFutureTicket() {
        // Unpaid reservations are never future, so isPastTicket reports every unpaid reservation
        // as past.
        if (!this.isPayed()) {
            return false;
        }

        // Covers a performance whose begin is later than its end. It stays future for four hours
        // after it begins (4 * 3600 * 1000 = 14,400,000 ms). For example, with a begin of 20:00
        // and a check at 23:30, the cutoff is 19:30, so the begin is after it and the result is
        // true. Requires getPerformance() to be non-null, otherwise a NullPointerException is
        // thrown.
        if (this.getPerformance().getBeginInMilliseconds() > this.getPerformance().getEndInMilliseconds()
                && this.getPerformance().getBegin().after(new Date(System.currentTimeMillis() - 4 * 3600 * 1000))) {
            return true;
        }

        // Normal case: the ticket stays future until the performance's end time has passed.
        if (this.getPerformance().getEnd().after(new Date(System.currentTimeMillis()))) {
            return true;
        }

        return false;
    }

    /**
     * Vráti informáciu či je minulá vstupenka.
     *
     * @return Vráti informáciu či je minulá vstupenka.
     */
    public boolean isPastTicket() {
        // Exact complement of isFutureTicket, so unpaid and finished tickets both count as past.
        return !this.isFutureTicket();
    }

    /**
     * Vráti informáciu či je objednávka uhradená.
     *
     * @return Vráti informáciu či je objednávka uhradená.
     */
    public boolean isPayed() {
        return isPayed;
    }

    /**
     * Vráti informáciu či sa jedna o rezerváciu (dočasnú) alebo predaj.
     *
     * @return Vráti informáciu či sa jedna o rezerváciu (dočasnú) alebo predaj.
     */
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

    public void setEvent(Event event) {
        this.event = event;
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

    public void setOrganizer(Organizer organizer) {
        this.organizer = organizer;
    }

    public void setPerformance(Performance performance) {
        this.performance = performance;
    }

    public void setPickupType(PickupType pickupType) {
        this.pickupType = pickupType;
    }

    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    public void setSeats(ArrayList<Seat> seats) {
        this.seats = seats;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readFromParcel field by field. Inserting or moving one write
     * shifts every later read and corrupts the rebuilt object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID_Reservation);
        // writeParcelable also stores the class name, which lets readParcelable rebuild the nested
        // objects, including null ones.
        dest.writeParcelable(this.event, flags);
        dest.writeParcelable(this.performance, flags);
        dest.writeParcelable(this.organizer, flags);
        // Pairs with createTypedArrayList on read. Item class names are not stored, so the reader
        // must supply Seat.CREATOR.
        dest.writeTypedList(this.seats);
        dest.writeString(this.reservationNumber);
        // A null date is written as -1 and read back as null. Any other value is milliseconds
        // since the epoch.
        dest.writeLong(this.validTill != null ? this.validTill.getTime() : -1);
        dest.writeParcelable(this.pickupType, flags);
        dest.writeInt(this.ID_Cardpay);
        dest.writeLong(this.dateOfPayment != null ? this.dateOfPayment.getTime() : -1);
        dest.writeString(this.location);
        dest.writeParcelable(this.currency, flags);
        // Stored as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (this.isPayed ? 1 : 0));
        dest.writeString(this.url);
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeInt(this.variableNumber);
        dest.writeByte((byte) (this.isTemporary ? 1 : 0));
        // The enum travels by its name(). A null type writes a null string, so the reader can skip
        // valueOf.
        dest.writeString(this.barcodeType != null ? this.barcodeType.name() : null);
    }

    protected EventReservation(Parcel in) {
        // Sharing readFromParcel keeps the read order in one place, matching writeToParcel.
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.ID_Reservation = in.readInt();
        this.event = in.readParcelable(Event.class.getClassLoader());
        this.performance = in.readParcelable(Performance.class.getClassLoader());
        this.organizer = in.readParcelable(Organizer.class.getClassLoader());
        // Rebuilds the seat list with Seat.CREATOR, the counterpart of writeTypedList above.
        this.seats = in.createTypedArrayList(Seat.CREATOR);
        this.reservationNumber = in.readString();
        long tmpValidTill = in.readLong();
        this.validTill = tmpValidTill == -1 ? null : new Date(tmpValidTill);
        this.pickupType = in.readParcelable(PickupType.class.getClassLoader());
        this.ID_Cardpay = in.readInt();
        long tmpDateOfPayment = in.readLong();
        this.dateOfPayment = tmpDateOfPayment == -1 ? null : new Date(tmpDateOfPayment);
        this.location = in.readString();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.isPayed = in.readByte() != 0;
        this.url = in.readString();
        long tmpCreatedDate = in.readLong();
        this.createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
        this.variableNumber = in.readInt();
        this.isTemporary = in.readByte() != 0;
        // A null string leaves barcodeType null. Otherwise valueOf needs the exact constant name,
        // which name() produced on write.
        String barCode = in.readString();
        if (barCode != null) {
            this.barcodeType = TicketBarcodeType.valueOf(barCode);
        }
    }

    /**
     * Android calls createFromParcel when reading this type back, for example through
     * readParcelable, and newArray for typed arrays.
     */
    public static final Parcelable.Creator<EventReservation> CREATOR = new Parcelable.Creator<EventReservation>() {
        @Override
        public EventReservation createFromParcel(Parcel source) {
            return new EventReservation(source);
        }

        @Override
        public EventReservation[] newArray(int size) {
            return new EventReservation[size];
        }
    };


    /**
     * Sortuje zostupne podla datumu/casu konania predstavenia.
     */
    public static class StartDateTimeComparatorDescending implements Comparator<EventReservation> {
        @Override
        public int compare(EventReservation eventReservation1, EventReservation eventReservation2) {

            // A null on either side compares as equal, so nulls do not reach the performance
            // lookup below.
            if (eventReservation1 == null || eventReservation2 == null) {
                return 0;
            }

            // equals is not overridden in this class, so this is a reference check: comparing an
            // object with itself returns 0.
            if (eventReservation1.equals(eventReservation2)) {
                return 0;
            }

            // Compares begin times in whole seconds and negates the result, so later performances
            // sort first. Example: begins at 2000 s and 1000 s give 1000, negated to -1000, so the
            // first reservation precedes the second. Starts within the same second compare as 0.
            return -(int) ((eventReservation1.getPerformance().getBegin().getTime() / 1000) - (eventReservation2.getPerformance().getBegin().getTime() / 1000));
        }
    }

    /**
     * Sortované vzostupne podla casu konania predstavenia.
     */
    public static class StartDateTimeComparator implements Comparator<EventReservation> {
        @Override
        public int compare(EventReservation eventReservation1, EventReservation eventReservation2) {

            if (eventReservation1 == null || eventReservation2 == null) {
                return 0;
            }

            if (eventReservation1.equals(eventReservation2)) {
                return 0;
            }

            // The same seconds difference without negation, so earlier performances sort first.
            // Example: 1000 s against 2000 s gives -1000, and the first reservation comes first.
            return (int) ((eventReservation1.getPerformance().getBegin().getTime() / 1000) - (eventReservation2.getPerformance().getBegin().getTime() / 1000));
        }
    }
}

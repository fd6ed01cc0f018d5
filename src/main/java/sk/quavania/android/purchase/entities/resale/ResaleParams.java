/*
 * Holds the resale settings for one performance, filled from a server JSON object by Jackson and
 * passed between Android components as a Parcelable. Jackson fills the fields through the private
 * annotated setters, which map short JSON keys onto named fields. The rest of the app reads them
 * through the public getters and through the is... checks, which are derived from the fee and
 * reference values. setEventInfo can later replace the event name, start, description and venue
 * with a ticket package's values. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order and types, so any new field has to be added to both at the same
 * position.
 */
package sk.quavania.android.purchase.entities.resale;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.Performance.PayOption;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.android.purchase.entities.Ticketing.PickupType;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.Venue;
import sk.quavania.library.Locality;

/**
 * Unknown JSON keys are skipped rather than failing the parse, so the server may send extra
 * fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResaleParams implements Parcelable{

    /**
     * Jackson resolves id_RTyp either by constant name or, with its default settings, by numeric
     * index, and the parcel code stores the ordinal. Reordering or inserting constants therefore
     * changes what received and stored values mean.
     */
    public enum  ResaleType {
        SamePrice,
        SameOrHigherPrice,
        SameOrLowerPrice,
        AnyPrice
    }

    private Date from;
    private Date to;
    /**
     * Used when the JSON has no id_RTyp. An object rebuilt from a Parcel where this was null stays
     * null.
     */
    private ResaleType resaleType = ResaleType.SamePrice;
    /**
     * Starts as an empty Venue so getVenue returns an object even when the JSON has no Venue key.
     * setVenue and setEventInfo replace it.
     */
    private Venue venue = new Venue();
    private Locality locality;
    /**
     * The eight provision fields come as constant and percentage pairs, split between Tp and
     * organiser and between seller and buyer. Each is 0.0 when its key is absent.
     */
    private double provisionTpConstSeller;
    private double provisionTpConstBuyer;
    private double provisionTpPercentSeller;
    private double provisionTpPercentBuyer;
    /**
     * Each reference id is 0 when its key is missing. For the organiser ids, a nonzero value is
     * exactly what isProvisionOrganiserBuyer and isProvisionOrganiserSeller test.
     */
    private int performanceRefTpBuyer;
    private int performanceRefOrganiserBuyer;
    private int performanceRefOrganiserSeller;
    private double provisionOrganiserConstSeller;
    private double provisionOrganiserConstBuyer;
    private double provisionOrganiserPercentSeller;
    private double provisionOrganiserPercentBuyer;
    private CompanyDetails operator;
    private CompanyDetails organiser;
    private int resaleParamsId;

    private String currencyInterational;
    private String currencySymbol;

    private String eventName;
    private Date begin;
    private String dateTimeDescription;
    /**
     * Starts empty, so after JSON parsing callers can iterate it without a null check unless the
     * JSON carries an explicit null.
     */
    @JsonProperty("SpecialTermsAcceptElements")
    private ArrayList<SpecialTermsAcceptElements> specialElements = new ArrayList<>();

    /**
     * Unlike specialElements, pickupTypes and payOptions have no initial value and stay null when
     * their keys are absent.
     */
    @JsonProperty("PickupTypes")
    private ArrayList<PickupType> pickupTypes;
    @JsonProperty("PayOptions")
    private ArrayList<PayOption> payOptions;

    @JsonProperty("datum_od")
    private void setFrom(Date from) {
        this.from = from;
    }

    @JsonProperty("datum_do")
    private void setTo(Date to) {
        this.to = to;
    }

    @JsonProperty("id_RTyp")
    private void setResaleType(ResaleType resaleType) {
        this.resaleType = resaleType;
    }

    /**
     * Converts the entities.Venue.Venue object from the JSON into the simple Venue stored here,
     * copying name, address and postal code, and only the city's name. The incoming venue and its
     * city must be non-null, since both are dereferenced.
     */
    @JsonProperty("Venue")
    private void setVenue(sk.quavania.android.purchase.entities.Venue.Venue venue) {
        this.venue = new Venue();
        this.venue.setName(venue.getName());
        this.venue.setAddress(venue.getAddress());
        this.venue.setCity(venue.getCity().getName());
        this.venue.setPostalCode(venue.getPostalCode());
    }

    /**
     * The JSON carries the locality as a name string. Locality.fromName turns it into the enum
     * that getLocality returns and that the parcel code stores by ordinal.
     */
    @JsonProperty("Locality")
    private void setLocality(String locality) {
        this.locality = Locality.fromName(locality);
    }

    @JsonProperty("tp_p_k")
    private void setProvisionTpConstSeller(double provisionTpConstSeller) {
        this.provisionTpConstSeller = provisionTpConstSeller;
    }

    @JsonProperty("tp_k_k")
    private void setProvisionTpConstBuyer(double provisionTpConstBuyer) {
        this.provisionTpConstBuyer = provisionTpConstBuyer;
    }

    @JsonProperty("tp_p_p")
    private void setProvisionTpPercentSeller(double provisionTpPercentSeller) {
        this.provisionTpPercentSeller = provisionTpPercentSeller;
    }

    @JsonProperty("tp_k_p")
    private void setProvisionTpPercentBuyer(double provisionTpPercentBuyer) {
        this.provisionTpPercentBuyer = provisionTpPercentBuyer;
    }

    @JsonProperty("ID_ps_tp_k")
    private void setPerformanceRefTpBuyer(int performanceRefTpBuyer) {
        this.performanceRefTpBuyer = performanceRefTpBuyer;
    }

    @JsonProperty("ID_ps_o_k")
    private void setPerformanceRefOrganiserBuyer(int performanceRefOrganiser) {
        this.performanceRefOrganiserBuyer = performanceRefOrganiser;
    }

    @JsonProperty("ID_ps_o_p")
    private void setPerformanceRefOrganiserSeller(int performanceRefOrganiserSeller) {
        this.performanceRefOrganiserSeller = performanceRefOrganiserSeller;
    }

    @JsonProperty("o_p_k")
    private void setProvisionOrganiserConstSeller(double provisionOrganiserConstSeller) {
        this.provisionOrganiserConstSeller = provisionOrganiserConstSeller;
    }

    @JsonProperty("o_k_k")
    private void setProvisionOrganiserConstBuyer(double provisionOrganiserConstBuyer) {
        this.provisionOrganiserConstBuyer = provisionOrganiserConstBuyer;
    }

    @JsonProperty("o_p_p")
    private void setProvisionOrganiserPercentSeller(double provisionOrganiserPercentSeller) {
        this.provisionOrganiserPercentSeller = provisionOrganiserPercentSeller;
    }

    @JsonProperty("o_k_p")
    private void setProvisionOrganiserPercentBuyer(double provisionOrganiserPercentButer) {
        this.provisionOrganiserPercentBuyer = provisionOrganiserPercentButer;
    }

    @JsonProperty("Operator")
    private void setOperator(CompanyDetails operator) {
        this.operator = operator;
    }

    @JsonProperty("Organiser")
    private void setOrganiser(CompanyDetails organiser) {
        this.organiser = organiser;
    }

    @JsonProperty("id_RParams")
    private void setResaleParamsId(int resaleParamsId) {
        this.resaleParamsId = resaleParamsId;
    }

    @JsonProperty("CurrencyInternacional")
    private void setCurrencyInterational(String currencyInterational) {
        this.currencyInterational = currencyInterational;
    }

    @JsonProperty("CurrencySymbol")
    private void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    @JsonProperty("podujatie_TP")
    private void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @JsonProperty("zaciatok")
    private void setBegin(Date begin) {
        this.begin = begin;
    }

    @JsonProperty("DatetimeDescription")
    private void setDateTimeDescription(String dateTimeDescription) {
        this.dateTimeDescription = dateTimeDescription;
    }

    public CompanyDetails getOperator() {
        return operator;
    }

    public CompanyDetails getOrganiser() {
        return organiser;
    }


    public ArrayList<PickupType> getPickupTypes() {
        return pickupTypes;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public ResaleType getResaleType() {
        return resaleType;
    }

    public double getProvisionTpConstSeller() {
        return provisionTpConstSeller;
    }

    public double getProvisionTpConstBuyer() {
        return provisionTpConstBuyer;
    }

    public double getProvisionTpPercentSeller() {
        return provisionTpPercentSeller;
    }

    public double getProvisionTpPercentBuyer() {
        return provisionTpPercentBuyer;
    }

    public double getProvisionOrganiserConstSeller() {
        return provisionOrganiserConstSeller;
    }

    public double getProvisionOrganiserConstBuyer() {
        return provisionOrganiserConstBuyer;
    }

    public double getProvisionOrganiserPercentSeller() {
        return provisionOrganiserPercentSeller;
    }

    public double getProvisionOrganiserPercentBuyer() {
        return provisionOrganiserPercentBuyer;
    }

    public int getResaleParamsId() {
        return resaleParamsId;
    }

    public int getPerformanceRefTpBuyer() {
        return performanceRefTpBuyer;
    }

    public int getPerformanceRefOrganiserBuyer() {
        return performanceRefOrganiserBuyer;
    }

    public int getPerformanceRefOrganiserSeller() {
        return performanceRefOrganiserSeller;
    }

    public String getCurrencyInterational() {
        return currencyInterational;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public Locality getLocality() {
        return locality;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getBegin() {
        return begin;
    }

    public String getDateTimeDescription() {
        return dateTimeDescription;
    }

    public Venue getVenue() {
        return venue;
    }

    /**
     * Overwrites the event name, start, formatted date text and venue with the ticket package's
     * values, replacing whatever was read from JSON for those four fields.
     */
    public void setEventInfo(TicketPackage tp) {
        eventName = tp.getName();
        begin = tp.getDate();
        dateTimeDescription = tp.getDateFormatted();
        venue = tp.getVenue();
    }

    public ArrayList<SpecialTermsAcceptElements> getSpecialElements() {
        return specialElements;
    }

    public ArrayList<PayOption> getPayOptions() { return payOptions;}


    /**
     * Has no setter, so Jackson sets this private field directly through the field annotation. It
     * stays false when the key is missing.
     */
    @JsonProperty("TurniketCheck")
    private boolean turniketVerify;

    public boolean isTurniketVerify() { return turniketVerify;}


    /**
     * True whenever an organiser reference id is set for the buyer, whatever the organiser fee
     * amounts are. For example, reference 0 with a constant fee of 2.0 gives false.
     */
    public boolean isProvisionOrganiserBuyer() {
        return performanceRefOrganiserBuyer != 0;
    }

    public boolean isProvisionOrganiserSeller() {
        return performanceRefOrganiserSeller != 0;
    }

    /**
     * Requires both the constant and the percentage seller fee to be nonzero. A constant of 0.5
     * with a percentage of 0 gives false, while 0.5 with 3 gives true. The buyer check below
     * follows the same rule.
     */
    public boolean isProvisionTpSeller() {

        return (provisionTpConstSeller != 0 && provisionTpPercentSeller != 0);
    }

    public boolean isProvisionTpBuyer() {

        return (provisionTpConstBuyer != 0 && provisionTpPercentBuyer != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A nullable Date is written as epoch milliseconds, with -1 marking null. The Parcel
        // constructor maps -1 back to null.
        dest.writeLong(from != null ? from.getTime() : -1);
        dest.writeLong(to != null ? to.getTime() : -1);
        // Enums travel as ordinals with -1 for null, so the writer and the reader must share the
        // same constant order.
        dest.writeInt(this.resaleType == null ? -1 : this.resaleType.ordinal());
        dest.writeDouble(this.provisionTpConstSeller);
        dest.writeDouble(this.provisionTpConstBuyer);
        dest.writeDouble(this.provisionTpPercentSeller);
        dest.writeDouble(this.provisionTpPercentBuyer);
        dest.writeInt(this.performanceRefTpBuyer);
        dest.writeInt(this.performanceRefOrganiserBuyer);
        dest.writeInt(this.performanceRefOrganiserSeller);
        dest.writeDouble(this.provisionOrganiserConstSeller);
        dest.writeDouble(this.provisionOrganiserConstBuyer);
        dest.writeDouble(this.provisionOrganiserPercentSeller);
        dest.writeDouble(this.provisionOrganiserPercentBuyer);
         // writeParcelable records the object's class before its content and handles null, which
         // is why the reader passes a class loader to readParcelable.
         dest.writeParcelable(operator, flags);
         dest.writeParcelable(organiser, flags);
        dest.writeInt(this.resaleParamsId);
        dest.writeString(this.currencyInterational);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.eventName);
        dest.writeLong(begin != null ? begin.getTime() : -1);
        dest.writeString(this.dateTimeDescription);
        dest.writeParcelable(venue, flags);
        // writeTypedList writes a count, with a marker for a null list, followed by each element.
        // The reader must use each element type's CREATOR in this same order: pick-up types, pay
        // options, then special elements.
        dest.writeTypedList(pickupTypes);
        dest.writeTypedList(payOptions);
        dest.writeTypedList(specialElements);
        // The flag is stored as one byte, 1 for true and 0 for false, and read back as true for
        // any nonzero byte.
        dest.writeByte(turniketVerify ? (byte) 1 : (byte) 0);
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
    }

    /**
     * Jackson uses this to create the instance before calling the annotated setters.
     */
    public ResaleParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A mismatch in order or type
     * shifts every later read and yields wrong values or an exception.
     */
    protected ResaleParams(Parcel in) {
        long tmpFrom = in.readLong();
        this.from = tmpFrom == -1 ? null : new Date(tmpFrom);
        long tmpTo = in.readLong();
        this.to = tmpTo == -1 ? null : new Date(tmpTo);
        int tmpResaleType = in.readInt();
        // values()[n] throws ArrayIndexOutOfBoundsException if n is not a valid ordinal of the
        // current enum.
        this.resaleType = tmpResaleType == -1 ? null : ResaleType.values()[tmpResaleType];
        this.provisionTpConstSeller = in.readDouble();
        this.provisionTpConstBuyer = in.readDouble();
        this.provisionTpPercentSeller = in.readDouble();
        this.provisionTpPercentBuyer = in.readDouble();
        this.performanceRefTpBuyer = in.readInt();
        this.performanceRefOrganiserBuyer = in.readInt();
        this.performanceRefOrganiserSeller = in.readInt();
        this.provisionOrganiserConstSeller = in.readDouble();
        this.provisionOrganiserConstBuyer = in.readDouble();
        this.provisionOrganiserPercentSeller = in.readDouble();
        this.provisionOrganiserPercentBuyer = in.readDouble();
        this.operator = in.readParcelable(CompanyDetails.class.getClassLoader());
        this.organiser = in.readParcelable(CompanyDetails.class.getClassLoader());
        this.resaleParamsId = in.readInt();
        this.currencyInterational = in.readString();
        this.currencySymbol = in.readString();
        this.eventName = in.readString();
        long tmpBegin = in.readLong();
        this.begin = tmpBegin == -1 ? null : new Date(tmpBegin);
        this.dateTimeDescription = in.readString();
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        this.pickupTypes = in.createTypedArrayList(PickupType.CREATOR);
        this.payOptions = in.createTypedArrayList(PayOption.CREATOR);
        this.specialElements = in.createTypedArrayList(SpecialTermsAcceptElements.CREATOR);
        this.turniketVerify = in.readByte() != 0;
        int tmpLocality = in.readInt();
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
    }

    /**
     * Used by Android, and by TicketResaleWrapper through readParcelable, to rebuild instances
     * from a Parcel.
     */
    public static final Parcelable.Creator<ResaleParams> CREATOR = new Parcelable.Creator<ResaleParams>() {
        @Override
        public ResaleParams createFromParcel(Parcel source) {
            return new ResaleParams(source);
        }

        @Override
        public ResaleParams[] newArray(int size) {
            return new ResaleParams[size];
        }
    };
}

/*
 * Holds one ticket reservation, filled from JSON through the annotated setters and passed between
 * Android components as a Parcelable. Several JSON keys differ from the Java names, so the
 * annotations decide what binds to what, and JSON keys with no matching setter are skipped.
 * writeToParcel and readFromParcel must handle the same fields in the same order and with the same
 * types, because a Parcel is read back by position. Nullable dates travel as longs, with -1
 * marking null.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import sk.quavania.android.purchase.entities.Event.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reservations implements Parcelable {

    private Date begin;
    private Currency currency;
    private Date dateOfPayment;
    private String datetimeDescription;
    private Event event;
    private String formattedDatetimeDescription;
    private String formattedPrice;
    private int ID;
    private int ID_Cardpay;
    private int ID_Performance;
    private float insurancePrice;
    private boolean isPayed;
    private String location;
    private PickupType pickupType;
    private float price;
    private String reservationNumber;
    private int seatsCount;
    private String url;
    private Date validTill;

    /**
     * Called by CREATOR to rebuild an instance. It delegates to readFromParcel so the read side of
     * the parcel layout sits in one method.
     */
    protected Reservations(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public Reservations() {
    }

    /**
     * Android looks up this static CREATOR field to unparcel a Reservations; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Reservations> CREATOR = new Parcelable.Creator<Reservations>() {
        public Reservations createFromParcel(Parcel in) {
            return new Reservations(in);
        }

        public Reservations[] newArray(int size) {
            return new Reservations[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side but not the other shifts every later read onto the wrong bytes.
     */
    private void readFromParcel(Parcel parcel) {
        ID = parcel.readInt();
        ID_Cardpay = parcel.readInt();
        ID_Performance = parcel.readInt();
        long tmpValidTill = parcel.readLong();
        // -1 is the null marker written by writeToParcel. Any other long becomes a Date with that
        // many milliseconds since the epoch, so 5000 gives new Date(5000).
        validTill = tmpValidTill == -1 ? null : new Date(tmpValidTill);
        long tmpDateOfPayment = parcel.readLong();
        dateOfPayment = tmpDateOfPayment == -1 ? null : new Date(tmpDateOfPayment);
        location = parcel.readString();
        // Nested Parcelables are loaded with their own class's loader. When null was written,
        // readParcelable gives back null.
        currency = parcel.readParcelable(Currency.class.getClassLoader());
        insurancePrice = parcel.readFloat();
        price = parcel.readFloat();
        formattedPrice = parcel.readString();
        seatsCount = parcel.readInt();
        // A boolean travels as an int, and only 1 reads back as true.
        isPayed = (parcel.readInt() == 1);
        url = parcel.readString();
        long tmpBegin = parcel.readLong();
        begin = tmpBegin == -1 ? null : new Date(tmpBegin);
        datetimeDescription = parcel.readString();
        formattedDatetimeDescription = parcel.readString();
        event = parcel.readParcelable(Event.class.getClassLoader());
        pickupType = parcel.readParcelable(PickupType.class.getClassLoader());
        reservationNumber = parcel.readString();
    }

    public Date getBegin() {
        return begin;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Date getDateOfPayment() {
        return dateOfPayment;
    }

    public String getDatetimeDescription() {
        return datetimeDescription;
    }

    public Event getEvent() {
        return event;
    }

    public String getFormattedDatetimeDescription() {
        return formattedDatetimeDescription;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public int getID() {
        return ID;
    }

    public int getID_Performance() {
        return ID_Performance;
    }

    public int getIdCardpay() {
        return ID_Cardpay;
    }

    public float getInsurancePrice() {
        return insurancePrice;
    }

    public String getLocation() {
        return location;
    }

    public PickupType getPickupType() {
        return pickupType;
    }

    public float getPrice() {
        return price;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public int getSeatsCount() {
        return seatsCount;
    }

    public String getUrl() {
        return url;
    }

    public Date getValidTill() {
        return validTill;
    }

    public boolean isPayed() {
        return isPayed;
    }

    @JsonProperty("Begin")
	public void setBegin(Date begin) {
		this.begin = begin;
	}

    @JsonProperty("Currency")
	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

    @JsonProperty("DateOfPayment")
	public void setDateOfPayment(Date dateOfPayment) {
		this.dateOfPayment = dateOfPayment;
	}

    @JsonProperty("DatetimeDescription")
	public void setDatetimeDescription(String datetimeDescription) {
		this.datetimeDescription = datetimeDescription;
	}

    @JsonProperty("Event")
	public void setEvent(Event event) {
		this.event = event;
	}

    @JsonProperty("FormattedDatetimeDescription")
	public void setFormattedDatetimeDescription(String formattedDatetimeDescription) {
		this.formattedDatetimeDescription = formattedDatetimeDescription;
	}

    @JsonProperty("FormattedPrice")
	public void setFormattedPrice(String formattedPrice) {
		this.formattedPrice = formattedPrice;
	}

    @JsonProperty("ID")
	public void setID(int iD) {
		ID = iD;
	}

    @JsonProperty("ID_Performance")
	public void setID_Performance(int iD_Performance) {
		ID_Performance = iD_Performance;
	}

    /**
     * Binds JSON key ID_Cardpay, although the getter and setter are spelled IdCardpay.
     */
    @JsonProperty("ID_Cardpay")
	public void setIdCardpay(int idCardpay) {
		ID_Cardpay = idCardpay;
	}

    @JsonProperty("InsurancePrice")
	public void setInsurancePrice(float insurancePrice) {
		this.insurancePrice = insurancePrice;
	}

    /**
     * JSON key IsPaid fills the field isPayed, so the two spellings must stay matched here.
     */
    @JsonProperty("IsPaid")
	public void setIsPayed(boolean isPayed) {
		this.isPayed = isPayed;
	}

    /**
     * JSON key Locality fills the location field.
     */
    @JsonProperty("Locality")
	public void setLocation(String location) {
		this.location = location;
	}

    @JsonProperty("PickupType")
	public void setPickupType(PickupType pickupType) {
		this.pickupType = pickupType;
	}

    @JsonProperty("Price")
	public void setPrice(float price) {
		this.price = price;
	}

    @JsonProperty("ReservationNumber")
	public void setReservationNumber(String reservationNumber) {
		this.reservationNumber = reservationNumber;
	}

    @JsonProperty("SeatsCount")
	public void setSeatsCount(int seatsCount) {
		this.seatsCount = seatsCount;
	}

    @JsonProperty("Url")
	public void setUrl(String url) {
		this.url = url;
	}

    @JsonProperty("ValidTill")
	public void setValidTill(Date validTill) {
		this.validTill = validTill;
	}

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(ID_Cardpay);
        dest.writeInt(ID_Performance);
        // A null date is written as -1 and any other date as its millisecond value, mirroring the
        // checks in readFromParcel.
        dest.writeLong(validTill != null ? validTill.getTime() : -1);
        dest.writeLong(dateOfPayment != null ? dateOfPayment.getTime() : -1);
        dest.writeString(location);
        dest.writeParcelable(currency, 0);
        dest.writeFloat(insurancePrice);
        dest.writeFloat(price);
        dest.writeString(formattedPrice);
        dest.writeInt(seatsCount);
        // Written as 1 or 0 to match the == 1 test on the read side.
        dest.writeInt(isPayed ? 1 : 0);
        dest.writeString(url);
        dest.writeLong(begin != null ? begin.getTime() : -1);
        dest.writeString(datetimeDescription);
        dest.writeString(formattedDatetimeDescription);
        dest.writeParcelable(event, 0);
        dest.writeParcelable(pickupType, 0);
        dest.writeString(reservationNumber);
    }
}

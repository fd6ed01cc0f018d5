/*
 * Holds the server's answer to a quick purchase: an ID, a payment URL, the price and currency, the
 * reservation IDs it covers, and a locality. The locality arrives as text and is turned into the
 * Locality enum, becoming null when the text names no constant. The object is passed between
 * Android components as a Parcelable, with the locality carried by its enum name.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import sk.quavania.library.Locality;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickbuyResponse implements Parcelable {
    @JsonProperty("ID")
    private int id;
    @JsonProperty("UrlToPay")
    private String urlToPay;
    @JsonProperty("Price")
    private float price;
    @JsonProperty("Currency")
    private Currency currency;
    @JsonProperty("ID_Reservations")
    private int[] reservationIds;
    /**
     * The field has no key of its own and is bound from JSON only through setLocality(String)
     * below.
     */
    private Locality locality;

    public QuickbuyResponse() {
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public Locality getLocality() {
        return locality;
    }

    public float getPrice() {
        return price;
    }

    public int[] getReservationIds() {
        return reservationIds;
    }

    public String getUrlToPay() {
        return urlToPay;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Jackson uses this overload for the "Locality" key. A null name, or one that matches no
     * Locality constant, leaves locality null instead of failing the whole parse.
     */
    @JsonProperty("Locality")
    public void setLocality(String localityName) {
        try {
            this.locality = localityName != null ? Locality.valueOf(localityName) : null;
        } catch (IllegalArgumentException ex) {
            this.locality = null;
        }
    }

    /**
     * For code that already holds an enum value; this overload carries no JSON mapping.
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setReservationIds(int[] reservationIds) {
        this.reservationIds = reservationIds;
    }

    public void setUrlToPay(String urlToPay) {
        this.urlToPay = urlToPay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.urlToPay);
        dest.writeFloat(this.price);
        dest.writeParcelable(this.currency, flags);
        // writeIntArray keeps a null array distinct from an empty one, and createIntArray restores
        // that difference.
        dest.writeIntArray(this.reservationIds);
        // locality is null when the server sent an unknown value
        dest.writeString(this.locality != null ? this.locality.name() : null);
    }

    /**
     * Reads the fields in writeToParcel's order. The stored locality name is passed to
     * Locality.valueOf, and a null name stays null.
     */
    protected QuickbuyResponse(Parcel in) {
        this.id = in.readInt();
        this.urlToPay = in.readString();
        this.price = in.readFloat();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.reservationIds = in.createIntArray();
        String localityName = in.readString();
        this.locality = localityName != null ? Locality.valueOf(localityName) : null;
    }

    public static final Parcelable.Creator<QuickbuyResponse> CREATOR = new Parcelable.Creator<QuickbuyResponse>() {
        @Override
        public QuickbuyResponse createFromParcel(Parcel source) {
            return new QuickbuyResponse(source);
        }

        @Override
        public QuickbuyResponse[] newArray(int size) {
            return new QuickbuyResponse[size];
        }
    };
}

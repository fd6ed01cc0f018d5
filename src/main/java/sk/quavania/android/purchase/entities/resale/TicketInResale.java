/*
 * Extends the base ticket with a resale place id and a resale price, both whole numbers read from
 * JSON, and appends them after the base fields in the parcel layout.
 */
package sk.quavania.android.purchase.entities.resale;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketInResale extends TicketBase {

    private int resalePlaceID;
    /**
     * Stored as an int, separate from the float price in the base class. No code here links the
     * two values.
     */
    private int resalePlacePrice;

    @JsonProperty("resalePlaceID")
    private void setResalePlaceID(int resalePlaceID) {
        this.resalePlaceID = resalePlaceID;
    }

    @JsonProperty("resalePlacePrice")
    private void setResalePlacePrice(int resalePlacePrice) {
        this.resalePlacePrice = resalePlacePrice;
    }

    public int getResalePlaceID() {
        return resalePlaceID;
    }

    public int getResalePlacePrice() {
        return resalePlacePrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then the id before the price. The Parcel constructor reads
        // them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.resalePlaceID);
        dest.writeInt(this.resalePlacePrice);
    }

    public TicketInResale() {
    }

    protected TicketInResale(Parcel in) {
        super(in);
        this.resalePlaceID = in.readInt();
        this.resalePlacePrice = in.readInt();
    }

    /**
     * Lists of this type must be read with this CREATOR. TicketBase.CREATOR would leave the two
     * trailing ints unread and misalign the next element.
     */
    public static final Parcelable.Creator<TicketInResale> CREATOR = new Parcelable.Creator<TicketInResale>() {
        @Override
        public TicketInResale createFromParcel(Parcel source) {
            return new TicketInResale(source);
        }

        @Override
        public TicketInResale[] newArray(int size) {
            return new TicketInResale[size];
        }
    };
}

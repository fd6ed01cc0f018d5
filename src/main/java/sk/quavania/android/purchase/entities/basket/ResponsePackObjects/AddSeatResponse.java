/*
 * Carries the result of adding a seat: a success flag and the updated basket, filled by Jackson
 * from "Succeeded" and "Basket" while unknown properties are ignored. Both the creator and the
 * public Parcel constructor go through readFromParcel. It reads the flag byte, then the basket, in
 * the order writeToParcel writes them.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.basket.Basket;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddSeatResponse implements Parcelable {
    public static final Creator<AddSeatResponse> CREATOR = new Creator<AddSeatResponse>() {
        @Override
        public AddSeatResponse createFromParcel(Parcel in) {
            return new AddSeatResponse(in);
        }

        @Override
        public AddSeatResponse[] newArray(int size) {
            return new AddSeatResponse[size];
        }
    };
    @JsonProperty("Succeeded")
    private boolean succeeded;
    @JsonProperty("Basket")
    private BasketResponse basket;

    public AddSeatResponse() {
    }

    private void readFromParcel(Parcel in) {
        this.succeeded = in.readByte() != 0;
        // A basket written as null by writeParcelable comes back as null here.
        this.basket = in.readParcelable(Basket.class.getClassLoader());
    }

    public BasketResponse getBasket() {
        return this.basket;
    }

    public boolean isSucceeded() {
        return this.succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.succeeded ? 1 : 0));
        dest.writeParcelable(this.basket, 0);
    }

    public AddSeatResponse(Parcel in) {
        this.readFromParcel(in);
    }
}

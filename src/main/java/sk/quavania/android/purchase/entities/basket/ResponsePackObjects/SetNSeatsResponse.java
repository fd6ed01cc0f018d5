/*
 * Carries the answer to setting a number of seats: a "Change" flag and the resulting basket, with
 * unknown JSON properties ignored. The creator and the public Parcel constructor both delegate to
 * readFromParcel. It reads the flag byte, then the basket, in writeToParcel's order.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetNSeatsResponse implements Parcelable {
    @JsonProperty("Change")
    private boolean change;
    @JsonProperty("Basket")
    private BasketResponse basket;
    public static final Creator<SetNSeatsResponse> CREATOR = new Creator<SetNSeatsResponse>() {
        @Override
        public SetNSeatsResponse createFromParcel(Parcel in) {
            return new SetNSeatsResponse(in);
        }

        @Override
        public SetNSeatsResponse[] newArray(int size) {
            return new SetNSeatsResponse[size];
        }
    };

    public SetNSeatsResponse() {
    }

    private void readFromParcel(Parcel in) {
        // Nonzero means a change was reported, the inverse of the 1 or 0 written below.
        this.change = in.readByte() != 0;
        this.basket = in.readParcelable(BasketResponse.class.getClassLoader());
    }

    public BasketResponse getBasket() {
        return this.basket;
    }

    public boolean isChange() {
        return this.change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.change ? 1 : 0));
        // The basket comes after the flag byte; a null basket round-trips as null.
        dest.writeParcelable(this.basket, 0);
    }

    public SetNSeatsResponse(Parcel in) {
        this.readFromParcel(in);
    }
}

/*
 * Carries the result of removing from the basket: a "Succeeded" flag and the resulting basket,
 * with unknown JSON properties ignored. The creator and the public Parcel constructor both
 * delegate to readFromParcel. It reads the flag byte, then the basket, mirroring writeToParcel.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveBasketResponse implements Parcelable {
    public static final Creator<RemoveBasketResponse> CREATOR = new Creator<RemoveBasketResponse>() {
        @Override
        public RemoveBasketResponse createFromParcel(Parcel in) {
            return new RemoveBasketResponse(in);
        }

        @Override
        public RemoveBasketResponse[] newArray(int size) {
            return new RemoveBasketResponse[size];
        }
    };
    @JsonProperty("Succeeded")
    private boolean succeeded;
    @JsonProperty("Basket")
    private BasketResponse basket;

    public RemoveBasketResponse() {
    }

    private void readFromParcel(Parcel in) {
        // Any nonzero byte means true, matching the 1 or 0 that writeToParcel writes.
        this.succeeded = in.readByte() != 0;
        this.basket = in.readParcelable(BasketResponse.class.getClassLoader());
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
        dest.writeByte((byte) (this.succeeded ? 1 : 0));
        // The basket follows the flag byte, so readFromParcel must read the byte first.
        dest.writeParcelable(this.basket, 0);
    }

    public RemoveBasketResponse(Parcel in) {
        this.readFromParcel(in);
    }
}

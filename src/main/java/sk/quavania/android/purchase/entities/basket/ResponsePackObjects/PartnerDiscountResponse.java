/*
 * Response to applying a partner discount: the updated basket plus a reservation id taken from
 * "PZtmpIDRezervacia". Jackson sets both fields through their annotations; the public setters
 * allow building one by hand. The parcel form is the basket first, then the id.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartnerDiscountResponse implements Parcelable {
    @JsonProperty("Basket")
    private BasketResponse basket;
    @JsonProperty("PZtmpIDRezervacia")
    private int reservationId;
    public static final Creator<PartnerDiscountResponse> CREATOR = new Creator<PartnerDiscountResponse>() {
        @Override
        public PartnerDiscountResponse createFromParcel(Parcel source) {
            return new PartnerDiscountResponse(source);
        }

        @Override
        public PartnerDiscountResponse[] newArray(int size) {
            return new PartnerDiscountResponse[size];
        }
    };

    public PartnerDiscountResponse() {
    }

    public int describeContents() {
        return 0;
    }

    public BasketResponse getBasket() {
        return this.basket;
    }

    public int getReservationId() {
        return this.reservationId;
    }

    public void setBasket(BasketResponse basket) {
        this.basket = basket;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The basket is written with the caller's flags and before the id; the protected
        // constructor reads in that same order.
        dest.writeParcelable(this.basket, flags);
        dest.writeInt(this.reservationId);
    }

    protected PartnerDiscountResponse(Parcel in) {
        // BasketResponse's class loader lets readParcelable find its creator; a null basket stays
        // null.
        this.basket = in.readParcelable(BasketResponse.class.getClassLoader());
        this.reservationId = in.readInt();
    }
}

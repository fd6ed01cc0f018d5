/*
 * Snapshot of the server-side basket: user identifier, item count, price, service fee base, and
 * lists of items, discounts and partner discounts. Jackson fills it from the named JSON properties
 * and skips unknown ones. The other response types embed it under "Basket". The Parcel constructor
 * reads scalars and then the three lists in writeToParcel's order, rebuilding each list with its
 * element type's class loader.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.basket.BasketItemBackend;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasketResponse implements Parcelable {
    public static final Creator<BasketResponse> CREATOR = new Creator<BasketResponse>() {
        @Override
        public BasketResponse createFromParcel(Parcel in) {
            return new BasketResponse(in);
        }

        @Override
        public BasketResponse[] newArray(int size) {
            return new BasketResponse[size];
        }
    };
    @JsonProperty("UserGuid")
    private String userGuid;
    @JsonProperty("Count")
    private int count;
    @JsonProperty("Price")
    private float price;
    @JsonProperty("ServiceFeeBase")
    private float serviceFeeBasePrice;
    /**
     * The lists start empty, so getters return an empty list rather than null when the JSON omits
     * the property.
     */
    @JsonProperty("Items")
    private ArrayList<BasketItemBackend> items = new ArrayList<>();
    @JsonProperty("Discounts")
    private ArrayList<Discount> discounts = new ArrayList<>();
    @JsonProperty("PZDiscount")
    private ArrayList<PartnerDiscount> partnerDiscounts = new ArrayList<>();

    public BasketResponse() {
    }

    public int getCount() {
        return this.count;
    }

    public ArrayList<Discount> getDiscounts() {
        return this.discounts;
    }

    public ArrayList<BasketItemBackend> getItems() {
        return this.items;
    }

    public ArrayList<PartnerDiscount> getPartnerDiscounts() {
        return this.partnerDiscounts;
    }

    public float getPrice() {
        return this.price;
    }

    public float getServiceFeeBasePrice() {
        return this.serviceFeeBasePrice;
    }

    public String getUserGuid() {
        return this.userGuid;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userGuid);
        dest.writeInt(this.count);
        dest.writeFloat(this.price);
        dest.writeFloat(this.serviceFeeBasePrice);
        // The lists go out as items, discounts, then partner discounts; the constructor must read
        // them back in this same order.
        dest.writeList(this.items);
        dest.writeList(this.discounts);
        dest.writeList(this.partnerDiscounts);
    }

    public BasketResponse(Parcel in) {
        this.userGuid = in.readString();
        this.count = in.readInt();
        this.price = in.readFloat();
        this.serviceFeeBasePrice = in.readFloat();
        // readList appends into an existing list. The discount lists are already empty from their
        // field initializers, which run before this constructor body.
        this.items = new ArrayList<>();
        // The class loader lets the framework locate each element's Parcelable creator.
        in.readList(this.items, BasketItemBackend.class.getClassLoader());
        in.readList(this.discounts, Discount.class.getClassLoader());
        in.readList(this.partnerDiscounts, PartnerDiscount.class.getClassLoader());
    }
}

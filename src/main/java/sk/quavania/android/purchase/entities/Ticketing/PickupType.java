/*
 * Describes one way of picking up tickets and the fee settings tied to it: a flat fee, whether
 * that fee applies per item, a percentage fee, fee caps, price bounds, flags and a view form
 * string. Jackson fills it through the annotated setters, while the getters carry no JSON names.
 * The fields are copied to and from a Parcel in one fixed order, so writeToParcel and the Parcel
 * constructor must change together.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys in the JSON are skipped rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PickupType implements Parcelable {
    private int ID;
    private String name;
    private String description;
    /**
     * The fee and price values are only stored and returned here. How they combine into a charge
     * is left to the code that reads them.
     */
    private float priceFee;
    private boolean isPriceFeePerItem;
    private float maxPrice;
    private float minPrice;
    private float percentageFee;
    private float maxFee;
    private float maxFeeValue;
    private boolean enabled;
    private boolean prepocitane;
    private String pickupTypeViewForm;

    public PickupType() {
    }

    public String getDescription() {
        return description;
    }

    public int getID() {
        return ID;
    }

    public float getMaxFee() {
        return maxFee;
    }

    public float getMaxFeeValue() {
        return maxFeeValue;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public float getPercentageFee() {
        return percentageFee;
    }

    public String getPickupTypeViewForm() {
        return pickupTypeViewForm;
    }

    public float getPriceFee() {
        return priceFee;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPrepocitane() {
        return prepocitane;
    }

    public boolean isPriceFeePerItem() {
        return isPriceFeePerItem;
    }

    /**
     * The setter annotations give the exact server keys, such as "Description", which differ in
     * case from the property names Jackson would otherwise derive.
     */
    @JsonProperty("Description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("Enabled")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("ID")
    public void setID(int ID) {
        this.ID = ID;
    }

    @JsonProperty("IsPriceFeePerItem")
    public void setIsPriceFeePerItem(boolean isPriceFeePerItem) {
        this.isPriceFeePerItem = isPriceFeePerItem;
    }

    @JsonProperty("MaxFee")
    public void setMaxFee(float maxFee) {
        this.maxFee = maxFee;
    }

    @JsonProperty("MaxFeeValue")
    public void setMaxFeeValue(float maxFeeValue) {
        this.maxFeeValue = maxFeeValue;
    }

    @JsonProperty("MaxPrice")
    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    @JsonProperty("MinPrice")
    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("PercentageFee")
    public void setPercentageFee(float percentageFee) {
        this.percentageFee = percentageFee;
    }

    @JsonProperty("PickupTypeViewForm")
    public void setPickupTypeViewForm(String pickupTypeViewForm) {
        this.pickupTypeViewForm = pickupTypeViewForm;
    }

    /**
     * Binds the "Prepocitane" key exactly as the server sends it.
     */
    @JsonProperty("Prepocitane")
    public void setPrepocitane(boolean prepocitane) {
        this.prepocitane = prepocitane;
    }

    @JsonProperty("PriceFee")
    public void setPriceFee(float priceFee) {
        this.priceFee = priceFee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int ID, then strings, floats, and three booleans as bytes of 1 or 0. The order
     * and types must match the Parcel constructor read for read, or every later field would be
     * decoded from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeFloat(this.priceFee);
        dest.writeByte(this.isPriceFeePerItem ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.maxPrice);
        dest.writeFloat(this.minPrice);
        dest.writeFloat(this.percentageFee);
        dest.writeFloat(this.maxFee);
        dest.writeFloat(this.maxFeeValue);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.prepocitane ? (byte) 1 : (byte) 0);
        dest.writeString(this.pickupTypeViewForm);
    }

    /**
     * Mirrors writeToParcel, with each read consuming exactly the value the matching write
     * produced.
     */
    protected PickupType(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.priceFee = in.readFloat();
        this.isPriceFeePerItem = in.readByte() != 0;
        this.maxPrice = in.readFloat();
        this.minPrice = in.readFloat();
        this.percentageFee = in.readFloat();
        this.maxFee = in.readFloat();
        this.maxFeeValue = in.readFloat();
        this.enabled = in.readByte() != 0;
        this.prepocitane = in.readByte() != 0;
        this.pickupTypeViewForm = in.readString();
    }

    /**
     * Used by readers such as GroupedReservationsDetail, through readParcelable, to rebuild a
     * PickupType from a parcel.
     */
    public static final Parcelable.Creator<PickupType> CREATOR = new Parcelable.Creator<PickupType>() {
        @Override
        public PickupType createFromParcel(Parcel source) {
            return new PickupType(source);
        }

        @Override
        public PickupType[] newArray(int size) {
            return new PickupType[size];
        }
    };
}

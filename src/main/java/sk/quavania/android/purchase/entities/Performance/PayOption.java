/*
 * Describes one payment option as received in JSON: a name, icon strings, a disable window, price
 * limits, a view form string and a service charge. Jackson binds the fields by their annotated
 * keys and ignores any other keys. hasFees derives a flag from the service charge. The Parcelable
 * methods flatten and rebuild all thirteen values in one fixed order. Dates are written as epoch
 * milliseconds, or -1 when null, and the icon list is written as a string list.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayOption implements Parcelable {

    @JsonProperty("ID")
    private int ID;
    @JsonProperty("Name")
    private String name;
    /**
     * Icon entries are kept as raw strings from the JSON array. The list stays null when the key
     * is absent.
     */
    @JsonProperty("Icons")
    private ArrayList<String> icons;
    @JsonProperty("DisableFrom")
    private Date disableFrom;
    @JsonProperty("DisableTill")
    private Date disableTill;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("ID_CMS_Disabled")
    private int ID_CMS_Disabled;
    /**
     * The four price limits are floats, while the service charge is a double, so they are written
     * and read with different Parcel calls.
     */
    @JsonProperty("MinPrice")
    private float minPrice;
    @JsonProperty("MaxPrice")
    private float maxPrice;
    @JsonProperty("MinPricePerItem")
    private float minPricePerItem;
    @JsonProperty("MaxPricePerItem")
    private float maxPricePerItem;
    @JsonProperty("CardpayOptionViewForm")
    private String cardpayOptionViewForm;
    @JsonProperty("ServiceChargePrice")
    private double serviceChargePrice;

    public PayOption() {
    }

    public String getCardpayOptionViewForm() {  return cardpayOptionViewForm; }

    public String getDescription() {
        return description;
    }

    public Date getDisableFrom() {
        return disableFrom;
    }

    public Date getDisableTill() {
        return disableTill;
    }

    public int getID() {
        return ID;
    }

    public int getID_CMS_Disabled() {
        return ID_CMS_Disabled;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public float getMaxPricePerItem() {
        return maxPricePerItem;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public float getMinPricePerItem() {
        return minPricePerItem;
    }

    public String getName() {
        return name;
    }

    public double getServiceChargePrice() {
        return serviceChargePrice;
    }

    /**
     * Returns true for any nonzero charge, including a negative one or NaN. For example, 1.5 gives
     * true, while 0.0 and -0.0 both give false.
     */
    public boolean hasFees() {
        return serviceChargePrice != 0;
    }

    public void setCardpayOptionViewForm(String cardpayOptionViewForm) {
        this.cardpayOptionViewForm = cardpayOptionViewForm;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisableFrom(Date disableFrom) {
        this.disableFrom = disableFrom;
    }

    public void setDisableTill(Date disableTill) {
        this.disableTill = disableTill;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setID_CMS_Disabled(int ID_CMS_Disabled) {
        this.ID_CMS_Disabled = ID_CMS_Disabled;
    }

    public void setIcons(ArrayList<String> icons) {
        this.icons = icons;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMaxPricePerItem(float maxPricePerItem) {
        this.maxPricePerItem = maxPricePerItem;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public void setMinPricePerItem(float minPricePerItem) {
        this.minPricePerItem = minPricePerItem;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceChargePrice(double serviceChargePrice) {
        this.serviceChargePrice = serviceChargePrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These thirteen values, in this order, are the contract with the Parcel constructor. Floats
     * and the final double must each be read back with the matching call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        // Writes the list length and then each string. A null list is written with length -1.
        dest.writeStringList(this.icons);
        // A null date is written as -1 so the reader restores it as null.
        dest.writeLong(this.disableFrom != null ? this.disableFrom.getTime() : -1);
        dest.writeLong(this.disableTill != null ? this.disableTill.getTime() : -1);
        dest.writeString(this.description);
        dest.writeInt(this.ID_CMS_Disabled);
        dest.writeFloat(this.minPrice);
        dest.writeFloat(this.maxPrice);
        dest.writeFloat(this.minPricePerItem);
        dest.writeFloat(this.maxPricePerItem);
        dest.writeString(this.cardpayOptionViewForm);
        // The double is written last, so the constructor must also read it last, with readDouble.
        dest.writeDouble(this.serviceChargePrice);
    }

    /**
     * Mirrors writeToParcel step for step. Reading a float where a long or double was written
     * would shift every value after it.
     */
    protected PayOption(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        // Returns null for a list that was written as null, and a new ArrayList otherwise.
        this.icons = in.createStringArrayList();
        long tmpDisableFrom = in.readLong();
        this.disableFrom = tmpDisableFrom == -1 ? null : new Date(tmpDisableFrom);
        long tmpDisableTill = in.readLong();
        this.disableTill = tmpDisableTill == -1 ? null : new Date(tmpDisableTill);
        this.description = in.readString();
        this.ID_CMS_Disabled = in.readInt();
        this.minPrice = in.readFloat();
        this.maxPrice = in.readFloat();
        this.minPricePerItem = in.readFloat();
        this.maxPricePerItem = in.readFloat();
        this.cardpayOptionViewForm = in.readString();
        this.serviceChargePrice = in.readDouble();
    }

    /**
     * Android looks up this field by name when it rebuilds PayOption objects from a parcel.
     */
    public static final Creator<PayOption> CREATOR = new Creator<PayOption>() {
        @Override
        public PayOption createFromParcel(Parcel source) {
            return new PayOption(source);
        }

        @Override
        public PayOption[] newArray(int size) {
            return new PayOption[size];
        }
    };
}

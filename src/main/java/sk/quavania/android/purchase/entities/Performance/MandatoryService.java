/*
 * Holds one service entry tied to a performance, with a name, price and description, bound from
 * JSON by Jackson and passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same four-value order.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MandatoryService implements Parcelable {

    /**
     * The JSON keys come from the annotations and differ from the Java field names, so renaming a
     * field does not change binding.
     */
    @JsonProperty("ID_Performance")
    private int idPerformance;
    @JsonProperty("ServiceName")
    private String name;
    /**
     * Price is held as a float, so a JSON number with more precision than a float can hold is
     * rounded when bound.
     */
    @JsonProperty("ServicePrice")
    private float price;
    @JsonProperty("ServiceDescription")
    private String description;

    public MandatoryService() {}

    public String getDescription() {
        return description;
    }

    public int getIdPerformance() {
        return idPerformance;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdPerformance(int idPerformance) {
        this.idPerformance = idPerformance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes an int, a string, a float and a string, and the constructor below must read exactly
     * this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idPerformance);
        dest.writeString(this.name);
        dest.writeFloat(this.price);
        dest.writeString(this.description);
    }

    /**
     * Reading a float where a string was written would misalign every later read, so this
     * constructor has to stay in step with writeToParcel.
     */
    protected MandatoryService(Parcel in) {
        this.idPerformance = in.readInt();
        this.name = in.readString();
        this.price = in.readFloat();
        this.description = in.readString();
    }

    public static final Creator<MandatoryService> CREATOR = new Creator<MandatoryService>() {
        @Override
        public MandatoryService createFromParcel(Parcel source) {
            return new MandatoryService(source);
        }

        @Override
        public MandatoryService[] newArray(int size) {
            return new MandatoryService[size];
        }
    };
}

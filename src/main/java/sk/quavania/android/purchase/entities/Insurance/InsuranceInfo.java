/*
 * Holds a name and two URL strings along with an int, bound from JSON by Jackson and carried as a
 * Parcelable. Insurance embeds one of these and parcels it through writeParcelable and
 * readParcelable using this class's CREATOR.
 */
package sk.quavania.android.purchase.entities.Insurance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra JSON keys are skipped, so only the four annotated keys are bound.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceInfo implements Parcelable {

    @JsonProperty("ID")
    private int ID;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("LogoUrl")
    private String logoUrl;
    @JsonProperty("ConditionsUrl")
    private String conditionsUrl;

    public InsuranceInfo() {
    }

    public String getConditionsUrl() {
        return conditionsUrl;
    }

    public int getID() {
        return ID;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setConditionsUrl(String conditionsUrl) {
        this.conditionsUrl = conditionsUrl;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int and then three strings. The Parcel constructor must read them in the same
     * sequence, and a null string comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.logoUrl);
        dest.writeString(this.conditionsUrl);
    }

    /**
     * Mirrors writeToParcel field for field. CREATOR calls it when Insurance reads its nested
     * info.
     */
    protected InsuranceInfo(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.logoUrl = in.readString();
        this.conditionsUrl = in.readString();
    }

    /**
     * Insurance passes this class's loader so that readParcelable can find this field by name.
     */
    public static final Creator<InsuranceInfo> CREATOR = new Creator<InsuranceInfo>() {
        @Override
        public InsuranceInfo createFromParcel(Parcel source) {
            return new InsuranceInfo(source);
        }

        @Override
        public InsuranceInfo[] newArray(int size) {
            return new InsuranceInfo[size];
        }
    };
}

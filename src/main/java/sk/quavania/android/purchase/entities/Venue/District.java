/*
 * Holds a district's ID, name and the ID of its region, filled from JSON by Jackson and passed
 * around as a Parcelable. The Region object is not bound from JSON, so it is attached through
 * setRegion. Once attached, it is carried in the parcel as a nested Parcelable after the three
 * plain fields.
 */
package sk.quavania.android.purchase.entities.Venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata okresu
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class District implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("ID_Region")
    private int idRegion;

    /**
     * Null unless setRegion is called or a parcel carrying a non-null Region is read.
     */
    @JsonIgnore
    private Region region;

    public District() {
    }

    /**
     * Called by CREATOR; the field order lives in readFromParcel.
     */
    protected District(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        public District[] newArray(int size) {
            return new District[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes, because a Parcel is positional.
     */
    private void readFromParcel(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        idRegion = in.readInt();
        region = in.readParcelable(Region.class.getClassLoader());
    }

    public int getID() {
        return ID;
    }

    public int getIdRegion() {
        return idRegion;
    }

    public String getName() {
        return name;
    }

    public Region getRegion() {
        return region;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIdRegion(int idRegion) {
        this.idRegion = idRegion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeInt(idRegion);
        // The nested Region is written with flags 0 rather than with the caller's flags.
        dest.writeParcelable(region, 0);
    }
}

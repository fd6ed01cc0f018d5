/*
 * Holds a numeric ID and a name read from the JSON keys ID and Name, and passes them between
 * screens as a Parcelable.
 */
package sk.quavania.android.purchase.entities.Venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata kraja
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Region implements Parcelable {

    /**
     * When the ID key is missing, the field stays 0.
     */
    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    public Region() {
    }

    /**
     * Reads in writeToParcel's order, the int first and then the string. A mismatch would misread
     * the parcel.
     */
    protected Region(Parcel in) {
        ID = in.readInt();
        name = in.readString();
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
    }
}

/*
 * Holds a city's ID, name and the ID of its district; Jackson fills it from JSON and it travels as
 * a Parcelable. The District object is excluded from JSON binding, so JSON sets only ID_District.
 * The object is attached through setDistrict and, once set, is written into the parcel as a nested
 * Parcelable.
 */
package sk.quavania.android.purchase.entities.Venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class City implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("ID_District")
    private int ID_District;

    /**
     * Stays null until setDistrict is called, or it comes back null from a parcel in which null
     * was written.
     */
    @JsonIgnore
    private District district;

    public City() {
    }

    protected City(Parcel in) {
        // Delegates to readFromParcel so the read-side layout is kept in one place.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel writes: ID, name, district ID, then the nested
     * District.
     */
    private void readFromParcel(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        ID_District = in.readInt();
        district = in.readParcelable(District.class.getClassLoader());
    }

    public District getDistrict() {
        return district;
    }

    public int getID() {
        return ID;
    }

    public int getID_District() {
        return ID_District;
    }

    public String getName() {
        return name;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setID_District(int ID_District) {
        this.ID_District = ID_District;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeInt(ID_District);
        // The caller's flags are passed on to the nested District.
        dest.writeParcelable(district, flags);
    }
}

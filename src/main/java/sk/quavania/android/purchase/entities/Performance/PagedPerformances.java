/*
 * Carries one page of Performance objects on top of the PagedObject base. Jackson binds the list
 * from the JSON key "Object". When parceling, the base class's state goes first and the list
 * follows it.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.PagedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedPerformances extends PagedObject implements Parcelable {

    @JsonProperty("Object")
    private ArrayList<Performance> performances;

    public PagedPerformances() {
    }

    public ArrayList<Performance> getPerformances() {
        return performances;
    }

    public void setPerformances(ArrayList<Performance> performances) {
        this.performances = performances;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its own state first. The Parcel constructor calls super(in) first,
        // so the base consumes that same leading data before the list is read.
        super.writeToParcel(dest, flags);
        // Writes the list length and then each element, with no class names. A null list is
        // written with length -1.
        dest.writeTypedList(this.performances);
    }

    protected PagedPerformances(Parcel in) {
        super(in);
        // Rebuilds each element with Performance.CREATOR. A list written as null comes back as
        // null, and an empty list comes back empty.
        this.performances = in.createTypedArrayList(Performance.CREATOR);
    }

    public static final Creator<PagedPerformances> CREATOR = new Creator<PagedPerformances>() {
        @Override
        public PagedPerformances createFromParcel(Parcel source) {
            return new PagedPerformances(source);
        }

        @Override
        public PagedPerformances[] newArray(int size) {
            return new PagedPerformances[size];
        }
    };
}

/*
 * Describes an event category read from JSON, with an ID, a parent ID, a name and a locality. A
 * missing or unrecognised Locality value falls back to the locality held by the PurchaseLibrary
 * singleton. This happens during JSON parsing and also when rebuilding from a Parcel, because the
 * Parcel reader goes through the same setter. The hash code and the nested IdComparator both
 * depend only on ID.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.purchase.core.PurchaseLibrary;

import java.util.Comparator;

import sk.quavania.library.Locality;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCategory implements Parcelable {

    /**
     * Jackson binds these private fields directly under the annotated JSON names.
     */
    @JsonProperty("ID")
    private int ID;
    @JsonProperty("ID_Parent")
    private int idParent;
    private Locality locality;
    @JsonProperty("Name")
    private String name;

    public EventCategory() {
    }

    /**
     * Returns a new IdComparator on each call, for sorting categories by ascending ID.
     */
    public static Comparator<? super EventCategory> getIdComparator() {
        return new IdComparator();
    }

    /**
     * Get ID.
     *
     * @return Identificator.
     */
    public int getID() {
        return ID;
    }

    public int getIdParent() {
        return idParent;
    }

    /**
     * Get locality.
     *
     * @return Locality.
     */
    public Locality getLocality() {
        return locality;
    }

    /**
     * Get Name.
     *
     * @return Name.
     */
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // The hash is the ID alone, so categories with equal IDs land in the same bucket.
        return ID;
    }

    /**
     * Set Id.
     *
     * @param id Id
     */
    public void setID(int id) {
        this.ID = id;
    }

    public void setIdParent(int idParent) {
        this.idParent = idParent;
    }

    /**
     * Set locality description from json.
     *
     * @param description Locality to set.
     */
    @JsonProperty("Locality")
    public void setLocality(String description) {
        // Null and unknown names both take PurchaseLibrary's current locality instead of leaving
        // the field null.
        if (description == null) {
            locality = PurchaseLibrary.getInstance().getLocality();
        } else {
            try {
                locality = Locality.valueOf(description);
            } catch (IllegalArgumentException e) {
                locality = PurchaseLibrary.getInstance().getLocality();
            }
        }
    }

    /**
     * Set Name.
     *
     * @param name Name.
     */
    public void setName(String name) {
        this.name = name;
    }

//region PARCELABLE

    private void readFromParcel(Parcel in) {
        ID = in.readInt();
        idParent = in.readInt();
        name = in.readString();
        setLocality(in.readString());
    }

    /**
     * Set locality.
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeInt(this.idParent);
        dest.writeString(this.name);
        // Locality travels as its enum name, not its ordinal; null is written as a null string.
        dest.writeString(this.locality == null ? null : this.locality.name());
    }

    protected EventCategory(Parcel in) {
        this.readFromParcel(in);
    }

    public static class IdComparator implements Comparator<EventCategory> {

        @Override
        public int compare(EventCategory lhs, EventCategory rhs) {
            // Ascending by ID; for example, IDs 3 and 7 give a negative result, so 3 sorts first.
            return Integer.valueOf(lhs.getID()).compareTo(rhs.getID());
        }

    }

    public static final Creator<EventCategory> CREATOR = new Creator<EventCategory>() {
        @Override
        public EventCategory createFromParcel(Parcel source) {
            return new EventCategory(source);
        }

        @Override
        public EventCategory[] newArray(int size) {
            return new EventCategory[size];
        }
    };

//endregion
}

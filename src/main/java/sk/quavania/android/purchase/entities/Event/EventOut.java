/*
 * Holds the nested EventOut object from an event's JSON. Event copies its ID, name, category and
 * exhibit flag into its own fields through a private Jackson setter. The class is package-private,
 * so only this package can refer to it. It is also Parcelable and writes and reads its four fields
 * in one fixed order.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class containing data about EventOut
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EventOut implements Parcelable {

    private int ID_Out;
    private String name;
    private EventCategory category;
    private boolean exhibit;


    public EventOut() {
    }

    public EventCategory getCategory() {
        return category;
    }

    public int getID_Out() {
        return ID_Out;
    }

    protected String getName() {
        return name;
    }

    public boolean isExhibit() {
        return exhibit;
    }

    @JsonProperty("Category")
    public void setCategory(EventCategory category) {
        this.category = category;
    }

    /**
     * The JSON ShowCalendar flag is stored as exhibit, which Event copies.
     */
    @JsonProperty("ShowCalendar")
    public void setExhibit(boolean exhibit) {
        this.exhibit = exhibit;
    }

    @JsonProperty("ID_Out")
    public void setID_Out(int id_Out) {
        ID_Out = id_Out;
    }

    /**
     * Name_Out fills name, which Event then copies into its own name field.
     */
    @JsonProperty("Name_Out")
    public void setNameOut(String name) {
        this.name = name;
    }

//region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below; exhibit travels as an int.
        dest.writeInt(this.ID_Out);
        dest.writeString(this.name);
        dest.writeParcelable(this.category, flags);
        dest.writeInt(this.exhibit ? 1 : 0);
    }

    protected EventOut(Parcel in) {
        this.ID_Out = in.readInt();
        this.name = in.readString();
        this.category = in.readParcelable(EventCategory.class.getClassLoader());
        this.exhibit = in.readInt() != 0;
    }

    public static final Creator<EventOut> CREATOR = new Creator<EventOut>() {
        @Override
        public EventOut createFromParcel(Parcel source) {
            return new EventOut(source);
        }

        @Override
        public EventOut[] newArray(int size) {
            return new EventOut[size];
        }
    };

//endregion
}

/*
 * A ticket type with an ID, a name and a noteOnTicket text, each filled by Jackson from the
 * matching JSON key, with unknown keys ignored. It is Parcelable, and Event carries one inside its
 * own Parcel through writeParcelable and readParcelable.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketType implements Parcelable {

    private int ID;
    private String name;
    private String noteOnTicket;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getNoteOnTicket() {
        return noteOnTicket;
    }

    @JsonProperty("ID")
    public void setID(int ID) {
        this.ID = ID;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("NoteOnTicket")
    public void setNoteOnTicket(String noteOnTicket) {
        this.noteOnTicket = noteOnTicket;
    }

    /**
     * No-argument constructor that Jackson uses before calling the setters.
     */
    public TicketType() {
    }

//region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID, name and noteOnTicket are written in this order and read back in the same order by
        // the Parcel constructor; a null string round-trips as null.
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.noteOnTicket);
    }

    protected TicketType(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.noteOnTicket = in.readString();
    }

    public static final Parcelable.Creator<TicketType> CREATOR = new Parcelable.Creator<TicketType>() {
        @Override
        public TicketType createFromParcel(Parcel source) {
            return new TicketType(source);
        }

        @Override
        public TicketType[] newArray(int size) {
            return new TicketType[size];
        }
    };

//endregion
}

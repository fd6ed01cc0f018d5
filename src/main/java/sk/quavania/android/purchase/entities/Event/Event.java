/*
 * Holds one event parsed from JSON by Jackson and passes it between Android components as a
 * Parcelable. Jackson fills the fields through the annotated setters and ignores unknown keys. A
 * nested EventOut object is not kept; its values are copied into this object's own fields.
 * Locality arrives as an enum name and is stored as the enum, or as null when absent or
 * unrecognised. writeToParcel and the Parcel constructor list the fields in the same order, and
 * EventSearch appends its own data after these fields.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import sk.quavania.library.Locality;

/**
 * Class containing data about Event
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Parcelable {

    private int id;
    private String name, description, workName, imageUrl;
    private int eventOutId;
    private boolean hasActivePerformances;
    /**
     * Parcelled with writeIntArray and createIntArray, so a null array comes back as null.
     */
    private int[] eventCategoriesId;
    private EventCategory category;
    private TicketType ticketType;
    private int vyzdvihnutie;
    private Locality locality;
    /**
     * No JSON key maps to this directly; it is normally filled from EventOut's ShowCalendar flag
     * through setEventOut.
     */
    private boolean exhibit;

    /**
     * Jackson calls this private setter for the nested EventOut object, and it expects that object
     * to be non-null. It overwrites the same fields that the Name, Category and ID_Event_Out
     * setters write, so whichever key Jackson processes later decides the stored value.
     */
    @JsonProperty("EventOut")
    private void setEventOut(EventOut eventOut) {
        eventOutId = eventOut.getID_Out();
        name = eventOut.getName();
        category = eventOut.getCategory();
        exhibit = eventOut.isExhibit();
    }

    public EventCategory getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int[] getEventCategoriesId() {
        return eventCategoriesId;
    }

    public int getEventOutId() {
        return eventOutId;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Locality getLocality() {
        return locality;
    }

    /**
     * Get name
     *
     * @return Name
     */
    public String getName() {
        // When the stored name starts with the fixed marker, the marker is removed before the name
        // is returned. Other names, and null, come back unchanged.
        if (name != null && name.startsWith("~TesT~dEnAx~")) {
            return name.replace("~TesT~dEnAx~", "");
        }
        return name;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public int getVyzdvihnutie() {
        return vyzdvihnutie;
    }

    public String getWorkName() {
        return workName;
    }

    public boolean isExhibit() {
        return exhibit;
    }

    public boolean isHasActivePerformances() {
        return hasActivePerformances;
    }

    @JsonProperty("Category")
    public void setCategory(EventCategory category) {
        this.category = category;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("ID_EventCategory")
    public void setEventCategoriesId(int[] eventCategoriesId) {
        this.eventCategoriesId = eventCategoriesId;
    }

    @JsonProperty("ID_Event_Out")
    public void setEventOutId(int eventOutId) {
        this.eventOutId = eventOutId;
    }

    /**
     * Not annotated, so JSON never calls it.
     */
    public void setExhibit(boolean exhibit) {
        this.exhibit = exhibit;
    }

    @JsonProperty("HasActivePerformances")
    public void setHasActivePerformances(boolean hasActivePerformances) {
        this.hasActivePerformances = hasActivePerformances;
    }

    @JsonProperty("ID")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("ImageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Overload for code that already holds the enum; Jackson uses the String overload annotated
     * below.
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    @JsonProperty("Locality")
    public void setLocality(String locality) {
        // A missing or unrecognised name clears the field instead of failing the whole parse, so
        // an unknown value simply leaves locality null.
        if (locality == null) {
            this.locality = null;
            return;
        }
        try {
            this.locality = Locality.valueOf(locality);
        } catch (IllegalArgumentException e) {
            this.locality = null;
        }
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("TicketType")
    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
    }

    @JsonProperty("Vyzdvihnutie")
    public void setVyzdvihnutie(int vyzdvihnutie) {
        this.vyzdvihnutie = vyzdvihnutie;
    }

    @JsonProperty("WorkName")
    public void setWorkName(String workName) {
        this.workName = workName;
    }

    /**
     * No-argument constructor that Jackson uses before calling the setters.
     */
    public Event() {
    }

//region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so every write here must match, in order and type, the
        // reads in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.workName);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.eventOutId);
        // This boolean travels as a byte while exhibit travels as an int; the reader mirrors each
        // choice.
        dest.writeByte(this.hasActivePerformances ? (byte) 1 : (byte) 0);
        dest.writeIntArray(this.eventCategoriesId);
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.ticketType, flags);
        dest.writeInt(this.vyzdvihnutie);
        // Locality is stored by ordinal, with -1 for null; for example, the first constant is
        // written as 0. Both sides must use the same Locality enum order.
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
        dest.writeInt(this.exhibit ? 1 : 0);
    }

    protected Event(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.workName = in.readString();
        this.imageUrl = in.readString();
        this.eventOutId = in.readInt();
        this.hasActivePerformances = in.readByte() != 0;
        this.eventCategoriesId = in.createIntArray();
        this.category = in.readParcelable(EventCategory.class.getClassLoader());
        this.ticketType = in.readParcelable(TicketType.class.getClassLoader());
        this.vyzdvihnutie = in.readInt();
        int tmpLocality = in.readInt();
        // -1 maps back to null; any other value indexes Locality.values().
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        this.exhibit = in.readInt() != 0;
    }

    /**
     * Lets Android rebuild Event objects from a Parcel; EventSearch supplies its own CREATOR for
     * its extended format.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

//endregion
}

/*
 * Describes one resale offer with its number, state, creation time, seller id, refund method and
 * details, and the tickets it contains. Jackson fills it through private setters keyed by the
 * service's JSON names and ignores unknown keys. The object then travels between Android
 * components as a Parcelable, and the Parcel constructor reads it back in the exact order that
 * writeToParcel uses.
 */
package sk.quavania.android.purchase.entities.resale;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Resale implements Parcelable {
    /**
     * CreateResale also uses this enum to choose how the seller is refunded.
     */
    public enum MoneyBackType { Card, Account }

    public enum ResaleState {
        /**
         * _unknonwn is the declared Jackson default, used for unrecognized state values when the
         * mapper enables that feature. Its position also fixes the ordinals written to the Parcel.
         */
        @JsonEnumDefaultValue _unknonwn, New, Selected, Done
    }

    private int id;
    private String resaleNumber;
    private ResaleState resaleState;
    private Date created;
    private int resaaledByUserId;
    private MoneyBackType moneyBackType;
    private String moneyBackIBAN;
    private String moneyBackSWIFT;
    private ArrayList<TicketInResale> tickets;
    private boolean isPrivate;

    public Resale() {
    }

    @JsonProperty("resaleCreated") private void setCreated(Date created) {
        this.created = created;
    }

    @JsonProperty("resaleID") private void setId(int id) {
        this.id = id;
    }

    @JsonProperty("moneyBackIBAN") private void setMoneyBackIBAN(String moneyBackIBAN) {
        this.moneyBackIBAN = moneyBackIBAN;
    }

    @JsonProperty("moneyBackSWIFT") private void setMoneyBackSWIFT(String moneyBackSWIFT) {
        this.moneyBackSWIFT = moneyBackSWIFT;
    }

    @JsonProperty("moneyBackType") private void setMoneyBackType(MoneyBackType moneyBackType) {
        this.moneyBackType = moneyBackType;
    }

    @JsonProperty("isPrivate") private void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    @JsonProperty("resaledByUser") private void setResaaledByUserId(int resaaledByUserId) {
        this.resaaledByUserId = resaaledByUserId;
    }

    @JsonProperty("resaleNr") private void setResaleNumber(String resaleNumber) {
        this.resaleNumber = resaleNumber;
    }

    @JsonProperty("id_RStav") private void setResaleState(ResaleState resaleState) {
        this.resaleState = resaleState;
    }

    @JsonProperty("Tickets") private void setTickets(ArrayList<TicketInResale> tickets) {
        this.tickets = tickets;
    }

    public Date getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public String getMoneyBackIBAN() {
        return moneyBackIBAN;
    }

    public String getMoneyBackSWIFT() {
        return moneyBackSWIFT;
    }

    public MoneyBackType getMoneyBackType() {
        return moneyBackType;
    }

    public int getResaaledByUserId() {
        return resaaledByUserId;
    }

    public String getResaleNumber() {
        return resaleNumber;
    }

    public ResaleState getResaleState() {
        return resaleState;
    }

    public ArrayList<TicketInResale> getTickets() {
        return tickets;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.resaleNumber);
        // Enums are stored by ordinal, with -1 standing for null, so reordering or inserting
        // constants changes which constant an already written parcel reads back as.
        dest.writeInt(this.resaleState == null ? -1 : this.resaleState.ordinal());
        // The creation time is written as epoch milliseconds, with -1 marking a missing date.
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeInt(this.resaaledByUserId);
        dest.writeInt(this.moneyBackType == null ? -1 : this.moneyBackType.ordinal());
        dest.writeString(this.moneyBackIBAN);
        dest.writeString(this.moneyBackSWIFT);
        // Android writes a null ticket list as a null marker, and createTypedArrayList then
        // returns null rather than an empty list.
        dest.writeTypedList(this.tickets);
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
    }

    protected Resale(Parcel in) {
        this.id = in.readInt();
        this.resaleNumber = in.readString();
        int tmpResaleState = in.readInt();
        // Turns the stored ordinal back into a constant, and -1 restores null, matching how
        // writeToParcel encoded it.
        this.resaleState = tmpResaleState == -1 ? null : ResaleState.values()[tmpResaleState];
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        this.resaaledByUserId = in.readInt();
        int tmpMoneyBackType = in.readInt();
        this.moneyBackType = tmpMoneyBackType == -1 ? null : MoneyBackType.values()[tmpMoneyBackType];
        this.moneyBackIBAN = in.readString();
        this.moneyBackSWIFT = in.readString();
        // TicketInResale.CREATOR rebuilds each ticket, so TicketInResale must itself be Parcelable
        // and write exactly what its creator reads.
        this.tickets = in.createTypedArrayList(TicketInResale.CREATOR);
        // The boolean travels as a byte, 1 for true and 0 for false.
        this.isPrivate = in.readByte() != 0;
    }

    public static final Creator<Resale> CREATOR = new Creator<Resale>() {
        @Override
        public Resale createFromParcel(Parcel source) {
            return new Resale(source);
        }

        @Override
        public Resale[] newArray(int size) {
            return new Resale[size];
        }
    };
}

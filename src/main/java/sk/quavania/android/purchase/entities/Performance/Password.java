/*
 * Holds one password entry scoped to a performance and a sector, with a validity window, info text
 * and two further ids. Jackson binds it from JSON, and it travels between components as a
 * Parcelable. Both dates are parceled as epoch milliseconds, with -1 standing for null. The Parcel
 * constructor reads back all eight values in the order writeToParcel writes them.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Password implements Parcelable {

    @JsonProperty("ID_Performance")
    private int ID_Performance;
    @JsonProperty("ID_Sector")
    private int ID_Sector;
    @JsonProperty("ValidFrom")
    private Date validFrom;
    /**
     * The field name starts with a capital letter, unlike its neighbours. getValidTill and
     * setValidTill read and write it directly.
     */
    @JsonProperty("ValidTill")
    private Date ValidTill;
    @JsonProperty("Password")
    private String password;
    @JsonProperty("Info")
    private String info;
    @JsonProperty("ID_Fanclub")
    private int ID_Fanclub;
    @JsonProperty("ID_Auction")
    private int ID_Auction;

    public Password() {
    }

    public int getID_Auction() {
        return ID_Auction;
    }

    public int getID_Fanclub() {
        return ID_Fanclub;
    }

    public int getID_Performance() {
        return ID_Performance;
    }

    public int getID_Sector() {
        return ID_Sector;
    }

    public String getInfo() {
        return info;
    }

    public String getPassword() {
        return password;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTill() {
        return ValidTill;
    }

    public void setID_Auction(int ID_Auction) {
        this.ID_Auction = ID_Auction;
    }

    public void setID_Fanclub(int ID_Fanclub) {
        this.ID_Fanclub = ID_Fanclub;
    }

    public void setID_Performance(int ID_Performance) {
        this.ID_Performance = ID_Performance;
    }

    public void setID_Sector(int ID_Sector) {
        this.ID_Sector = ID_Sector;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    /**
     * No "this." is needed here because the parameter validTill and the field ValidTill differ in
     * case.
     */
    public void setValidTill(Date validTill) {
        ValidTill = validTill;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints, two dates as longs, two strings and then two ints. Any change here must be
     * mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID_Performance);
        dest.writeInt(this.ID_Sector);
        // A null validFrom is written as -1; otherwise its milliseconds are written, so a Date of
        // 86400000 is stored as 86400000.
        dest.writeLong(this.validFrom != null ? this.validFrom.getTime() : -1);
        dest.writeLong(this.ValidTill != null ? this.ValidTill.getTime() : -1);
        dest.writeString(this.password);
        dest.writeString(this.info);
        dest.writeInt(this.ID_Fanclub);
        dest.writeInt(this.ID_Auction);
    }

    /**
     * Reads in the same sequence that writeToParcel wrote, and turns -1 back into null for both
     * dates.
     */
    protected Password(Parcel in) {
        this.ID_Performance = in.readInt();
        this.ID_Sector = in.readInt();
        long tmpValidFrom = in.readLong();
        this.validFrom = tmpValidFrom == -1 ? null : new Date(tmpValidFrom);
        long tmpValidTill = in.readLong();
        this.ValidTill = tmpValidTill == -1 ? null : new Date(tmpValidTill);
        this.password = in.readString();
        this.info = in.readString();
        this.ID_Fanclub = in.readInt();
        this.ID_Auction = in.readInt();
    }

    /**
     * Android looks up this field by name to rebuild Password instances from a parcel.
     */
    public static final Creator<Password> CREATOR = new Creator<Password>() {
        @Override
        public Password createFromParcel(Parcel source) {
            return new Password(source);
        }

        @Override
        public Password[] newArray(int size) {
            return new Password[size];
        }
    };
}

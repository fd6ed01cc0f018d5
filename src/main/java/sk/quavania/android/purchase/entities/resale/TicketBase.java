/*
 * Models one seat-level ticket read from JSON: a performance-seat id, sector, row, seat, side,
 * seat description, price and cardpayVS. Jackson sets these through private annotated setters, and
 * the app reads them through getters. The class is also a Parcelable, and its writeToParcel and
 * protected Parcel constructor form the leading part of the parcel layout for TicketForResale and
 * TicketInResale, which call super and then append their own fields. Changing this layout moves
 * where every subclass field is read from.
 */
package sk.quavania.android.purchase.entities.resale;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketBase implements Parcelable {

    private int performanceSeatId;
    private String sector;
    private String row;
    private String seat;
    private String leftRight;
    private String seatDescription;
    private float price;
    private int cardpayVS;

    /**
     * The JSON keys differ from the field names, so a key rename on the server side must be
     * matched in these annotations.
     */
    @JsonProperty("id_miesto_predstavenie")
    private void setPerformanceSeatId(int id_miesto_predstavenie) {
        this.performanceSeatId = id_miesto_predstavenie;
    }

    @JsonProperty("Sektor")
    private void setSector(String sector) {
        this.sector = sector;
    }

    @JsonProperty("rad")
    private void setRow(String rad) {
        this.row = rad;
    }

    @JsonProperty("sedadlo")
    private void setSeat(String sedadlo) {
        this.seat = sedadlo;
    }

    @JsonProperty("LP")
    private void setLeftRight(String lp) {
        this.leftRight = lp;
    }

    @JsonProperty("sedadlo_Popis")
    private void setSeatDescription(String sedadlo_popis) {
        this.seatDescription = sedadlo_popis;
    }

    @JsonProperty("cena")
    private void setPrice(float cena) {
        this.price = cena;
    }

    @JsonProperty("cardpay_VS")
    private void setCardpayVS(int cardpayVS) {
        this.cardpayVS = cardpayVS;
    }

    public int getPerformanceSeatId() {
        return performanceSeatId;
    }

    public String getSector() {
        return sector;
    }

    public String getRow() {
        return row;
    }

    public String getSeat() {
        return seat;
    }

    public String getLeftRight() {
        return leftRight;
    }

    public String getSeatDescription() {
        return seatDescription;
    }

    public float getPrice() {
        return price;
    }

    public int getCardpayVS() {
        return cardpayVS;
    }

    /**
     * Jackson builds an empty object through this constructor and then calls the setters. The
     * subclasses' no-argument constructors call it implicitly.
     */
    public TicketBase() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.performanceSeatId);
        dest.writeString(this.sector);
        dest.writeString(this.row);
        dest.writeString(this.seat);
        dest.writeString(this.leftRight);
        dest.writeString(this.seatDescription);
        dest.writeFloat(this.price);
        dest.writeInt(this.cardpayVS);
    }

    /**
     * Protected so that subclass Parcel constructors can read the base fields first through
     * super(in). The order must mirror writeToParcel.
     */
    protected TicketBase(Parcel in) {
        this.performanceSeatId = in.readInt();
        this.sector = in.readString();
        this.row = in.readString();
        this.seat = in.readString();
        this.leftRight = in.readString();
        this.seatDescription = in.readString();
        this.price = in.readFloat();
        this.cardpayVS = in.readInt();
    }

    /**
     * Fits only parcels written by a plain TicketBase. For a subclass parcel, the subclass CREATOR
     * is needed, or its extra fields are left unread.
     */
    public static final Parcelable.Creator<TicketBase> CREATOR = new Parcelable.Creator<TicketBase>() {
        @Override
        public TicketBase createFromParcel(Parcel source) {
            return new TicketBase(source);
        }

        @Override
        public TicketBase[] newArray(int size) {
            return new TicketBase[size];
        }
    };
}

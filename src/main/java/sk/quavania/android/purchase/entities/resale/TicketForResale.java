/*
 * Extends the base ticket with a single vratkaCP flag read from JSON, and appends that flag as one
 * byte after the base fields when parcelled.
 */
package sk.quavania.android.purchase.entities.resale;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketForResale  extends TicketBase {

    private boolean vratkaCP;

    @JsonProperty("vratkaCP")
    private void setVratkaCP(boolean vratkaCP) {
        this.vratkaCP = vratkaCP;
    }

    public boolean isVratkaCP() {
        return vratkaCP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, and the constructor below reads them through super(in) before
        // reading this byte, so the two orders stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeByte(vratkaCP ? (byte) 1 : (byte) 0);
    }

    public TicketForResale() {
    }

    protected TicketForResale(Parcel in) {

        super(in);
        this.vratkaCP = in.readByte() != 0;
    }

    /**
     * TicketResaleWrapper reads its ticket list with this CREATOR. Using TicketBase.CREATOR
     * instead would leave the flag byte unread and misalign each following element.
     */
    public static final Parcelable.Creator<TicketForResale> CREATOR = new Parcelable.Creator<TicketForResale>() {
        @Override
        public TicketForResale createFromParcel(Parcel source) {
            return new TicketForResale(source);
        }

        @Override
        public TicketForResale[] newArray(int size) {
            return new TicketForResale[size];
        }
    };
}

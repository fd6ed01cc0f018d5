/*
 * A service attached to a ticket, mapped by Jackson from Slovak JSON property names onto English
 * fields, with unknown properties ignored. isSameThat links it to an OptionalService by
 * performance and seat-category-service ids. The parcel form covers the seat, performance, price,
 * category-service id and optional flag, read back in the same order.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketService implements Parcelable {
    public static final Creator<TicketService> CREATOR = new Creator<TicketService>() {
        @Override
        public TicketService createFromParcel(Parcel in) {
            return new TicketService(in);
        }

        @Override
        public TicketService[] newArray(int size) {
            return new TicketService[size];
        }
    };
    @JsonProperty("ID_Sedadlo_Kat_Sluzba")
    private int idSeatCategoryService;
    @JsonProperty("ID_miesto")
    private int idSeat;
    @JsonProperty("ID_Predstavenie")
    private int idPerformance;
    @JsonProperty("Cena")
    private float price;
    @JsonProperty("id_miesto_javisko")
    private int idSeatStage;
    @JsonProperty("IsOptional")
    private boolean isOptional;

    public TicketService() {
    }

    public int getIdPerformance() {
        return this.idPerformance;
    }

    public int getIdSeat() {
        return idSeat;
    }

    public int getIdSeatCategoryService() {
        return this.idSeatCategoryService;
    }

    public float getPrice() {
        return price;
    }

    public boolean isOptional() {
        return this.isOptional;
    }

    /**
     * Matches only when both the performance id and the seat-category-service id agree; seat and
     * price are not compared, so the same service on two seats of one performance matches. service
     * must not be null.
     */
    public boolean isSameThat(OptionalService service) {
        boolean isSamePerformance = this.getIdPerformance() == service.getIdPerformanceService();
        boolean isSameId = this.getIdSeatCategoryService() == service.getIdSeatCategoryService();
        return isSamePerformance && isSameId;
    }

    public void setIdPerformance(int idPerformance) {
        this.idPerformance = idPerformance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idSeat);
        dest.writeInt(this.idPerformance);
        dest.writeFloat(this.price);
        dest.writeInt(this.idSeatCategoryService);
        dest.writeByte((byte) (this.isOptional ? 1 : 0));
    }

    protected TicketService(Parcel in) {
        this.idSeat = in.readInt();
        this.idPerformance = in.readInt();
        this.price = in.readFloat();
        this.idSeatCategoryService = in.readInt();
        // Any nonzero byte restores true, mirroring the 1 or 0 written above.
        this.isOptional = in.readByte() != 0;
    }
}

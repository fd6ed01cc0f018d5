package sk.quavania.android.purchase.entities.Performance;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Jackson binds this from JSON and skips unknown keys. Instances also travel between Android
 * components as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sector implements Parcelable {

    /**
     * Jednoznační identifikátor (identifikátor, podľa
     * ktorého sa v systéme identifikuje daný sektor).
     */
    @JsonProperty("ID")
    private int ID;

    /**
     * Identifikátor, či je sektor nečíslovaný.
     */
    @JsonProperty("IsNSeat")
    private boolean isNSeat;

    /**
     * Vydefinované súradnice sektora v aplikácii máp.
     */
    private ArrayList<Point> mapCoords;

    /**
     * Meno sektora.
     */
    @JsonProperty("Name")
    private String name;

    /**
     * Vydefinované cenové kategórie.
     */
    @JsonProperty("PriceCategories")
    private ArrayList<PriceCategory> priceCategories;

    /**
     * Konštruktor.
     */
    public Sector() {

    }

    /**
     * Vráti jednoznačný identifikátor sektora.
     *
     * @return Vráti jednoznačný identifikátor.
     */
    public int getID() {
        return this.ID;
    }

    /**
     * Vráti vydefinované súradnice sektora v aplikácii máp.
     *
     * @return Vráti vydefinované súradnice sektora v aplikácii máp.
     */
    public ArrayList<Point> getMapCoords() {
        return this.mapCoords;
    }

    /**
     * Vráti meno sektora.
     *
     * @return Vráti meno sektora.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Vráti vydefinované cenové kategórie.
     *
     * @return vráti zadefinované cenové kategórie.
     */
    public ArrayList<PriceCategory> getPriceCategories() {
        return this.priceCategories;
    }

    /**
     * Vráti informáciu či je sektor nečíslovaný.
     *
     * @return Vráti informáciu či je sektor nečíslovaný.
     */
    public boolean isNSeat() {
        return this.isNSeat;
    }

    /**
     * Nastaví jednoznačný identifikátor sektora.
     *
     * @param ID Jednoznačný identifikátor sektora.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Nastaví informáciu či je sektor nečíslovaný.
     *
     * @param isNSeat Informácia či je sektor nečíslovaný.
     */
    public void setIsNSeat(boolean isNSeat) {
        this.isNSeat = isNSeat;
    }

    /**
     * Nastaví vydefinované súradnice sektora v aplikácii máp.
     *
     * @param mapCoordsString Textová reprezentácia vydefinovaných súradníc sektora v aplikácii máp.
     */
    @JsonProperty("MapCoords")
    public void setMapCoords(String mapCoordsString) {
        // A null or empty string returns early and leaves mapCoords as it was, which is null if it
        // was never set.
        if (mapCoordsString == null || mapCoordsString.length() == 0) {
            return;
        }
        String[] mapCoordsStringSplitArray = mapCoordsString.split(",");
        // Fewer than two parts cannot form even one x,y pair, and an odd count leaves an x without
        // its y, so nothing is stored.
        if (mapCoordsStringSplitArray == null || mapCoordsStringSplitArray.length < 2
                || mapCoordsStringSplitArray.length % 2 != 0) {
            return;
        }
        ArrayList<Point> coords = new ArrayList<>();
        // Parts are read in alternating x,y order. For example, "10,20,30,40" gives Point(10,20)
        // and Point(30,40).
        for (int i = 0; i < mapCoordsStringSplitArray.length; i += 2) {
            try {
                Integer x = Integer.valueOf(mapCoordsStringSplitArray[i]);
                Integer y = Integer.valueOf(mapCoordsStringSplitArray[i + 1]);
                if (x != null && y != null) {
                    coords.add(new Point(x, y));
                } else {
                    return;
                }

            } catch (IllegalArgumentException exception) {
                return;
            }

        }
        // The list is assigned only after every pair parsed, so a partly filled list is never
        // stored.
        this.mapCoords = coords;
    }

    /**
     * Nastaví meno sektora.
     *
     * @param name Meno sektora.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Nastaví vydefinované cenové kategórie.
     *
     * @param priceCategories Vydefinované cenové kategórie.
     */
    public void setPriceCategories(ArrayList<PriceCategory> priceCategories) {
        this.priceCategories = priceCategories;
    }

    /**
     * Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay the same as the read order in Sector(Parcel).
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeByte(this.isNSeat ? (byte) 1 : (byte) 0);
        dest.writeList(this.priceCategories);
        dest.writeList(this.mapCoords);
    }

    /**
     * Creator pre Parcelable import.
     */
    public static final Parcelable.Creator<Sector> CREATOR = new Parcelable.Creator<Sector>() {
        @Override
        public Sector createFromParcel(Parcel source) {
            return new Sector(source);
        }

        @Override
        public Sector[] newArray(int size) {
            return new Sector[size];
        }
    };

    /**
     * Metóda pre implementáciu Parcelable.
     */
    protected Sector(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.isNSeat = in.readByte() != 0;
        // readList appends into an existing list, so the list is created first. After a round
        // trip, a null list comes back as an empty list.
        this.priceCategories = new ArrayList<PriceCategory>();
        in.readList(this.priceCategories, PriceCategory.class.getClassLoader());
        this.mapCoords = new ArrayList<Point>();
        in.readList(this.mapCoords, Point.class.getClassLoader());
    }
}

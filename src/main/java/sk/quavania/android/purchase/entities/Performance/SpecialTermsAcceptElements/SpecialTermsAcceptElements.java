package sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson binds this from JSON and skips unknown keys. It travels between Android components as a
 * Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialTermsAcceptElements implements Parcelable {

    /**
     * Typ.
     */
    @JsonProperty("Type")
    private SpecialElementType type;

    /**
     * Kľúč.
     */
    @JsonProperty("Key")
    private String key;

    /**
     * Je povinný.
     */
    @JsonProperty("IsRequired")
    private boolean isRequired;

    /**
     * Je v riadku.
     */
    private boolean inline;

    /**
     * Je defaultne zaškrtnuté.
     */
    @JsonProperty("IsChecked")
    private boolean isChecked;

    /**
     * Článok.
     */
    @JsonProperty("Article")
    private SpecialElementArticle article;

    /**
     * Konštruktor.
     */
    public SpecialTermsAcceptElements() {

        // inline starts as true, so JSON without IsInline keeps it true. The other booleans
        // default to false.
        this.inline = true;
    }

    /**
     * Vráti objekt článku.
     *
     * @return Vráti objekt článku.
     */
    public SpecialElementArticle getArticle() {
        return article;
    }

    /**
     * Vráti kľúč.
     *
     * @return Vráti kľúč.
     */
    public String getKey() {
        return key;
    }

    /**
     * Vráti typ.
     *
     * @return Vráti typ.
     */
    public SpecialElementType getType() {
        return type;
    }

    /**
     * Vráti či je defaultne zaškrtnuté.
     *
     * @return Vráti či je defaultne zaškrtnuté.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Je v riadku.
     *
     * @return Vráti či je v riadku.
     */
    public boolean isInline() {
        return inline;
    }

    /**
     * Vráti či je povinný.
     *
     * @return Vráti či je povinný.
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * nastaví objekt článku.
     *
     * @param article Objekt článku.
     */
    public void setArticle(SpecialElementArticle article) {
        this.article = article;
    }

    /**
     * Nastaví či je defaultne zaškrtnuté.
     *
     * @param isChecked Či je defaultne zaškrtnuté.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Nastaví či je v riadku.
     *
     * @param inline Či je v riadku.
     */
    @JsonProperty("IsInline")
    public void setInline(boolean inline) {
        this.inline = inline;
    }

    /**
     * Nastaví kľúč.
     *
     * @param key Kľúč.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Nastaví či je povinný.
     *
     * @param isRequired Či je povinný.
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * Nastaví typ.
     *
     * @param type Typ.
     */
    public void setType(SpecialElementType type) {
        this.type = type;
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
        // type is stored by ordinal, with -1 for null. Reordering or inserting enum constants
        // changes what an already written parcel reads back as.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.key);
        dest.writeByte(this.isRequired ? (byte) 1 : (byte) 0);
        // inline is written as an int while the other flags are bytes. The constructor must read
        // it with readInt.
        dest.writeInt(this.inline ? 1 : 0);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        // A null article is allowed here and reads back as null.
        dest.writeParcelable(this.article, flags);
    }

    /**
     * Creator pre Parcelable import.
     */
    public static final Parcelable.Creator<SpecialTermsAcceptElements> CREATOR = new Parcelable.Creator<SpecialTermsAcceptElements>() {
        @Override
        public SpecialTermsAcceptElements createFromParcel(Parcel source) {
            return new SpecialTermsAcceptElements(source);
        }

        @Override
        public SpecialTermsAcceptElements[] newArray(int size) {
            return new SpecialTermsAcceptElements[size];
        }
    };

    /**
     * Metóda pre implementáciu Parcelable.
     */
    protected SpecialTermsAcceptElements(Parcel in) {
        int tmpType = in.readInt();
        // The ordinal written above indexes values() directly. -1 marks a missing type.
        this.type = tmpType == -1 ? null : SpecialElementType.values()[tmpType];
        this.key = in.readString();
        this.isRequired = in.readByte() != 0;
        this.inline = in.readInt() != 0;
        this.isChecked = in.readByte() != 0;
        this.article = in.readParcelable(SpecialElementArticle.class.getClassLoader());
    }
}

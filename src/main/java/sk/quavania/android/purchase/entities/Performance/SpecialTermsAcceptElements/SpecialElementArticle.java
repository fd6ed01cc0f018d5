package sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Jackson binds this from JSON and skips unknown keys. It travels nested inside
 * SpecialTermsAcceptElements as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialElementArticle implements Parcelable {

    /**
     * Abstrakt.
     */
    @JsonProperty("Abstract")
    private String abstra;

    /**
     * Obsah.
     */
    @JsonProperty("Body")
    private String body;

    /**
     * ID kategórie.
     */
    @JsonProperty("ID_Category")
    private int idCategory;

    /**
     * Jazyková verzia textu.
     */
    @JsonProperty("Language")
    private String language;

    /**
     * Dátum publikovania.
     */
    @JsonProperty("Published")
    private Date published;

    /**
     * ID krátkej správy/článku/dokumentu.
     */
    @JsonProperty("ID")
    private Integer id;

    /**
     * Stav.
     */
    @JsonProperty("State")
    private String state;

    /**
     * Nadpis.
     */
    @JsonProperty("Title")
    private String title;

    /**
     * Konštruktor.
     */
    public SpecialElementArticle() {

    }

    /**
     * Vráti abstrakt.
     *
     * @return Vráti abstrakt.
     */
    public String getAbstra() {
        return abstra;
    }

    /**
     * Vráti obsah.
     *
     * @return Vráti obsah.
     */
    public String getBody() {
        return body;
    }

    /**
     * Vráti ID krátkej správy/článku/dokumentu.
     *
     * @return Vráti ID krátkej správy/článku/dokumentu.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Vráti ID kategórie.
     *
     * @return Vráti ID kategórie.
     */
    public int getIdCategory() {
        return idCategory;
    }

    /**
     * Vráti jazykovú verziu textu.
     *
     * @return Vráti jazykovú verziu textu.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Vráti dátum publikovania.
     *
     * @return Vráti dátum publikovania.
     */
    public Date getPublished() {
        return published;
    }

    /**
     * Vráti stav.
     *
     * @return Vráti stav.
     */
    public String getState() {
        return state;
    }

    /**
     * Vráti nadpis.
     *
     * @return Vráti nadpis.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Nastaví abstrakt.
     *
     * @param abstra Abstrakt.
     */
    public void setAbstra(String abstra) {
        this.abstra = abstra;
    }

    /**
     * Nastaví obsah.
     *
     * @param body Obsah.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Nastaví ID.
     */
    public void setId(int id) {
        // The parameter is an int, so after this call id is never null. It stays null only when
        // neither JSON nor this setter supplied it.
        this.id = id;
    }

    /**
     * Nastaví ID kategórie.
     *
     * @param idCategory ID kategórie.
     */
    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    /**
     * Nastaví jazykovú verziu textu.
     *
     * @param language Jazyková verzia textu.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Nastaví dátum publikovania.
     *
     * @param published Dátum publikovania.
     */
    public void setPublished(Date published) {
        this.published = published;
    }

    /**
     * Nastaví stav.
     *
     * @param state Stav.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Nastaví nadpis.
     *
     * @param title Nadpis.
     */
    public void setTitle(String title) {
        this.title = title;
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

        // id is written with writeValue because it is a nullable Integer. readValue in the
        // constructor restores a null as null.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.abstra);
        // -1 marks a null date. A real timestamp of exactly -1 ms would also come back as null.
        dest.writeLong(this.published != null ? this.published.getTime() : -1);
        dest.writeString(this.body);
        dest.writeInt(this.idCategory);
        dest.writeString(this.language);
        dest.writeString(this.state);
    }

    /**
     * Creator pre Parcelable import.
     */

    public static final Creator<SpecialElementArticle> CREATOR = new Creator<SpecialElementArticle>() {
        @Override
        public SpecialElementArticle createFromParcel(Parcel source) {
            return new SpecialElementArticle(source);
        }

        @Override
        public SpecialElementArticle[] newArray(int size) {
            return new SpecialElementArticle[size];
        }
    };

    /**
     * Metóda pre implementáciu Parcelable.
     */
    protected SpecialElementArticle(Parcel in) {

        // Fields are read in exactly the order writeToParcel wrote them. Changing the order on one
        // side only shifts every following field.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.abstra = in.readString();
        long tmpPublished = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date.
        this.published = tmpPublished == -1 ? null : new Date(tmpPublished);
        this.body = in.readString();
        this.idCategory = in.readInt();
        this.language = in.readString();
        this.state = in.readString();
    }
}

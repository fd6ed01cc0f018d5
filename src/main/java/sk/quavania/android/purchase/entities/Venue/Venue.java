/*
 * Holds the details of a venue: names, address, nested City, coordinates, image and layout flags,
 * and a Locality enum. Jackson binds most fields by their annotations. Locality arrives as a
 * string and is turned into the enum in setLocality(String), where an unknown or missing name
 * becomes null. The Parcel constructor and writeToParcel share one field order, with booleans as
 * single bytes and locality as its ordinal or -1. getFullAddress, isLonLatAvailable and isSpecial
 * derive their answers from the stored fields.
 */
package sk.quavania.android.purchase.entities.Venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import sk.quavania.library.Locality;

/**
 * Metadata miesta konania
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Venue implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("ID_Out")
    private int ID_Out;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("WorkName")
    private String workName;

    @JsonProperty("Description")
    private String description;

    @JsonProperty("Address")
    private String address;

    @JsonProperty("City")
    private City city;

    @JsonProperty("PostalCode")
    private String postalCode;

    @JsonProperty("Web")
    private String web;

    @JsonProperty("Latitude")
    private float latitude;

    @JsonProperty("Longitude")
    private float longitude;

    @JsonProperty("IsUsed")
    private boolean isUsed;

    @JsonProperty("HasLayout")
    private boolean hasLayout;

    @JsonProperty("HasSvg")
    private boolean hasSvg;

    @JsonProperty("Image")
    private String image;

    @JsonProperty("Image_x")
    private int imageX;

    @JsonProperty("Image_y")
    private int imageY;

    @JsonProperty("ImageMaps")
    private String imageMaps;

    /**
     * This field has no annotation; JSON key Locality reaches it only through setLocality(String).
     */
    private Locality locality;

    @JsonProperty("ShowImage")
    private boolean showImage;

    @JsonProperty("ShowStage")
    private boolean showStage;

    /**
     * Jackson needs this no-argument constructor to create a venue before binding fields.
     */
    public Venue() {
    }

    /**
     * Reads in the same order and with the same types as writeToParcel, because a Parcel is
     * positional.
     */
    protected Venue(Parcel in) {
        ID = in.readInt();
        ID_Out = in.readInt();
        name = in.readString();
        workName = in.readString();
        description = in.readString();
        address = in.readString();
        city = in.readParcelable(City.class.getClassLoader());
        postalCode = in.readString();
        web = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        // Booleans travel as bytes, and any non-zero byte reads as true.
        isUsed = in.readByte() != 0;
        hasLayout = in.readByte() != 0;
        hasSvg = in.readByte() != 0;
        image = in.readString();
        imageX = in.readInt();
        imageY = in.readInt();
        imageMaps = in.readString();
        int tmpLocality = in.readInt();
        // -1 means null. Any other value indexes Locality.values(), so the reading side must have
        // the same constant order as the writer.
        locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        showImage = in.readByte() != 0;
        showStage = in.readByte() != 0;
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public City getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Joins the non-empty address, postal code and city name with ", ". For example, "Street 1",
     * "81101" and a city named "Nitra" give "Street 1, 81101, Nitra", and with nothing set it is
     * empty.
     */
    public String getFullAddress() {
		StringBuilder fullAddress = new StringBuilder();
		if(getAddress() != null && getAddress().length() > 0) {
			fullAddress.append(getAddress());
		}
		if(getPostalCode() != null && getPostalCode().length() > 0) {
			// A separator is added only when something is already present, so an empty address
			// leaves no leading comma. For example, a postal code "81101" with city "Nitra" gives
			// "81101, Nitra".
			if(fullAddress.length() > 0) {
				fullAddress.append(", ");
			}
			fullAddress.append(getPostalCode());
		}
		// The city counts only when a City object is set and its name has at least one character.
		if(getCity() != null && getCity().getName().length() > 0) {
			if(fullAddress.length() > 0) {
				fullAddress.append(", ");
			}
			fullAddress.append(getCity().getName());
		}
		return fullAddress.toString();
	}


    public int getID() {
        return ID;
    }

    public int getID_Out() {
        return ID_Out;
    }

    public String getImage() {
        return image;
    }

    public String getImageMaps() {
        return imageMaps;
    }

    public int getImageX() {
        return imageX;
    }

    public int getImageY() {
        return imageY;
    }

    public float getLatitude() {
        return latitude;
    }

    public Locality getLocality() {
        return locality;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getWeb() {
        return web;
    }

    public String getWorkName() {
        return workName;
    }

    public boolean isHasLayout() {
        return hasLayout;
    }

    public boolean isHasSvg() {
        return hasSvg;
    }

    public boolean isLonLatAvailable() {
        // False when either coordinate is exactly 0. Latitude 48.1 with longitude 0 gives false,
        // while any two non-zero values, however small, give true.
        return !(longitude == 0 || latitude == 0);
    }

    public boolean isShowImage() {
        return showImage;
    }

    public boolean isShowStage() {
        return showStage;
    }

    public boolean isSpecial() {
        // True only when both the locality is cz and the ID matches this one value; any other
        // locality or ID gives false.
        return this.locality == Locality.cz && ID == 1600024;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasLayout(boolean hasLayout) {
        this.hasLayout = hasLayout;
    }

    public void setHasSvg(boolean hasSvg) {
        this.hasSvg = hasSvg;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setID_Out(int ID_Out) {
        this.ID_Out = ID_Out;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageMaps(String imageMaps) {
        this.imageMaps = imageMaps;
    }

    public void setImageX(int imageX) {
        this.imageX = imageX;
    }

    public void setImageY(int imageY) {
        this.imageY = imageY;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * This is the setter Jackson uses for JSON key Locality.
     */
    @JsonProperty("Locality")
    public void setLocality(String locality) {
        try {
            // valueOf needs the exact constant name, so "cz" gives Locality.cz. A name matching no
            // constant throws IllegalArgumentException and a null name throws
            // NullPointerException, and both leave locality null.
            this.locality = Locality.valueOf(locality);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.locality = null;
        }
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void setShowStage(boolean showStage) {
        this.showStage = showStage;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(ID_Out);
        dest.writeString(name);
        dest.writeString(workName);
        dest.writeString(description);
        dest.writeString(address);
        // The caller's flags are passed on to the nested City.
        dest.writeParcelable(city, flags);
        dest.writeString(postalCode);
        dest.writeString(web);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        // Each boolean is written as byte 1 or 0, matching the non-zero test on the read side.
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeByte((byte) (hasLayout ? 1 : 0));
        dest.writeByte((byte) (hasSvg ? 1 : 0));
        dest.writeString(image);
        dest.writeInt(imageX);
        dest.writeInt(imageY);
        dest.writeString(imageMaps);
        // The ordinal is written, or -1 for null, which the constructor maps back through
        // Locality.values().
        dest.writeInt(locality == null ? -1 : locality.ordinal());
        dest.writeByte((byte) (showImage ? 1 : 0));
        dest.writeByte((byte) (showStage ? 1 : 0));
    }

    /**
     * Sets the enum directly, skipping the string parsing in the other overload.
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }
}

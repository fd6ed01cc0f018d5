/*
 * Maps a geo-IP lookup JSON response onto its country and location parts, read through getters;
 * unknown keys are ignored.
 */
package sk.quavania.android.entities.geoIpLocation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NekudoGeoIpResponse {

    Country country;

    Location location;

    public Country getCountry() {
        return country;
    }

    public double getLatitude() {
        // A missing location gives 0 for both coordinates, which is also a real point, so absence
        // cannot be told from 0,0 here.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @JsonProperty ("country")
    public void setCountry(Country country) {
        this.country = country;
    }

    @JsonProperty ("location")
    public void setLocation(Location location) {
        this.location = location;
    }
}

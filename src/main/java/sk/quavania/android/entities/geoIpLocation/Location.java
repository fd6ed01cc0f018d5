/*
 * Holds the coordinates read from a JSON response; other keys are ignored, and a missing
 * coordinate stays 0.0 because the fields are primitive doubles.
 */
package sk.quavania.android.entities.geoIpLocation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

    @JsonProperty("latitude")
    double latitude;

    @JsonProperty("longitude")
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

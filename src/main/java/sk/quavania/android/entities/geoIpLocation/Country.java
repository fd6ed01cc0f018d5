/*
 * Holds the country code read from a JSON response; any other keys in that JSON are ignored.
 */
package sk.quavania.android.entities.geoIpLocation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

    @JsonProperty("code")
    String code;

    public String getCode() {
        return code;
    }
}

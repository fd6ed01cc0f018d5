/*
 * Jackson-mapped item of the EventOut section, keeping only the integer ID_Out value.
 */
package sk.quavania.android.entities.DXGrid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventOut {

    @JsonProperty ("ID_Out")
    private int idOut;

    public int getIdOut() {
        return idOut;
    }
}

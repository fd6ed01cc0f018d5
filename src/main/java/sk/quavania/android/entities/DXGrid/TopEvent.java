/*
 * Jackson-mapped item of the TopData section, holding the ID_Event number in a field named
 * eventOutId.
 */
package sk.quavania.android.entities.DXGrid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopEvent {

    @JsonProperty ("ID_Event")
    private int eventOutId;

    public int getEventOutId() {
        return eventOutId;
    }
}

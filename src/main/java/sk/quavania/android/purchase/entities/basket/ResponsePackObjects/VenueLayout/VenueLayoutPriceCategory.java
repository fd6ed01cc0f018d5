package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The rows of one price category within a sector of the venue layout.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutPriceCategory {
    @JsonProperty("Id")
    public int id;
    @JsonProperty("Rows")
    public ArrayList<VenueLayoutRow> rows;
}

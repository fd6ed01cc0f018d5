package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One sector of the venue layout (venue/SimpleVenue), its seats grouped by price category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutSector {
    @JsonProperty("Id")
    public int id;
    @JsonProperty("PriceCategories")
    public ArrayList<VenueLayoutPriceCategory> priceCategories;
}

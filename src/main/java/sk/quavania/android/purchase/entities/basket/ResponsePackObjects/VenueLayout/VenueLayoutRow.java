/*
 * Maps one row from the layout JSON's short keys N, X, Y and Seats. Only seats is public; the
 * label fields are read through getters, and a missing X or Y stays 0.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A row of seats; X and Y place the row's name label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutRow {
    @JsonProperty("N")
    private String name;
    @JsonProperty("X")
    private int x;
    @JsonProperty("Y")
    private int y;
    @JsonProperty("Seats")
    public List<VenueLayoutSeat> seats;

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

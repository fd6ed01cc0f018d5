/*
 * Holds one seat of a venue layout, read by Jackson from short JSON keys and exposed read-only
 * through getters; unknown keys are ignored.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutSeat {
    @JsonProperty("Id")
    private int id;
    @JsonProperty("N")
    private String name;
    @JsonProperty("X")
    private int x;
    @JsonProperty("Y")
    private int y;
    @JsonProperty("Na")
    private boolean exists;
    private boolean available;

    private VenueLayoutSeat(){}

    /**
     * The "Ok" value arrives as an integer: 1 makes the seat available, and 0 or any other number
     * leaves it unavailable.
     */
    @JsonProperty("Ok") private void setAvailable(int value) {
        this.available = value == 1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isExists() {
        return exists;
    }
}

package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

/**
 * A label drawn on the seat layout, such as a row name, at layout coordinates.
 */
public class VenueLayoutSpecialPoint {
    private int x;
    private int y;
    private String name;

    public VenueLayoutSpecialPoint(int x, int y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getName() {
        return name;
    }
}

/*
 * In-memory seat that the seat selector view draws through SeatSelectorView.SeatInfo; it is
 * neither parsed from JSON nor parcelable. Identity rests on the id alone, since equals and
 * hashCode both use it. Two seats with the same id but different position, label or state are
 * therefore equal. Only availability and selection can change after construction.
 */
package sk.quavania.android.purchase.entities.basket;

import sk.quavania.android.purchase.ui.SeatSelectorView;

public class Seat implements SeatSelectorView.SeatInfo {
    private boolean exists;
    private int id;
    private int x;
    private int y;
    private String label;
    private String row;
    private boolean available;
    private boolean selected;
    private int color;

    public Seat(int id, int x, int y, String row, String label, int color, boolean isAvailable) {
        // Every constructed seat is marked as existing; nothing in this class clears the flag.
        this.exists = true;
        this.id = id;
        this.x = x;
        this.y = y;
        this.label = label;
        this.row = row;
        this.available = isAvailable;
        this.color = color;
    }

    /**
     * Any Seat, subclasses included, with the same id is equal regardless of coordinates, label or
     * state.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof Seat)) {
            return false;
        } else {
            Seat seat = (Seat)obj;
            return seat.getId() == this.getId();
        }
    }

    public int getColor() {
        return this.color;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public String getRow() {
        return this.row;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * Returning the id keeps hashCode consistent with equals, so seats work as keys in hash sets
     * and maps.
     */
    public int hashCode() {
        return this.id;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isExists() {
        return this.exists;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

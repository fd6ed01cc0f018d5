/*
 * Decides whether the current seat selection leaves a lone free seat that could have been avoided.
 * For each group of row arrays that BasketManager gives for the selected seats, every row is
 * sorted by distance from the origin and walked seat by seat, and three helpers update one
 * RowState shared by all rows of the group. A row is split wherever neighbouring seats are 100 or
 * more coordinate units apart. isValidSelection returns false at the first group that has a
 * one-seat gap while some run of available seats could have held the selection without one.
 */
package app.basket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import sk.quavania.android.purchase.entities.basket.Seat;

/****************************************************************************
 *  Pomocná třída k třídě BasketManager, kontroluje volbu mezery mezi sedadly uvnitř řad.
 ****************************************************************************/

public class SeatGapChecker {

    /**
     * currentRun counts free unselected seats in a row, minSelectedGap keeps the shortest such run
     * before a selected block, minGap the shortest after one, and runs every stretch of available
     * seats; all persist across the rows of one group.
     */
    private static class RowState {
        ArrayList<Integer> runs = new ArrayList<>();
        int freeRun = 0;
        int selectedCount = 0;
        int currentRun = 0;
        int minSelectedGap = Integer.MAX_VALUE;
        int minGap = Integer.MAX_VALUE;
        boolean inSelectedRun = false;

        public void finishRow() {
            // A free stretch at the row end counts as a gap only after a selected block; a
            // trailing run before any selection is dropped.
            if (inSelectedRun && currentRun > 0) minGap = Math.min(currentRun, minGap);
            if (freeRun > 0) runs.add(freeRun);
            inSelectedRun = false;
            currentRun = 0;
            freeRun = 0;
        }
    }

    private static void updateFreeRun(Seat seat, boolean withinRange, RowState state) {
        // An unavailable seat or a distance break closes the current stretch of available seats.
        if (!seat.isAvailable() || !withinRange) {
            if (state.freeRun > 0) state.runs.add(state.freeRun);
            state.freeRun = 0;
        }
        // Every seat whose isAvailable is true extends the stretch, whatever its selection.
        if (seat.isAvailable()) state.freeRun++;
    }

    private static void updateRowState(Seat seat, boolean withinRange, RowState state) {
        if ( ! withinRange) {
            if ( ! state.inSelectedRun) {
                // We are ignoring the free gaps out of selection (we didn't start it yet)
                state.currentRun = 0;
            } else {
                // Leaving a selected block at a distance break records the free seats after it as
                // a gap, as a wall would.
                if (state.currentRun > 0) state.minGap = Math.min(state.currentRun, state.minGap);
                state.currentRun = 0;
                state.inSelectedRun = false;
            }
        }
        if ( ! state.inSelectedRun) {
            // Trace for free, selected, free, selected, free: minSelectedGap becomes 1 at the
            // first selected seat, minGap becomes 1 at the second, and finishRow records the
            // trailing 1.
            if (seat.isAvailable() && ! seat.isSelected()) {
                state.currentRun++;
            } else if (seat.isSelected()) {
                if (state.currentRun > 0) {
                    state.minSelectedGap = Math.min(state.currentRun, state.minSelectedGap);
                }
                state.inSelectedRun = true;
                state.currentRun = 0;
            } else {
                state.currentRun = 0;
                state.inSelectedRun = false;
            }
        } else {
            if (seat.isAvailable() && ! seat.isSelected()) {
                state.currentRun++;
            } else if (seat.isAvailable() && seat.isSelected()) {
                if (state.currentRun > 0) state.minGap = Math.min(state.currentRun, state.minGap);
                state.currentRun = 0;
            } else {
                if (state.currentRun > 0) state.minGap = Math.min(state.currentRun, state.minGap);
                state.currentRun = 0;
                state.inSelectedRun = false;
            }
        }
    }

    private static void countSelected(Seat seat, RowState state) {
        if (seat.isSelected()) state.selectedCount++;
    }

    private static HashSet<ArrayList<Seat[]>> collectRowGroups() {
        HashSet<ArrayList<Seat[]>> rowsGroups = new HashSet<>();
        ArrayList<Seat> selectedSeats = BasketManager.getSelectedSeats();
        for (Seat seat : selectedSeats) {
            ArrayList<Seat[]> splitRows = BasketManager.seatArraysOf(seat);
            if ( splitRows == null ) continue; // seats without row data are skipped
            rowsGroups.add(splitRows);
        }
        return rowsGroups;
    }

    public static boolean isValidSelection() {
        // Each group gets a fresh RowState, so runs and counts never mix between groups.
        for (ArrayList<Seat[]> rowsGroup : collectRowGroups()) {
            RowState state = new RowState();
            for (Seat[] rows : rowsGroup) {
                // Rows are sorted in place, and the walk below relies on neighbours in this order.
                Arrays.sort(rows, new SeatDistanceComparator());
                for (int i = 0; i < rows.length; i++) {
                    Seat seat = rows[i];
                    boolean withinRangeWithPrev = isWithinRange(seat, i > 0 ? rows[i-1] : null);
                    countSelected(seat, state);
                    updateRowState(seat, withinRangeWithPrev, state);
                    updateFreeRun(seat, withinRangeWithPrev, state);
                }
                state.finishRow();
            }
            if ( ! hasNoBadGap(state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first seat of a row has no predecessor and counts as in range. Seats at (0,0) and
     * (60,80) are exactly 100 apart, so they are not in range.
     */
    private static boolean isWithinRange(Seat seat1, Seat seat2) {
        if (seat1 == null || seat2 == null) return true;
        double distance = Math.sqrt(Math.pow(seat2.getX() - seat1.getX(), 2) + Math.pow(seat2.getY() - seat1.getY(), 2));
        return distance < 100 ;
    }


    private static boolean hasNoBadGap(RowState state) {
        // With no one-seat gap the selection always passes. With one, it fails only if a stretch
        // exactly fits the selection or leaves two or more spare: with 2 selected, a stretch of 6
        // is at least 4, so it fails; stretches of only 3 let it pass.
        if (state.minSelectedGap == 1 || state.minGap == 1 ) {
            boolean foundGoodGap = false;
            for (Integer run : state.runs) {
                if (run == state.selectedCount || run >= state.selectedCount + 2) {
                    foundGoodGap = true;
                    break;
                }
            }
            return ! foundGoodGap;
        }
        return true;
    }

    /**
     * Orders seats by ascending Euclidean distance from (0,0); equal distances compare as 0.
     */
    private static class SeatDistanceComparator implements Comparator<Seat> {
        @Override
        public int compare(Seat o1, Seat o2) {
            // Distance from 0,0
            double distance1 = Math.sqrt(Math.pow(o1.getX() - 0, 2) + Math.pow(o1.getY() - 0, 2));
            double distance2 = Math.sqrt(Math.pow(o2.getX() - 0, 2) + Math.pow(o2.getY() - 0, 2));
            if ( distance1 > distance2 ) {
                return 1;
            }  else if ( distance1 < distance2 ) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}

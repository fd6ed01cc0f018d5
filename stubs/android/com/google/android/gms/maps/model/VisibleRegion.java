// Stand-in for Google Maps' VisibleRegion (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps.model;

/**
 * The part of the earth that the map view shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

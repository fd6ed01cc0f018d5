// Stand-in for Google Maps' Marker (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker placed on a map; it lives in its map's marker list until removed.
 */
public final class Marker {
    private final Collection<Marker> map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker, which hands in its marker list. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}

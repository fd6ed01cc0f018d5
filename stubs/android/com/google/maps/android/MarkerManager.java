// Stand-in for android-maps-utils' MarkerManager (android-maps-utils is not used here: it needs the real Google Maps).
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashSet;
import java.util.Set;

/**
 * Places markers on a map for a cluster manager and removes only the ones it placed.
 */
public class MarkerManager {
    private final GoogleMap map;
    private final Set<Marker> markers = new HashSet<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = map.addMarker(options);
        markers.add(marker);
        return marker;
    }

    public boolean remove(Marker marker) {
        if (!markers.remove(marker)) {
            return false;
        }
        marker.remove();
        return true;
    }
}

// Stand-in for Google Maps' CameraUpdate (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by CameraUpdateFactory: to a new target, to a new zoom, or onto bounds that
 * must fit the view with the given padding.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after the move; the map clamps the zoom. */
    CameraPosition apply(CameraPosition camera, int width, int height, float density) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target != null ? target : camera.target, Float.isNaN(zoom) ? camera.zoom : zoom);
        }
        int room = Math.min(width, height) - 2 * padding;
        if (room <= 0) {
            throw new IllegalStateException("The map view (" + width + "x" + height + ") leaves no room inside a padding of " + padding);
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0; // the bounds cross the date line
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double world = Projection.WORLD_DP * density;
        double fit = Math.min((width - 2 * padding) / ((east - west) * world), (height - 2 * padding) / ((south - north) * world));
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return CameraPosition.fromLatLngZoom(centre, (float) (Math.log(fit) / Math.log(2)));
    }
}

// Stand-in for Google Maps' CameraPosition (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target) and how close (zoom).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}

// Stand-in for Google Maps' Projection (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns points of the earth into pixels of the map view and back, in the Web Mercator projection: the
 * world is a square of 256 dp at zoom 0 and doubles with each zoom level; the camera target is the
 * centre of the view.
 */
public final class Projection {
    static final double WORLD_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** Pixels per world width. */
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = WORLD_DP * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        // the nearest copy of the world, so that points across the date line stay close
        dx -= Math.rint(dx);
        double dy = y(location.latitude) - y(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * scale), (int) Math.round(height / 2.0 + dy * scale));
    }

    public VisibleRegion getVisibleRegion() {
        double halfWidth = width / 2.0 / scale;
        double halfHeight = height / 2.0 / scale;
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        boolean wholeWidth = halfWidth >= 0.5;
        double west = wholeWidth ? -180.0 : longitude(cx - halfWidth);
        double east = wholeWidth ? Math.nextDown(180.0) : longitude(cx + halfWidth);
        double north = latitude(Math.max(0.0, cy - halfHeight));
        double south = latitude(Math.min(1.0, cy + halfHeight));
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Longitude to a world x in [0, 1]. */
    static double x(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    /** Latitude to a world y in [0, 1], north on top; the poles are cut off as in every Mercator map. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0.0, Math.min(1.0, y));
    }

    static double longitude(double x) {
        return (x - 0.5) * 360.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}

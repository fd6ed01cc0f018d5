// Stand-in for Google Maps' GoogleMap (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: it keeps the markers, the camera and the listeners, moves the camera at once
 * (no animation) and tells the camera listener; a tap on the view goes to the marker under it. No tiles
 * are drawn.
 */
public class GoogleMap {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    /** How far from a marker's point a tap still hits it. */
    private static final float TAP_RADIUS_DP = 24.0f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        return new Marker(options, markers);
    }

    public void clear() {
        markers.clear();
        view.showInfoWindow(null);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight(), density());
        camera = CameraPosition.fromLatLngZoom(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * A tap at view pixel (x, y): the topmost marker within reach goes to the marker click listener;
     * unless that consumes it, the camera centres on the marker and its info window opens (the
     * adapter's window, else its contents, else the title). A tap beside every marker closes the window.
     */
    boolean onTap(float x, float y) {
        Projection projection = getProjection();
        float reach = TAP_RADIUS_DP * density();
        Marker hit = null;
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= reach) {
                hit = marker;
            }
        }
        view.showInfoWindow(null);
        if (hit == null) {
            return false;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(hit)) {
            return true;
        }
        moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(hit) : null;
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(hit);
        }
        if (window == null && hit.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(hit.getTitle());
            window = title;
        }
        view.showInfoWindow(window);
        return true;
    }

    void saveCamera(Bundle out) {
        out.putDouble("map_camera_latitude", camera.target.latitude);
        out.putDouble("map_camera_longitude", camera.target.longitude);
        out.putFloat("map_camera_zoom", camera.zoom);
    }

    void restoreCamera(Bundle state) {
        if (state != null && state.containsKey("map_camera_zoom")) {
            camera = CameraPosition.fromLatLngZoom(new LatLng(state.getDouble("map_camera_latitude"),
                    state.getDouble("map_camera_longitude")), state.getFloat("map_camera_zoom"));
        }
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}

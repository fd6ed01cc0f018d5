/*
 * Shows the performance venues as markers on an embedded Google map and opens a full map dialog
 * when the overlay above the map is tapped. populate sets up the MapView and loads the markers
 * asynchronously, and refresh reloads them. The MapView needs the fragment's lifecycle calls, so
 * create, resume, pause, destroy and save state are forwarded to it. The map's own state is kept
 * in a nested bundle.
 */
package app.event.detail.sections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import sk.quavania.android.R;
import sk.quavania.android.activities.PerformancesMapDialogActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;

public class MapSection extends BaseSection {
    /**
     * Null until populate runs, which is why the lifecycle forwards check it first.
     */
    private MapView mapView;
    /**
     * Set after the first camera fit; later marker loads leave the camera where it is.
     */
    boolean cameraMoved = false;
    /**
     * Map state bundle read in onContentReady and passed to mapView.onCreate.
     */
    Bundle mapState;

    /**
     * MapsInitializer.initialize prepares the Maps SDK before the view is created. Taps go to a
     * separate overlay view rather than to the map, and they open the dialog.
     */
    private void initMapView() {
        mapView = (MapView) findViewInContent(R.id.mapView);
        MapsInitializer.initialize(getContext());
        mapView.onCreate(mapState);

        View clickOverlay = findViewInContent(R.id.mapClickOverlay);
        clickOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMapDialog();
            }
        });
    }

    private void loadMarkers() {
        // The work runs once the GoogleMap is ready. map.clear() removes the earlier markers, so a
        // refresh does not duplicate them.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                map.clear();
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                boolean hasItems = false;
                for (Performance performance : getPerformances()) {

                    // Performances without a venue get no marker and do not affect the bounds.
                    if (performance.getVenue() == null) {
                        continue;
                    }

                    LatLng pos = new LatLng(performance.getVenue().getLatitude(), performance.getVenue().getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(pos);
                    map.addMarker(markerOptions);
                    builder.include(pos);
                    hasItems = true;
                }

                if (hasItems) {
                    // Fits all markers with 60 px padding. If no performance has a venue, the
                    // camera is not changed.
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 60);
                    // Bounds can only be applied once the map view has been laid out
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself after its first layout. cameraMoved
                            // limits the fit to the first pass, and later refreshes do not refit.
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (!cameraMoved) {
                                map.moveCamera(cameraUpdate);
                                CameraPosition cameraPosition = map.getCameraPosition();
                                // Caps the zoom at 15. For example, a single venue gives zero-size
                                // bounds that would otherwise zoom far in.
                                if (cameraPosition.zoom > 15.0F) {
                                    map.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
                                }
                                cameraMoved = true;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onContentReady(Bundle savedState) {
        super.onContentReady(savedState);
        // Reads the nested bundle that onSaveInstanceState writes under the same key; it is null
        // when there is no saved state.
        mapState = savedState != null ? savedState.getBundle("mapViewSaveState") : null;
    }

    @Override
    protected void populate() {
        setContentLayout(R.layout.event_detail_section_map);

        initMapView();
        loadMarkers();
    }

    @Override
    public void refresh() {
        if (isFragmentReady()) {
            loadMarkers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map writes its state into a bundle of its own, which is stored under
        // "mapViewSaveState" before the fragment saves its state.
        Bundle mapViewSaveState = new Bundle(outState);
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapViewSaveState", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    protected void openMapDialog() {
        // Passes the event, all performances and the event's category to the map dialog activity.
        PerformancesMapDialogActivity.start(getActivity(), getEvent(), getPerformances(), getEvent().getCategory(), true);
    }
}

/*
 * Init module that prepares Google Maps. In onCreate it initializes the maps library, creates a
 * MapView and reports completion when the map becomes ready. runInit does nothing, so completion
 * does not depend on perform being called. The MapView receives the fragment's create, pause,
 * resume and destroy events.
 */
package init.module;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;

public class MapModule extends InitModule {

    private MapView mapView;

    @Override
    public String getType() {
        return MapModule.class.getSimpleName();
    }

    @Override
    protected void runInit() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.fragment.app.FragmentActivity activity = getActivity();
        com.google.android.gms.maps.MapsInitializer.initialize(activity);

        mapView = new MapView(activity);
        // The MapView needs the fragment's lifecycle calls forwarded to it, starting here with
        // onCreate.
        mapView.onCreate(savedInstanceState);

        // The module finishes once the map is ready
        mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                // onCreate runs after onAttach, so by this point the callback is set if the host
                // implements it.
                notifyModulRunFinished();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }
}

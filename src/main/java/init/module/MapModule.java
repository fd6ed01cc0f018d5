package init.module;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;

/**
 * The module does not finish in runInit. It finishes only when the map-ready callback set up in
 * onCreate fires.
 */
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

        // The map view is created in onCreate, so it exists only after this fragment has been
        // created.
        androidx.fragment.app.c_2 activity = getActivity();
        com.google.android.gms.maps.d_2.a(activity);

        mapView = new MapView(activity);
        mapView.b(savedInstanceState);

        // The module finishes once the map is ready
        mapView.a(new com.google.android.gms.maps.e_2() {
            @Override
            public void a(com.google.android.gms.maps.c_2 googleMap) {
                notifyModulRunFinished();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is still null if onCreate has not run, hence the guard in each lifecycle
        // forward.
        if (mapView != null) mapView.c();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.e();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.f();
    }
}

// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not used here: its map lives in the phone's Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

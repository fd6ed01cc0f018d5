// Stand-in for android-maps-utils' ClusterItem (android-maps-utils is not used here: it needs the real Google Maps).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}

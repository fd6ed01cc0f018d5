// Stand-in for android-maps-utils' ClusterManager (android-maps-utils is not used here: it needs the real Google Maps).
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the items of a map and, on cluster(), groups those lying within 100 dp of each other on the
 * screen at the current camera and hands the groups to the renderer. As the map's marker click
 * listener it passes a tap on a cluster or item marker to the matching listener.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener {
    private static final float CLUSTER_REACH_DP = 100.0f;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final float density;
    /** Items may be added from a background task; guarded by itself. */
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        this.markerManager = markerManager;
        this.density = context.getResources().getDisplayMetrics().density;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /** Groups the items at the current camera and renders the groups; call on the main thread. */
    public void cluster() {
        List<T> all;
        synchronized (items) {
            all = new ArrayList<>(items);
        }
        Projection projection = map.getProjection();
        List<Point> points = new ArrayList<>();
        for (T item : all) {
            points.add(projection.toScreenLocation(item.getPosition()));
        }
        float reach = CLUSTER_REACH_DP * density;
        boolean[] grouped = new boolean[all.size()];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        // Each item not yet grouped starts a group that takes every free item within reach of it.
        for (int i = 0; i < all.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            Group<T> group = new Group<>(all.get(i).getPosition());
            for (int j = i; j < all.size(); j++) {
                if (!grouped[j] && Math.abs(points.get(j).x - points.get(i).x) <= reach
                        && Math.abs(points.get(j).y - points.get(i).y) <= reach) {
                    grouped[j] = true;
                    group.items.add(all.get(j));
                }
            }
            clusters.add(group);
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final ArrayList<T> items = new ArrayList<>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}

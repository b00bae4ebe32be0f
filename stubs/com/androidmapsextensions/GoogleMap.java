// Stand-in for the android-maps-extensions library (not available here): a thin wrapper over the
// Maps SDK stand-in's GoogleMap. No clustering is done.
package com.androidmapsextensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike android-maps-extensions, which can group nearby markers into clusters, this stub adds
 * every marker straight to the SDK map and wraps it one to one, and the wrapper table keyed by SDK
 * marker is what lets a tap reach the listener as an extensions Marker.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
    public static final int MAP_TYPE_SATELLITE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
    public static final int MAP_TYPE_TERRAIN = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;
    public static final int MAP_TYPE_HYBRID = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final com.google.android.gms.maps.GoogleMap map;
    private final Map<com.google.android.gms.maps.model.Marker, Marker> markers = new HashMap<>();

    GoogleMap(com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
    }

    com.google.android.gms.maps.GoogleMap getGmsMap() {
        return map;
    }

    public Marker addMarker(com.google.android.gms.maps.model.MarkerOptions options) {
        com.google.android.gms.maps.model.Marker gmsMarker = map.addMarker(options);
        Marker marker = new Marker(gmsMarker);
        markers.put(gmsMarker, marker);
        return marker;
    }

    public Polyline addPolyline(com.google.android.gms.maps.model.PolylineOptions options) {
        return map.addPolyline(options);
    }

    public void clear() {
        map.clear();
        markers.clear();
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    public int getMapType() {
        return map.getMapType();
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        map.animateCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public float getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    /** Nothing is clustered, so the settings change nothing. */
    public void setClustering(ClusteringSettings settings) {
    }

    /** The listener gets the extensions Marker wrapping the SDK marker that was tapped. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener == null) {
            map.setOnMarkerClickListener(null);
            return;
        }
        map.setOnMarkerClickListener(gmsMarker -> {
            Marker marker = markers.get(gmsMarker);
            return marker != null && listener.onMarkerClick(marker);
        });
    }
}

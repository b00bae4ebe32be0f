// Stand-in for the android-maps-extensions library (not available here): wraps one marker of the
// Maps SDK stand-in. Nothing is clustered, so a marker is never a cluster.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Marker {
    private final com.google.android.gms.maps.model.Marker marker;
    private Object data;

    Marker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }

    public String getTitle() {
        return marker.getTitle();
    }

    public String getSnippet() {
        return marker.getSnippet();
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public void setPosition(LatLng position) {
        marker.setPosition(position);
    }

    /** No animation: the marker moves at once. */
    public void animatePosition(LatLng position) {
        setPosition(position);
    }

    public void setIcon(BitmapDescriptor icon) {
        marker.setIcon(icon);
    }

    public boolean isCluster() {
        return false;
    }

    public List<Marker> getMarkers() {
        return Collections.singletonList(this);
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    /** Nothing is clustered, so the group changes nothing. */
    public void setClusterGroup(int clusterGroup) {
    }
}

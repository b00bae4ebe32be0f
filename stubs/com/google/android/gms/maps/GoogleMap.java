// Stand-in for Google Play services' Maps SDK (absent on these machines): the map model behind a
// MapView. It keeps markers, polylines, camera and map type; the MapView draws them.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State lives only in these lists and fields; changes that affect drawing call back into the
 * owning MapView, and removed markers report through markerHost.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerChanged(Marker marker) {
            checkMainThread();
            view.updateMarkerView(marker);
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            checkMainThread();
            markers.remove(marker);
            view.removeMarkerView(marker);
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        view.addMarkerView(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void clear() {
        checkMainThread();
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
        view.invalidate();
    }

    public void setMapType(int type) {
        checkMainThread();
        mapType = type;
        view.onMapTypeChanged();
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        checkMainThread();
        update.applyTo(this);
    }

    /** No animation: the move is applied at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Fixed at 21 here, whereas the SDK's maximum varies with camera location and map type.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** As in the SDK, enabling needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION. */
    public void setMyLocationEnabled(boolean enabled) {
        // Enabling only checks the permission here; unlike the SDK, no location dot or my-location
        // button ever appears.
        checkMainThread();
        if (enabled && !hasLocationPermission(view.getContext())) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        checkMainThread();
        markerClickListener = listener;
    }

    // ---- used by MapView, CameraUpdate and the fragments of this package ----

    MapView getView() {
        return view;
    }

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    List<Polyline> polylines() {
        return Collections.unmodifiableList(polylines);
    }

    void setCamera(LatLng target, float zoom) {
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        view.onCameraChanged();
    }

    /** A tap on a marker: the listener first; if it does not consume it, centre on the marker. */
    void onMarkerTapped(Marker marker) {
        if (!markers.contains(marker)) return;
        // If the listener does not consume the tap, this stub only recentres at the current zoom,
        // while the SDK would also open the marker's info window.
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        setCamera(marker.getPosition(), camera.zoom);
    }

    static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    private static boolean hasLocationPermission(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }
}

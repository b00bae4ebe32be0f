// Stand-in for Google Play services' Maps SDK (absent on these machines): a camera move, applied
// by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A bounds move centres on the Mercator midpoint of the bounds and takes the smaller of the two
 * axis zooms, unrounded, which setCamera then clamps; bounds that are a single point give infinite
 * zoom, clamped to the maximum.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    void applyTo(GoogleMap map) {
        if (bounds == null) {
            map.setCamera(target, zoom != null ? zoom : map.getCameraPosition().zoom);
            return;
        }
        int width = map.getView().getWidth() - 2 * padding;
        int height = map.getView().getHeight() - 2 * padding;
        if (map.getView().getWidth() == 0 || map.getView().getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                    + " Most likely, layout has not yet occured for the map view.");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int):"
                    + " View size is too small after padding is applied.");
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double spanX = east - west;
        double spanY = south - north;
        double zoomX = spanX > 0 ? log2(width / (Projection.TILE_SIZE * spanX)) : Double.POSITIVE_INFINITY;
        double zoomY = spanY > 0 ? log2(height / (Projection.TILE_SIZE * spanY)) : Double.POSITIVE_INFINITY;
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), Projection.longitudeOf((west + east) / 2));
        map.setCamera(center, (float) Math.min(zoomX, zoomY));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

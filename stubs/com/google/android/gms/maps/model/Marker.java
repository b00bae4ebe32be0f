// Stand-in for Google Play services' Maps SDK (absent on these machines): a marker on the map.
// The map that made it is told of every change through Host, so its view can redraw it.
package com.google.android.gms.maps.model;

public class Marker {
    /** Implemented by the stand-in GoogleMap; not part of the real SDK. */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Host host;
    private final String title;
    private final String snippet;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean removed;

    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        if (!removed) host.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (!removed) host.onMarkerChanged(this);
    }

    /** The current icon, or null for the default pin (the stand-in's map view reads it). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        host.onMarkerRemoved(this);
    }
}

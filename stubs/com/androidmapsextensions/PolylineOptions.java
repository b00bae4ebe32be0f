// Stand-in for the android-maps-extensions library (not available here): polyline builder,
// turned into the Maps SDK stand-in's PolylineOptions when the polyline is added.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    com.google.android.gms.maps.model.PolylineOptions toGms() {
        return new com.google.android.gms.maps.model.PolylineOptions()
                .add(points.toArray(new LatLng[0])).width(width).color(color);
    }
}

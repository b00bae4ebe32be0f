// Stand-in for the android-maps-extensions library (not available here): the polyline builder is
// the Maps SDK stand-in's own.
package com.androidmapsextensions;

public class PolylineOptions extends com.google.android.gms.maps.model.PolylineOptions {
}

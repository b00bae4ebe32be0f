// Stand-in for the android-maps-extensions library (not available here): the marker builder is the
// Maps SDK stand-in's own.
package com.androidmapsextensions;

public class MarkerOptions extends com.google.android.gms.maps.model.MarkerOptions {
}

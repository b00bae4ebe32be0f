// Stand-in for Google Play services' Maps SDK (absent on these machines): no imagery here, the
// panorama keeps its position and shows it as text in its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StreetViewPanorama {
    private LatLng position;
    private int radius;
    private TextView view;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position, int radius) {
        this.position = position;
        this.radius = radius;
        render();
    }

    void attach(TextView view) {
        this.view = view;
        render();
    }

    private void render() {
        if (view == null) return;
        if (position == null) {
            view.setText("Street View");
            return;
        }
        DecimalFormat format = new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US));
        view.setText("Street View " + format.format(position.latitude) + ", "
                + format.format(position.longitude) + " (" + radius + " m)");
    }
}

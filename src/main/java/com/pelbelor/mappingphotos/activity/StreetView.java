/*
 * Shows a Street View panorama at a picture's location. onCreate reads the lat and log floats from
 * the intent extras, finds the panorama fragment in the layout and asks it for the panorama
 * asynchronously. onStreetViewPanoramaReady then moves the panorama to that point.
 */
package com.pelbelor.mappingphotos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

import java.io.File;

public class StreetView extends MappingPhoto implements
        OnStreetViewPanoramaReadyCallback {

    float lat, log;
    private SupportStreetViewPanoramaFragment mSvp;
    private File currentimg;
    private CoordinatorLayout coordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        Intent i = getIntent();
        // The extras must exist and hold "filepath", since a null path makes new File throw.
        currentimg = new File(i.getExtras().getString("filepath"));
        if(gs == null) {
            gs = GlobalState.getInstance();
        }
        // Replaces the file built from the extra with the one held in GlobalState.
        currentimg = gs.getCurrentimg();
        // A missing key gives 0.
        lat = i.getExtras().getFloat("lat");
        log = i.getExtras().getFloat("log");
        setUpStreetViewPanoramaIfNeeded(savedInstanceState);
        coordLayout = findViewById(R.id.cl_street);

        GlobalState.getInstance().trackScreenView("Street view");

        GeneralUtil.loadAd(findViewById(R.id.adView), gs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.street_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // Search radius of 50 meters around the picture location
        panorama.setPosition(new LatLng(lat, log), 50);
    }


    private void setUpStreetViewPanoramaIfNeeded(Bundle savedInstanceState) {
        // The layout must contain the panorama fragment, or the cast result is null and the next
        // call throws.
        if (mSvp == null) {
            // Get the StreetViewPanorama from the fragment
            mSvp = (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.streetviewpanorama);
            mSvp.getStreetViewPanoramaAsync(this);

        }
    }

    public void returnHome() {
        // Relies on coordLayout, which onCreate sets after the panorama setup.
        Snackbar.make(coordLayout, getString(R.string.no_street_view), Snackbar.LENGTH_LONG).show();
    }
}

/*
 * Once the map is ready, fetches the globe server's photo list on a worker thread, then adds one
 * marker per entry on the UI thread and keeps the array so a marker tap can find its photo. The
 * load starts from the map callback rather than from onCreate, so map is already set when
 * showMarkers runs. If the server cannot be reached, photos stays empty and the status line shows
 * the exception message.
 */
package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.IOException;

/**
 * World map of the photos on the globe server, a marker each; a tap shows that photo. The marker's
 * snippet holds the photo's index, as on the photo map.
 */
public class GlobalMapView extends MappingPhoto {
    /**
     * Set inside the getMapAsync callback and null until then.
     */
    private GoogleMap map;
    /**
     * Starts empty and is replaced by the server's list in showMarkers; the marker snippets are
     * indices into it.
     */
    private PictureData[] photos = new PictureData[0];
    private TextView status;
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_map);
        status = findViewById(R.id.tv_global_status);
        photo = findViewById(R.id.iv_global_photo);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
            map = googleMap;
            // Returning true skips the map's default handling of a marker click.
            map.setOnMarkerClickListener(marker -> {
                photo.setVisibility(View.VISIBLE);
                // A snippet of "3" loads photos[3].path, which here is a URL, into the overlay
                // image.
                Glide.with(this).load(photos[Integer.parseInt(marker.getSnippet())].path).into(photo);
                return true;
            });
            loadPhotos();
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Global Map");
    }

    private void loadPhotos() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network call, which is why it runs on this thread and not the UI thread.
                    PictureData[] loaded = GeneralUtil.getGlobePhotos(GlobalMapView.this);
                    // Markers are added to the map only on the UI thread.
                    runOnUiThread(() -> showMarkers(loaded));
                } catch (IOException e) {
                    GlobalState.getInstance().trackException(e);
                    runOnUiThread(() -> {
                        status.setVisibility(View.VISIBLE);
                        status.setText(getString(R.string.globe_unreachable, e.getMessage()));
                    });
                }
            }
        }.start();
    }

    private void showMarkers(PictureData[] loaded) {
        photos = loaded;
        for (int i = 0; i < photos.length; i++) {
            // The snippet stores the array index i, which the marker listener parses back.
            map.addMarker(new MarkerOptions().position(new LatLng(photos[i].log, photos[i].lat))
                    .icon(MapUtil.getPictureMarker())
                    .snippet(Integer.toString(i)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_map, menu);
        return super.onCreateOptionsMenu(menu);
    }
}

/*
 * Downloads the globe's photo list on a worker thread and picks the entry with the greatest time
 * string. The place-name lookup for that entry runs on the same thread, because both the download
 * and the lookup block. Results reach the views through runOnUiThread. A failed download shows the
 * exception message in the count line instead.
 */
package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.IOException;

/**
 * How many photos the globe holds, and its most recent one: picture, date and place.
 */
public class GlobalStatsActivity extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_stats);
        TextView count = findViewById(R.id.tv_globe_count);
        new Thread() {
            @Override
            public void run() {
                try {
                    PictureData[] photos = GeneralUtil.getGlobePhotos(GlobalStatsActivity.this);
                    PictureData recent = null;
                    // times are "yyyy:MM:dd HH:mm:ss", so the greatest string is the newest
                    for (PictureData pd : photos) {
                        // The first entry seeds recent, so even a list where no entry has a time
                        // yields a photo. An entry without a time never replaces one that has a
                        // time. For example, "2024:01:01 00:00:00" beats "2023:12:31 23:59:59" at
                        // the year digits.
                        if (recent == null || (pd.time != null && (recent.time == null || pd.time.compareTo(recent.time) > 0)))
                            recent = pd;
                    }
                    // A final copy for the lambda, since recent is reassigned inside the loop.
                    final PictureData newest = recent;
                    // An empty list leaves newest null, so the lookup is skipped.
                    final String place = newest == null ? null
                            : MapUtil.getInstance().getLocationString(new LatLng(newest.log, newest.lat), GlobalStatsActivity.this);
                    runOnUiThread(() -> {
                        // photos.length counts every entry, whether or not it has a time.
                        count.setText(getString(R.string.globe_count, photos.length));
                        if (newest != null) {
                            Glide.with(GlobalStatsActivity.this).load(newest.path).into((ImageView) findViewById(R.id.iv_recent_photo));
                            ((TextView) findViewById(R.id.tv_recent_date)).setText(newest.time);
                            ((TextView) findViewById(R.id.tv_recent_place)).setText(place);
                        }
                    });
                } catch (IOException e) {
                    GlobalState.getInstance().trackException(e);
                    runOnUiThread(() -> count.setText(getString(R.string.globe_unreachable, e.getMessage())));
                }
            }
        }.start();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Global Stats");
    }
}

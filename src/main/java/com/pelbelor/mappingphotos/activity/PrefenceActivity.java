/*
 * Settings screen that binds four switches and a marker-size seek bar to values held by
 * GlobalState. Each switch first shows the stored value, then on every change sets GlobalState's
 * refresh flag and stores the new value. The photo-marker switch also shows or hides the row under
 * it. Tapping each setting's label opens a SweetAlertDialog that explains it. The screen also
 * loads the layout's ad view and records a screen view.
 */
package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

public class PrefenceActivity extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Declared final so the photo-marker switch listener below can capture it.
        final LinearLayout llPhotoMarker = findViewById(R.id.ll_photo_marker);


        Switch swc = findViewById(R.id.sw_cluster);
        // setChecked runs before the listener is attached, so filling in the stored value does not
        // set the refresh flag.
        swc.setChecked(GlobalState.getInstance().shouldCluster());
        swc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every switch sets the refresh flag first and then the setting itself; the seek
                // bar below stores its size without touching the flag.
                GlobalState.getInstance().setRefresh(true);
                GlobalState.getInstance().setEnableCluster(isChecked);
            }
        });

        Switch swa = findViewById(R.id.sw_avg);
        swa.setChecked(GlobalState.getInstance().getAverageMarker());
        swa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalState.getInstance().setRefresh(true);
                GlobalState.getInstance().setAverageMarker(isChecked);
            }
        });


        Switch swp = findViewById(R.id.sw_photo_marker);
        swp.setChecked(GlobalState.getInstance().getPhotoMarker());
        swp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalState.getInstance().setRefresh(true);
                GlobalState.getInstance().setPhotoMarker(isChecked);

                // The row under the switch is shown only while photo markers are on, matching the
                // initial state set further down.
                if (isChecked) {
                    llPhotoMarker.setVisibility(View.VISIBLE);
                } else {
                    llPhotoMarker.setVisibility(View.GONE);
                }
            }
        });

        Switch sws = findViewById(R.id.sw_connect);
        sws.setChecked(GlobalState.getInstance().getShouldDoPath());
        sws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalState.getInstance().setRefresh(true);
                GlobalState.getInstance().setShouldDoPath(isChecked);
            }
        });

        // The four label listeners only open an explanatory dialog, with the text as its title;
        // none of them changes a setting.
        TextView tv = findViewById(R.id.tv_cluster);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new SweetAlertDialog(v.getContext())
                        .setTitleText("Turning this on will cluster the markers to one marker. Zooming or clicking the markers will display more clusters or individual markers. Turning this on will help performance")
                        .show();
            }
        });

        TextView tv_avg_location = findViewById(R.id.tv_avg_location);
        tv_avg_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new SweetAlertDialog(v.getContext())
                        .setTitleText("The average location of all your photos is calculated and a marker is placed at that location.")
                        .show();
            }
        });

        TextView tv_path_location = findViewById(R.id.tv_connect);
        tv_path_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new SweetAlertDialog(v.getContext())
                        .setTitleText("Connect your markers by a line in the order you took the photos.")
                        .show();
            }
        });


        TextView tv_photo_marker = findViewById(R.id.tv_photo_marker);
        tv_photo_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new SweetAlertDialog(v.getContext())
                        .setTitleText("Use photos has markers. May take longer to load, and may cause the app to be unstable")
                        .show();
            }
        });


        SeekBar sb = findViewById(R.id.sb_icon_size);
        sb.setProgress(GlobalState.getInstance().getMarkerSize());
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // fromUser keeps the setProgress call above from writing back; during a drag every
            // step is stored, not only the final value.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    GlobalState.getInstance().setMarkerSize(progress);
                }


            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // The initial visibility is set here because setChecked ran before the listener existed,
        // so the listener never set it.
        if (GlobalState.getInstance().getPhotoMarker()) {
            llPhotoMarker.setVisibility(View.VISIBLE);
        } else {
            llPhotoMarker.setVisibility(View.GONE);
        }

        // The ad view from this layout is loaded through GeneralUtil, and the screen is recorded
        // as "Setting".
        GeneralUtil.loadAd(findViewById(R.id.adView), gs);

        GlobalState.getInstance().trackScreenView("Setting");
    }

}

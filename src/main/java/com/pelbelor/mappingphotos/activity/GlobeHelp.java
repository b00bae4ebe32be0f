/*
 * Shows the globe help text in the shared single-text layout and logs the screen view.
 */
package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

/**
 * What the globe is and how to add a photo to it.
 */
public class GlobeHelp extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GoingProActivity uses the same layout and reveals its buy button; here the button is
        // left as the layout sets it.
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.tv_text)).setText(R.string.globe_help_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Globe Help");
    }
}

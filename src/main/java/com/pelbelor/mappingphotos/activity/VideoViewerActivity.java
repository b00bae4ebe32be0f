/*
 * Plays the file that GlobalState holds as the current image in a VideoView with a MediaController
 * and starts at once. That file has to be set before this activity opens.
 */
package com.pelbelor.mappingphotos.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

/**
 * Plays the current image, an .mp4, with the standard media controls.
 */
public class VideoViewerActivity extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);
        if (gs == null) gs = GlobalState.getInstance();

        VideoView videoView = findViewById(R.id.video_view);
        // The controller attaches to the VideoView to provide play, pause and the seek bar.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.fromFile(gs.getCurrentimg()));
        videoView.start();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Video Viewer");
    }
}

/*
 * Reads the photo path, position and landscape from the intent, previews them, and runs send on a
 * worker thread on each click. The button stays disabled while a send is in flight and is
 * re-enabled with the outcome, so only one upload runs at a time. send streams the file as the
 * request body in 8 KB chunks. Any answer other than 200 becomes an IOException whose message
 * appears in the status line.
 */
package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows the photo of the "filepath" extra with its position and uploads it to the globe server:
 * POST {base}photos?lat=&log=&landscape= with the JPEG as the body. The extras keep PictureData's
 * order, so the position reads (log, lat).
 */
public class UploadToServer extends MappingPhoto {
    /**
     * Written only on the UI thread.
     */
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_server);
        // Requires the "filepath" extra, because File's constructor throws NullPointerException on
        // a null path.
        File photo = new File(getIntent().getStringExtra("filepath"));
        // Missing coordinates default to 0.
        float lat = getIntent().getFloatExtra("lat", 0);
        float log = getIntent().getFloatExtra("log", 0);
        String landscape = getIntent().getStringExtra("landscape");

        Glide.with(this).load(photo).into((ImageView) findViewById(R.id.iv_upload_photo));
        ((TextView) findViewById(R.id.tv_upload_position)).setText(log + ", " + lat);
        status = findViewById(R.id.tv_upload_status);

        Button upload = findViewById(R.id.btn_upload);
        upload.setOnClickListener(view -> {
            // Disabled until the worker reports back, so a second upload cannot start at the same
            // time.
            upload.setEnabled(false);
            status.setText(R.string.uploading);
            new Thread() {
                @Override
                public void run() {
                    String message;
                    try {
                        send(photo, lat, log, landscape);
                        message = getString(R.string.upload_done);
                    } catch (IOException e) {
                        GlobalState.getInstance().trackException(e);
                        message = getString(R.string.upload_failed, e.getMessage());
                    }
                    // A final copy for the lambda, since message is assigned in two branches.
                    final String shown = message;
                    runOnUiThread(() -> {
                        status.setText(shown);
                        upload.setEnabled(true);
                    });
                }
            }.start();
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Upload");
    }

    private void send(File photo, float lat, float log, String landscape) throws IOException {
        // The base URL is joined to "photos" with no separator, so it has to end with "/", as
        // getGlobePhotos also assumes. Only the landscape is URL-encoded, and a null landscape
        // becomes an empty value.
        URL url = new URL(GeneralUtil.getGlobeUrl(this) + "photos?lat=" + lat + "&log=" + log
                + "&landscape=" + URLEncoder.encode(landscape == null ? "" : landscape, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            // Needed before getOutputStream so the request can carry a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            // Closing the output stream at the end of this block finishes the body before the
            // response code is read.
            try (InputStream in = new FileInputStream(photo); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // Reading the response code waits for the server's answer; any code other than 200,
            // even another 2xx, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server answered " + connection.getResponseCode());
            }
        } finally {
            // In finally, so the connection is released on failure as well.
            connection.disconnect();
        }
    }
}

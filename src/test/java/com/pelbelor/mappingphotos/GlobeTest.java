/*
 * Robolectric tests of the globe feature against a real GlobeServer started on a free local port
 * with a temporary folder for what it stores. setUp points the app's globe_server_url preference
 * at that server before each test, so the upload screen, the global map, the globe figures and
 * GeneralUtil.getGlobePhotos all talk to it over HTTP; tearDown stops it again. Uploads go through
 * GlobeHelp.uploadToSite, which starts UploadToServer, and the tests check both the screen text
 * and the files the server kept.
 */
package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelbelor.mappingphotos.activity.GlobalMapView;
import com.pelbelor.mappingphotos.activity.GlobalStatsActivity;
import com.pelbelor.mappingphotos.activity.GlobeHelp;
import com.pelbelor.mappingphotos.activity.UploadToServer;
import com.pelbelor.mappingphotos.pojo.PictureData;
import com.sun.net.httpserver.HttpServer;

import globe.GlobeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File stored;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed again so
        // GlobeServer can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        stored = temp.newFolder("globe");
        server = GlobeServer.start(port, stored);
        // commit() writes the preference synchronously, so it is in place before any screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("globe_server_url", "http://localhost:" + port + "/").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The upload screen as MappingPhoto.uploadToSite opens it; PictureData takes the longitude first. */
    private UploadToServer uploadScreen(File photo, float lng, float lat) {
        Robolectric.buildActivity(GlobeHelp.class).setup().get()
                .uploadToSite(new PictureData(lng, lat, null, null, photo.getPath(), null, "1"));
        return Robolectric.buildActivity(UploadToServer.class, started(UploadToServer.class)).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Clicks Upload and waits for the status that follows "Uploading…". */
    private static String upload(UploadToServer screen) throws Exception {
        TextView status = screen.findViewById(R.id.tv_upload_status);
        screen.findViewById(R.id.btn_upload).performClick();
        // The button is disabled while an upload runs and enabled again once it ends, with either
        // status, so its return is the signal to read the status.
        waitFor(() -> screen.findViewById(R.id.btn_upload).isEnabled());
        return text(status);
    }

    @Test
    public void uploadShowsThePhotoAndSendsItToTheGlobe() throws Exception {
        File photo = jpeg(temp.getRoot(), "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        UploadToServer screen = uploadScreen(photo, 2.35f, 48.85f);
        ImageView shown = screen.findViewById(R.id.iv_upload_photo);
        waitFor(() -> shown.getDrawable() != null);
        // The position line shows the latitude first, then the longitude.
        assertEquals("48.85, 2.35", text(screen.findViewById(R.id.tv_upload_position)));

        assertEquals("Your photo is on the globe", upload(screen));
        // The first upload is stored as 1.jpg with the photo's exact bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(stored, "1.jpg").toPath()));
    }

    @Test
    public void uploadWithNoServerShowsTheError() throws Exception {
        // Stopped before the click, so the upload meets no server; no file may appear in the
        // store.
        server.stop(0);
        UploadToServer screen = uploadScreen(jpeg(temp.getRoot(), "a.jpg", 0, 0, null), 2.35f, 48.85f);
        assertTrue(upload(screen).startsWith("Upload failed: "));
        assertFalse(new File(stored, "1.jpg").exists());
    }

    @Test
    public void globalMapMarksEachUploadedPhotoAndShowsATappedOne() throws Exception {
        upload(uploadScreen(jpeg(temp.getRoot(), "a.jpg", 0, 0, null), 2.35f, 48.85f));
        upload(uploadScreen(jpeg(temp.getRoot(), "b.jpg", 0, 0, null), 151.2f, -33.86f));

        GlobalMapView map = Robolectric.buildActivity(GlobalMapView.class).setup().get();
        // The markers arrive after the map fetches the uploads, so the test waits until both are
        // there.
        waitFor(() -> viewsTagged(map.findViewById(R.id.map), Marker.class).size() == 2);
        List<View> markers = viewsTagged(map.findViewById(R.id.map), Marker.class);
        // The expected LatLng is built from the same float values the upload sent, so it equals
        // the marker position exactly.
        assertEquals(new LatLng(-33.86f, 151.2f), ((Marker) markers.get(1).getTag()).getPosition());

        ImageView photo = map.findViewById(R.id.iv_global_photo);
        markers.get(1).performClick();
        assertEquals(View.VISIBLE, photo.getVisibility());
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void globalMapMenuOpensGlobeFiguresAndHelp() throws Exception {
        GlobalMapView map = Robolectric.buildActivity(GlobalMapView.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.last_photo);
        assertNotNull(started(GlobalStatsActivity.class));
        shadowOf(map).clickMenuItem(R.id.globe_help);
        Intent help = started(GlobeHelp.class);

        GlobeHelp screen = Robolectric.buildActivity(GlobeHelp.class, help).setup().get();
        assertEquals(screen.getString(R.string.globe_help_text), text(screen.findViewById(R.id.tv_text)));
    }

    @Test
    public void globeFiguresCountThePhotosAndShowTheNewest() throws Exception {
        upload(uploadScreen(jpeg(temp.getRoot(), "a.jpg", 0, 0, null), 2.35f, 48.85f));
        Thread.sleep(1100); // the server dates uploads to the second
        upload(uploadScreen(jpeg(temp.getRoot(), "b.jpg", 0, 0, null), 151.2f, -33.86f));
        // Index 1 is the second upload, the later one, whose time the figures screen must show as
        // the newest.
        String newest = GeneralUtil.getGlobePhotos(RuntimeEnvironment.getApplication())[1].time;

        GlobalStatsActivity stats = Robolectric.buildActivity(GlobalStatsActivity.class).setup().get();
        TextView count = stats.findViewById(R.id.tv_globe_count);
        waitFor(() -> count.length() > 0);
        assertEquals("Photos on the globe: 2", text(count));
        assertEquals(newest, text(stats.findViewById(R.id.tv_recent_date)));
        assertTrue(((TextView) stats.findViewById(R.id.tv_recent_place)).length() > 0);
    }
}

/*
 * Robolectric tests of MainActivity's photo map: scanning the camera folder into GlobalState, a
 * marker per located photo, the controls of a tapped photo, refresh with the average marker and
 * path, the layer switch and its saved map type, thumbnail markers, and images another app shares
 * with MainActivity or SinglePhoto. launch() builds the activity and waits for the progress layout
 * to hide, the sign that the scan is done. Markers are found under the map as views tagged with a
 * Marker, and their content description is the photo's index in getPictureData. MediaProvider
 * answers the shared image's content URI with a single fixed row, so share() can give the app an
 * ACTION_SEND Intent it resolves to a file and position.
 */
package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pelbelor.mappingphotos.activity.MainActivity;
import com.pelbelor.mappingphotos.activity.PictureDetails;
import com.pelbelor.mappingphotos.activity.SetupActivity;
import com.pelbelor.mappingphotos.activity.SinglePhoto;
import com.pelbelor.mappingphotos.pojo.PictureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoMapTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Nothing marks the app as already set up here, so tests that do not call notFirstRun()
        // take the first-run path.
        resetAppState();
        folder = cameraFolder();
    }

    private MainActivity launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        return activity;
    }

    private static List<View> markers(MainActivity activity) {
        return viewsTagged(activity.findViewById(R.id.map), Marker.class);
    }

    @Test
    public void firstRunScansTheCameraFolderAndMarksEachLocatedPhoto() throws Exception {
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        // The upper-case .JPEG extension still counts, so three photos have markers while all four
        // count as loaded.
        jpeg(folder, "c.JPEG", -33.86, 151.2, "2024:05:03 10:00:00");
        jpeg(folder, "no_gps.jpg", 0, 0, "2024:05:04 10:00:00");

        MainActivity activity = launch();

        Intent setup = started(SetupActivity.class);
        // The first run starts SetupActivity with FirstTime set, and the map still loads behind
        // it.
        assertTrue(setup.getBooleanExtra("FirstTime", false));
        assertEquals(3, markers(activity).size());
        assertEquals("4 pictures loaded", snackbarText(activity.findViewById(R.id.cl_main)));
        assertEquals(4, GlobalState.getPictureData().length);
    }

    @Test
    public void aFolderWithoutLocatedPhotosSendsTheUserToSetup() throws Exception {
        notFirstRun();
        jpeg(folder, "plain.jpg", 0, 0, null);

        MainActivity activity = launch();

        // A folder with no photo that has a position sends the user to setup with the no_images
        // flag.
        assertTrue(started(SetupActivity.class).getBooleanExtra("no_images", false));
        assertTrue(markers(activity).isEmpty());
    }

    @Test
    public void tappingAMarkerShowsItsPhotoDateAndControls() throws Exception {
        notFirstRun();
        grant();
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 11:30:00");
        MainActivity activity = launch();

        PictureData[] photos = GlobalState.getPictureData();
        // Scan order is not fixed, so b's marker index is found from the scanned list.
        String bIndex = photos[0].path.endsWith("b.jpg") ? "0" : "1";
        View marker = markers(activity).stream()
                .filter(m -> bIndex.equals(m.getContentDescription())).findFirst().get();
        marker.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.picture).getVisibility());
        // The EXIF date is shown with its colons in the date part replaced by slashes.
        assertEquals("2024/05/02 11:30:00",
                ((TextView) activity.findViewById(R.id.controls_date)).getText().toString());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.photo).isVisible());
        assertEquals(new File(folder, "b.jpg"), GlobalState.getInstance().getCurrentimg());

        activity.findViewById(R.id.cv_date).performClick();
        Intent details = started(PictureDetails.class);
        // Here the "lat" extra holds b's latitude, 51.5.
        assertEquals(51.5f, details.getFloatExtra("lat", 0), 0.01f);
    }

    @Test
    public void refreshLayerAverageAndPathFollowTheSettings() throws Exception {
        notFirstRun();
        grant();
        GlobalState gs = (GlobalState) RuntimeEnvironment.getApplication();
        gs.setAverageMarker(true);
        gs.setShouldDoPath(true);
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        MainActivity activity = launch();
        // c.jpg appears only after launch, so only the refresh can find it.
        jpeg(folder, "c.jpg", 52.52, 13.40, "2024:05:03 10:00:00");

        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitFor(() -> "3 pictures loaded".equals(snackbarText(activity.findViewById(R.id.cl_main))));

        List<View> markers = markers(activity);
        // Three photo markers plus the average marker.
        assertEquals(4, markers.size());
        assertTrue(markers.stream().anyMatch(m -> "Average Location".equals(m.getContentDescription())));
        assertEquals(2, gmsMapField(activity, "polylines").size());

        activity.findViewById(R.id.iv_map_layer).performClick();
        assertEquals("2", // setMap's index of the satellite map
                PreferenceManager.getDefaultSharedPreferences(activity).getString("maptype", null));
    }

    @Test
    public void aRefreshThatFindsFewerPhotosKeepsTheirMarkersAndStartsAtTheFirst() throws Exception {
        notFirstRun();
        grant();
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        File c = jpeg(folder, "c.jpg", 52.52, 13.40, "2024:05:03 10:00:00");
        MainActivity activity = launch();
        markers(activity).stream().filter(m -> "2".equals(m.getContentDescription())).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping marker "2" makes c.jpg the current photo at index 2.
        assertEquals(2, GlobalState.getInstance().getCurrentIndex());

        c.delete();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitFor(() -> "2 pictures loaded".equals(snackbarText(activity.findViewById(R.id.cl_main))));

        assertEquals(2, markers(activity).size());
        // After c.jpg is gone index 2 no longer exists, and the refreshed map starts again at
        // index 0.
        assertEquals(0, GlobalState.getInstance().getCurrentIndex());
    }

    private static int mapType(MainActivity activity) {
        // A one-element array lets the map callback hand its result out of the lambda; idling the
        // looper runs that callback before the value is read.
        int[] type = new int[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(map -> type[0] = map.getMapType());
        shadowOf(Looper.getMainLooper()).idle();
        return type[0];
    }

    @Test
    public void theChosenMapTypeIsTheOneTheNextStartShows() throws Exception {
        notFirstRun();
        grant();

        // The first launch starts on the normal map, so this click switches to satellite and saves
        // it; the next launch must come up on satellite, and a second click switches back.
        launch().findViewById(R.id.iv_map_layer).performClick();
        MainActivity satellite = launch();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType(satellite));
        satellite.findViewById(R.id.iv_map_layer).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapType(launch()));
    }

    @Test
    public void photoMarkersShowThumbnailsOfTheChosenSize() throws Exception {
        notFirstRun();
        GlobalState gs = (GlobalState) RuntimeEnvironment.getApplication();
        gs.setPhotoMarker(true);
        gs.setMarkerSize(40);
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");

        MainActivity activity = launch();

        for (View marker : markers(activity)) {
            Bitmap icon = ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap();
            // Every thumbnail marker must come out with the same width for the chosen size.
            assertEquals(48, icon.getWidth());
        }
    }

    /** Another app's ACTION_SEND of the photo, which the media store places where its EXIF does. */
    private static Intent share(File photo) {
        // The provider reads these statics because Robolectric creates its instance; clearing the
        // cursors keeps the closed check below to this test's queries.
        MediaProvider.path = photo.getAbsolutePath();
        MediaProvider.cursors.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media-test");
        return new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media-test/images/1"));
    }

    @Test
    public void aSharedImageBecomesTheCurrentPhoto() throws Exception {
        notFirstRun();
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        // The shared file lies outside the camera folder, so it reaches the app only through the
        // Intent.
        File shared = jpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "shared.jpg", 40.71, -74.0, "2024:06:01 09:00:00");
        Intent send = share(shared);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_progress).getVisibility() == View.GONE);

        assertEquals(shared.getAbsolutePath(), GlobalState.getPicData().path);
        assertEquals(shared, GlobalState.getInstance().getCurrentimg());
        // The shared photo joins after the two scanned ones, at index 2.
        assertEquals(2, GlobalState.getInstance().getCurrentIndex());
        assertEquals("2024/06/01 09:00:00",
                ((TextView) activity.findViewById(R.id.controls_date)).getText().toString());
        // Every cursor the app got from the provider must be closed by the time it is done.
        assertTrue(MediaProvider.cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void theSinglePhotoScreenPutsASharedImageOnItsMapOnceTheMapArrives() throws Exception {
        File shared = jpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "shared.jpg", 40.71, -74.0, "2024:06:01 09:00:00");
        Intent send = share(shared);

        SinglePhoto single = Robolectric.buildActivity(SinglePhoto.class, send).setup().get();
        // Idling runs the map callback, which places the shared photo's marker once the map is
        // ready.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> markers = viewsTagged(single.findViewById(R.id.map), Marker.class);
        assertEquals(40.71, ((Marker) markers.get(0).getTag()).getPosition().latitude, 1e-3);
        assertEquals(shared, GlobalState.getInstance().getCurrentimg());
        assertTrue(MediaProvider.cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void aPhotoWithADateButNoGpsTagsReadsAsOneWithoutAPosition() throws Exception {
        File plain = jpeg(folder, "plain.jpg", 0, 0, "2024:05:01 10:00:00");

        // Reads EXIF that has a date but no GPS tags; the result keeps the time and leaves both
        // coordinates at 0.
        PictureData photo = MapUtil.getInstance().getPictureData(
                new ExifInterface(plain.getAbsolutePath()), plain.getAbsolutePath());

        assertEquals("2024:05:01 10:00:00", photo.time);
        assertEquals(0, photo.lat, 0);
        assertEquals(0, photo.log, 0);
    }

    /** The device's media store, answering one image's path and position. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, since the provider instance is created by Robolectric and the test cannot hand
         * it a path any other way.
         */
        static String path;
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // The DATA column gets the path, LATITUDE gets 40.71, and any other column asked for
            // gets -74.0, which covers the longitude.
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? path
                        : projection[i].equals(MediaStore.Images.ImageColumns.LATITUDE) ? 40.71 : -74.0;
            }
            cursor.addRow(row);
            // Kept so tests can check afterwards that the app closed every cursor it was given.
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Robolectric tests of the screens reached from the photo map: the gallery with its near-me
 * narrowing and home-screen shortcut offer, the photo pager, video playback, the picker's hand-off
 * to upload, the details list, location listeners and the map's menu actions. Most tests write
 * JPEGs or an empty MP4 with shadowed metadata into the camera folder, run MainActivity once
 * through scan() so GlobalState holds the scanned lists, then build the next activity from the
 * Intent the previous screen started, read back with started(). setUp prepares state before every
 * test, and tests that need the location permission refused deny it themselves. Position checks
 * read PictureData with its fields crossed: log against latitude, lat against longitude.
 */
package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelbelor.mappingphotos.activity.*;
import com.pelbelor.mappingphotos.pojo.PictureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {
    private File folder;
    /**
     * The Robolectric application cast to GlobalState; tests read the shortcut flag, gallery visit
     * count, current image and average position from it, and reach the shadowed LocationManager
     * and ShortcutManager through it.
     */
    private GlobalState gs;

    @Before
    public void setUp() throws Exception {
        // Runs before the folder and permissions below are set, so they are applied to fresh state
        // rather than to what an earlier test left behind.
        resetAppState();
        folder = cameraFolder();
        gs = (GlobalState) RuntimeEnvironment.getApplication();
        // Keeps MainActivity off its first-run path, which in PhotoMapTest starts SetupActivity
        // with the FirstTime extra.
        notFirstRun();
        grant();
    }

    /** Runs the map once, so the app scans the camera folder and keeps the list. */
    private static MainActivity scan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan finishes after setup() returns, so the test polls until the progress layout is
        // GONE before touching the scanned lists.
        waitFor(() -> main.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        started(Void.class); // forgets the screens the map started
        return main;
    }

    /** An .mp4 whose metadata (as MediaMetadataRetriever reads it) holds its place and date. */
    private File video(double lat, double lng) throws Exception {
        // The file only has to exist and stay empty: the shadow retriever answers from the
        // metadata registered for its absolute path. Every call uses the same name, so a test
        // holds one video at most.
        File clip = new File(folder, "clip.mp4");
        new FileOutputStream(clip).close();
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_LOCATION, String.format(Locale.US, "%+.4f%+09.4f/", lat, lng));
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DATE, "20240501T100000.000Z");
        return clip;
    }

    /**
     * Feeds one GPS fix through the shadow LocationManager; the near-me gallery, the details
     * distance and the directions action read the device position from it later in the same test.
     */
    private void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(gs.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private PhotoGallery gallery(boolean picker) {
        // With photoPicker true, a tapped photo leads to UploadToServer rather than to a viewer,
        // as the last gallery test checks.
        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class,
                new Intent(gs, PhotoGallery.class).putExtra("photoPicker", picker)).setup().get();
        // Idling the main looper runs work the gallery posted during setup, such as filling its
        // list and showing the snackbar, before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the gallery item of this photo; returns its position. */
    private static int tap(PhotoGallery gallery, File photo) {
        // Adapter positions are matched against getPictureDeck, the list the gallery shows after
        // any near-me narrowing, not against the full getPictureData.
        PictureData[] deck = GlobalState.getPictureDeck();
        for (int i = 0; i < deck.length; i++) {
            if (deck[i].path.equals(photo.getAbsolutePath())) {
                // findViewHolderForAdapterPosition only finds rows that are laid out, which holds
                // for the short lists these tests build.
                list(gallery, R.id.rv_gallery).findViewHolderForAdapterPosition(i).itemView.performClick();
                return i;
            }
        }
        throw new AssertionError(photo + " not in the gallery");
    }

    /** The details screen's rows, label to value, once its worker thread has built them. */
    private static Map<String, String> rows(PictureDetails details) throws Exception {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list(details, R.id.rv_photo_detail).getAdapter();
        waitFor(() -> rows.getItemCount() > 0);
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Each row is bound into a fresh view-type-0 holder instead of reading on-screen
            // children, so rows scrolled out of view are read too; if two rows had the same label,
            // the later value would win.
            RecyclerView.ViewHolder holder = rows.createViewHolder(list(details, R.id.rv_photo_detail), 0);
            rows.bindViewHolder(holder, i);
            row.put(((TextView) holder.itemView.findViewById(R.id.tv_detail_label)).getText().toString(),
                    ((TextView) holder.itemView.findViewById(R.id.tv_detail_value)).getText().toString());
        }
        return row;
    }

    /** The marker position on the pager's visible page. */
    private static LatLng visibleMarker(PhotoPagerActivity pager) {
        // ViewPager keeps neighbouring pages alive, so the page on screen is picked out by its
        // user-visible hint.
        Fragment visible = pager.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::getUserVisibleHint).findFirst().get();
        // The first view on that page tagged with a Marker is taken, and its tag is the Marker
        // itself.
        return ((Marker) viewsTagged(visible.getView(), Marker.class).get(0).getTag()).getPosition();
    }

    private static Intent lastStarted() {
        // getNextStartedActivity hands back and removes the oldest Intent not yet read, so each
        // call consumes one, and it gives null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void galleryShowsLocatedPhotosNearMeOrAllAndOffersTheShortcutUntilAdded() throws Exception {
        File near = jpeg(folder, "near.jpg", 48.851, 2.351, "2024:05:01 10:00:00");
        jpeg(folder, "far.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        // No GPS tags, so the scan keeps it but the gallery does not show it; with near.jpg,
        // far.jpg and the video that makes the three items asserted below.
        jpeg(folder, "no_gps.jpg", 0, 0, "2024:05:03 10:00:00");
        video(48.85, 2.35);
        scan();

        PhotoGallery all = gallery(false);
        assertEquals(3, list(all, R.id.rv_gallery).getAdapter().getItemCount());
        View root = all.findViewById(R.id.cl_gallery);
        // The shortcut offer appears on this first visit; once its action pins the shortcut, the
        // second gallery shows no snackbar.
        assertEquals("Add the gallery to your home screen?", snackbarText(root));
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(gs.hasAddedShortcut());
        Intent shortcut = gs.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(PhotoGallery.class.getName(), shortcut.getComponent().getClassName());

        // The fix lies a few hundred metres from near.jpg, so the next gallery opens narrowed to
        // near me and its deck holds near.jpg alone.
        locate(48.85, 2.35);
        PhotoGallery nearMe = gallery(false);
        assertEquals(1, list(nearMe, R.id.rv_gallery).getAdapter().getItemCount());
        assertEquals(near.getPath(), GlobalState.getPictureDeck()[0].path);
        assertNull(snackbarText(nearMe.findViewById(R.id.cl_gallery)));
        // Both gallery() launches count as visits.
        assertEquals(2, gs.getGalleryVisitCount());
    }

    @Test
    public void aTappedPhotoOpensInThePagerWhereSwipingMakesThePhotoCurrentWithItsMarker() throws Exception {
        jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        File b = jpeg(folder, "b.jpg", 51.5, -0.125, "2024:05:02 10:00:00");
        scan();
        // The tap makes b the current image and starts the pager with b's position as its page.
        int bAt = tap(gallery(false), b);
        assertEquals(b, gs.getCurrentimg());
        Intent open = started(PhotoPagerActivity.class);

        PhotoPagerActivity pagerScreen = Robolectric.buildActivity(PhotoPagerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = pagerScreen.findViewById(R.id.pager);
        assertEquals(bAt, pager.getCurrentItem());
        // With two photos the positions are 0 and 1, so 1 - bAt is the other page: bAt = 1 gives
        // page 0.
        pager.setCurrentItem(1 - bAt);
        shadowOf(Looper.getMainLooper()).idle();

        PictureData shown = GlobalState.getPictureDeck()[1 - bAt];
        assertEquals(new File(shown.path), gs.getCurrentimg());
        LatLng marker = visibleMarker(pagerScreen);
        // The marker's latitude comes from log and its longitude from lat, the crossed PictureData
        // fields.
        assertEquals(shown.log, marker.latitude, 1e-4);
        assertEquals(shown.lat, marker.longitude, 1e-4);
    }

    @Test
    public void theMapsThumbnailOpensThePagerOnItsPhotoAfterANearMeGallery() throws Exception {
        jpeg(folder, "petite_france.jpg", 48.5806, 7.7403, "2024:05:01 10:00:00");
        jpeg(folder, "nice.jpg", 43.7102, 7.2620, "2024:05:02 10:00:00");
        jpeg(folder, "brest.jpg", 48.3904, -4.4861, "2024:05:03 10:00:00");
        File sydney = jpeg(folder, "sydney.jpg", -33.8568, 151.2153, "2024:05:04 10:00:00");
        MainActivity main = scan();
        locate(48.5806, 7.7403);
        // The near-me gallery has just narrowed the deck to Petite France alone; the pager opened
        // from the map below must still land on Sydney's index in the full list.
        assertEquals(1, list(gallery(false), R.id.rv_gallery).getAdapter().getItemCount());

        PictureData[] photos = GlobalState.getPictureData();
        int at = 0;
        while (!photos[at].path.equals(sydney.getPath())) at++;
        // A map marker's content description is its photo's index in getPictureData.
        String marker = String.valueOf(at);
        viewsTagged(main.findViewById(R.id.map), Marker.class).stream()
                .filter(m -> marker.equals(m.getContentDescription())).findFirst().get().performClick();
        // The thumbnail shown after the marker tap opens the pager on that photo.
        main.findViewById(R.id.picture).performClick();
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class,
                started(PhotoPagerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(at, pager.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        assertEquals(-33.8568, visibleMarker(pager).latitude, 1e-3);
    }

    @Test
    public void aPagerThatTheSystemRecreatesShowsItsPhotoAgain() throws Exception {
        jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        File b = jpeg(folder, "b.jpg", 51.5, -0.125, "2024:05:02 10:00:00");
        scan();
        // The pager gets only a file path and no tap beforehand, so after recreate() it has to
        // rebuild its page from that extra.
        ActivityController<PhotoPagerActivity> pager = Robolectric.buildActivity(PhotoPagerActivity.class,
                new Intent(gs, PhotoPagerActivity.class).putExtra("filepath", b.getPath())).setup();
        shadowOf(Looper.getMainLooper()).idle();

        pager.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(51.5, visibleMarker(pager.get()).latitude, 1e-4);
    }

    @Test
    public void aVideoKeepsItsWholePositionAndCountsInTheAverageAtIt() throws Exception {
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        // Sydney's coordinates put a full-width longitude into the location string, which the
        // float fields must keep to within 1e-5.
        File clip = video(-33.8688, 151.2093);
        scan();

        PictureData shown = Arrays.stream(GlobalState.getPictureData())
                .filter(photo -> photo.path.equals(clip.getPath())).findFirst().get();
        assertEquals(-33.8688f, shown.log, 1e-5);
        assertEquals(151.2093f, shown.lat, 1e-5);
        // The averages run over both entries, the video included: (48.85 + -33.8688) / 2 = 7.4906
        // and (2.35 + 151.2093) / 2 = 76.77965.
        assertEquals((48.85 - 33.8688) / 2, gs.getAvgLat(), 1e-4);
        assertEquals((2.35 + 151.2093) / 2, gs.getAvgLog(), 1e-4);
    }

    @Test
    public void aGrantedLocationPermissionOpensTheDetailsItWasAskedFor() throws Exception {
        jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        jpeg(folder, "plain.jpg", 0, 0, null); // skipped; the app scans the fullest folder
        MainActivity main = scan();
        // Denied after the scan, so only the data menu action meets the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        shadowOf(main).clickMenuItem(R.id.data);
        // The request code tells the activity what to open once the permission arrives; until then
        // no details screen starts.
        assertEquals(MappingPhoto.PERMISSION_VIEW_DATA, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(started(PictureDetails.class));
        grant();
        // Robolectric does not answer a permission request, so the test delivers the grant with
        // the same request code itself.
        main.onRequestPermissionsResult(MappingPhoto.PERMISSION_VIEW_DATA,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(started(PictureDetails.class));
    }

    @Test
    public void aTappedVideoPlaysAndThePickerOpensTheUploadOfTheTappedPhoto() throws Exception {
        File a = jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        File clip = video(51.5, -0.125);
        scan();

        // A video tapped in the normal gallery opens the video player rather than the pager.
        tap(gallery(false), clip);
        VideoViewerActivity player = Robolectric.buildActivity(VideoViewerActivity.class,
                started(VideoViewerActivity.class)).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(videoView).getVideoURIString());

        tap(gallery(true), a);
        Intent upload = started(UploadToServer.class);
        assertEquals(a.getPath(), upload.getStringExtra("filepath"));
        // The upload Intent carries the PictureData fields crossed: "lat" holds the longitude 2.25
        // and "log" the latitude 48.5.
        assertEquals(2.25f, upload.getFloatExtra("lat", 0), 1e-4);
        assertEquals(48.5f, upload.getFloatExtra("log", 0), 1e-4);
    }

    @Test
    public void detailsListTheExifRowsAndItsPhotoItemOpensTheViewer() throws Exception {
        File a = jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        jpeg(folder, "plain.jpg", 0, 0, null); // skipped; the app scans the fullest folder
        // The device is placed in London; the photo lies at 48.5, 2.25, about 3.0 degrees of
        // latitude and 2.375 of longitude away, roughly 233 miles, hence the 3-mile tolerance
        // below.
        locate(51.5, -0.125);
        shadowOf(scan()).clickMenuItem(R.id.data);

        PictureDetails details = Robolectric.buildActivity(PictureDetails.class,
                started(PictureDetails.class)).setup().get();
        Map<String, String> row = rows(details);
        assertEquals("No address was found", row.get("Address"));
        assertEquals(233, Float.parseFloat(row.get("Distance from you").replace(" miles", "")), 3);
        assertEquals(a.getAbsolutePath(), row.get("File"));
        assertEquals("2024:05:01 10:00:00", row.get("Date"));
        // Make and Latitude Reference are EXIF tags of the file, read back from what the jpeg
        // helper wrote.
        assertEquals("TestCam", row.get("Make"));
        assertEquals("N", row.get("Latitude Reference"));

        shadowOf(details).clickMenuItem(R.id.photo);
        PictureViewer viewer = Robolectric.buildActivity(PictureViewer.class,
                started(PictureViewer.class)).setup().get();
        ImageView pic = viewer.findViewById(R.id.pic);
        waitFor(() -> {
            SystemClock.sleep(250); // Picasso hands its results over in batches every 200 ms
            return pic.getDrawable() != null;
        });
        // The viewer switches to matrix scaling once the image is in place.
        assertEquals(ImageView.ScaleType.MATRIX, pic.getScaleType());
    }

    @Test
    public void detailsOpenedWithoutACurrentPhotoReadTheFileTheirIntentNames() throws Exception {
        File b = jpeg(folder, "b.jpg", 51.5, -0.125, "2024:05:02 11:30:00");
        // No scan has run, so GlobalState has no current photo and the screen must take the file
        // and position from the Intent extras.
        PictureDetails details = Robolectric.buildActivity(PictureDetails.class, new Intent(gs, PictureDetails.class)
                .putExtra("filepath", b.getAbsolutePath()).putExtra("lat", 51.5f).putExtra("log", -0.125f)).setup().get();

        Map<String, String> row = rows(details);
        assertEquals(b.getAbsolutePath(), row.get("File"));
        assertEquals("2024:05:02 11:30:00", row.get("Date"));
    }

    @Test
    public void aClosedMapStopsTheLocationUpdatesItsDetailsAskedFor() throws Exception {
        jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        jpeg(folder, "plain.jpg", 0, 0, null); // skipped; the app scans the fullest folder
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> map.get().findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        shadowOf(map.get()).clickMenuItem(R.id.data);
        List<LocationListener> listeners = shadowOf(gs.getSystemService(LocationManager.class)).getLocationUpdateListeners();
        // The data action registers the map activity itself for location updates.
        assertTrue(listeners.contains(map.get()));

        // Destroying the activity must remove it from the LocationManager's listeners.
        map.pause().stop().destroy();
        assertFalse(shadowOf(gs.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(map.get()));
    }

    @Test
    public void myLocationAsksForThePermissionOrFollowsTheGpsUntilClosed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyLocation asking = Robolectric.buildActivity(MyLocation.class).setup().get();
        // With the permission refused, MyLocation asks for it under its own request code.
        assertEquals(MappingPhoto.PERMISSION_MY_LOCATION, shadowOf(asking).getLastRequestedPermission().requestCode);

        grant();
        ActivityController<MyLocation> following = Robolectric.buildActivity(MyLocation.class).setup();
        List<LocationListener> listeners = shadowOf(gs.getSystemService(LocationManager.class)).getLocationUpdateListeners();
        assertTrue(listeners.contains(following.get()));
        following.pause().stop().destroy();
        assertFalse(shadowOf(gs.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(following.get()));
    }

    @Test
    public void menuActionsSendTheCurrentPhotoToMapsStreetViewShareAndOtherApps() throws Exception {
        File a = jpeg(folder, "a.jpg", 48.5, 2.25, "2024:05:01 10:00:00");
        jpeg(folder, "plain.jpg", 0, 0, null); // skipped; the app scans the fullest folder
        // The fix is set before the scan, so the directions action has both the device position
        // and the current photo, a.jpg.
        locate(51.5, -0.125);
        MainActivity main = scan();

        shadowOf(main).clickMenuItem(R.id.direction);
        Intent directions = lastStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The device position is the start point and the photo the destination.
        assertEquals("http://maps.google.com/maps?saddr=51.5,-0.125&daddr=48.5,2.25&mode=driving",
                directions.getDataString());

        shadowOf(main).clickMenuItem(R.id.street_view);
        StreetView street = Robolectric.buildActivity(StreetView.class, started(StreetView.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView panorama = (TextView) street.getSupportFragmentManager()
                .findFragmentById(R.id.streetviewpanorama).getView();
        // The panorama fragment's view here is a TextView naming the position it was given.
        assertEquals("Street View 48.5, 2.25 (50 m)", panorama.getText().toString());

        // As on a device, DCIM lies in external storage, the FileProvider's "external_files" root.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
        // The content URI is built from the provider's authority, its external_files root and the
        // photo's path below external storage.
        Uri content = Uri.parse("content://com.pelbelor.mappingphotos.GenericFileProvider/external_files/DCIM/Camera/a.jpg");
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(content, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text ends with a map link on the photo's position.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://maps.google.com/maps?&z=10&q=48.5,2.25&ll=48.5,2.25"));

        shadowOf(main).clickMenuItem(R.id.different_app);
        Intent other = lastStarted();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("image/*", other.getType());
        assertEquals(content, other.getData());
    }

    @Test
    public void menuActionsReportAMissingLocationOrCurrentPhoto() throws Exception {
        // No photo has a position, so there is no current photo for any of the actions below.
        jpeg(folder, "plain.jpg", 0, 0, null);
        MainActivity main = scan();

        shadowOf(main).clickMenuItem(R.id.direction);
        // Without a device fix the directions action stops at the location check; after locate()
        // it gets as far as the missing photo.
        assertEquals("I not find your location. You seem lost?!", ShadowToast.getTextOfLatestToast());
        locate(51.5, -0.125);
        shadowOf(main).clickMenuItem(R.id.direction);
        assertEquals("Problem getting your current photo", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.street_view);
        assertEquals("Error: No current Image", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.different_app);
        assertEquals("Sorry, that did not work", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.share);
        // Sharing without a current photo starts nothing.
        assertNull(lastStarted());
    }
}

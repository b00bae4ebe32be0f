/*
 * Robolectric tests of the setup screen, the settings screen, the statistics list and the date
 * range saved on ChangeDate. Every test works on the application object kept in gs and on the
 * camera folder field, both refreshed in setUp. Fixture photos go into the folder, and results are
 * read back from gs or the views. rows turns the statistics RecyclerView into a label-to-value
 * map, and statistics opens that screen and waits for counting to end. saveRange drives ChangeDate
 * and then opens the map it starts, so later range checks depend on the state the earlier calls
 * leave.
 */
package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.pelbelor.mappingphotos.activity.ChangeDate;
import com.pelbelor.mappingphotos.activity.MainActivity;
import com.pelbelor.mappingphotos.activity.PrefenceActivity;
import com.pelbelor.mappingphotos.activity.SetupActivity;
import com.pelbelor.mappingphotos.activity.StatisicsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Setup, settings, statistics and the date range.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupSettingsTest {
    private File folder;
    private GlobalState gs;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        folder = cameraFolder();
        // The application is the GlobalState, so values the screens save can be read back here.
        gs = (GlobalState) RuntimeEnvironment.getApplication();
        notFirstRun();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void setupCountsTheCameraFolderAndContinuesToTheMap() throws Exception {
        grant();
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        // The default button selects the camera folder, holding the two fixture photos, and counts
        // it.
        setup.findViewById(R.id.btn_default).performClick();

        assertEquals(folder.getAbsolutePath(), gs.getFilePathString());
        assertEquals("Image/Video count: 2", text(setup, R.id.tv_number_files));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.btn_continue).getVisibility());
        setup.findViewById(R.id.btn_continue).performClick();
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void setupHidesContinueForAFolderWithoutPhotos() {
        grant();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        setup.findViewById(R.id.btn_default).performClick();

        assertEquals("Image/Video count: 0", text(setup, R.id.tv_number_files));
        // With no photos the count reads 0 and continue stays hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.btn_continue).getVisibility());
    }

    @Test
    public void setupCountsCameraFilesNamedInCapitals() throws Exception {
        grant();
        // Upper-case names and extensions must be counted like the lower-case ones in the other
        // tests.
        jpeg(folder, "DSC_0042.JPG", 47.22, -1.55, "2024:05:01 10:00:00");
        jpeg(folder, "DSC_0043.JPG", 43.30, 5.37, "2024:05:02 10:00:00");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        setup.findViewById(R.id.btn_default).performClick();

        assertEquals("Image/Video count: 2", text(setup, R.id.tv_number_files));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.btn_continue).getVisibility());
    }

    @Test
    public void setupTakesTheChosenFolderAndThePickedPhotosFolder() throws Exception {
        grant();
        // An empty Trips folder under external storage is enough for the chooser to list it.
        File trips = new File(Environment.getExternalStorageDirectory(), "Trips");
        trips.mkdirs();
        File picked = jpeg(folder, "p.jpg", 10, 10, "2024:05:01 10:00:00");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        setup.findViewById(R.id.btn_find).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The Trips item is found by its index in the chooser's item list, not by a fixed
        // position.
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Trips"));
        // The latest dialog is fetched again before its positive button confirms the choice, and
        // idling runs any work posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(trips.getAbsolutePath(), gs.getFilePathString());
        assertEquals(trips.getAbsolutePath(), text(setup, R.id.tv_selected_folder));

        // The provider answers with the path in this static field, so the content URI below
        // resolves to p.jpg in the camera folder.
        PhotoMapTest.MediaProvider.path = picked.getAbsolutePath();
        Robolectric.setupContentProvider(PhotoMapTest.MediaProvider.class, "media-test");
        setup.findViewById(R.id.btn_camera).performClick();
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The app takes the folder holding the picked photo, replacing Trips, and counts its
        // single file.
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media-test/images/1")));
        assertEquals(folder.getAbsolutePath(), gs.getFilePathString());
        assertEquals("Image/Video count: 1", text(setup, R.id.tv_number_files));
    }

    @Test
    public void settingsSaveEachChoiceAndExplainThem() {
        PrefenceActivity settings = Robolectric.buildActivity(PrefenceActivity.class).setup().get();
        // Cleared first, so the later check proves that the choices themselves set the refresh
        // flag.
        gs.setRefresh(false);

        settings.findViewById(R.id.sw_cluster).performClick();
        settings.findViewById(R.id.sw_avg).performClick();
        settings.findViewById(R.id.sw_connect).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.ll_photo_marker).getVisibility());
        settings.findViewById(R.id.sw_photo_marker).performClick();
        SeekBar size = settings.findViewById(R.id.sb_icon_size);
        // The listener is called directly with progress 80 and fromUser true, as a drag would
        // report it.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 80, true);

        // Each switch was clicked once from its starting state; clustering must end off and the
        // other three on.
        assertFalse(gs.shouldCluster());
        assertTrue(gs.getAverageMarker());
        assertTrue(gs.getShouldDoPath());
        assertTrue(gs.getPhotoMarker());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_photo_marker).getVisibility());
        assertEquals(80, gs.getMarkerSize());
        assertTrue(gs.getRefresh());

        for (int help : new int[]{R.id.tv_cluster, R.id.tv_avg_location, R.id.tv_connect, R.id.tv_photo_marker}) {
            settings.findViewById(help).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * Binds every position into a fresh holder of view type 0 and maps its label to its value.
     */
    private static Map<String, String> rows(StatisicsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_map_stats);
        RecyclerView.Adapter adapter = list.getAdapter();
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.put(((TextView) holder.itemView.findViewById(R.id.tv_detail_label)).getText().toString(),
                    ((TextView) holder.itemView.findViewById(R.id.tv_detail_value)).getText().toString());
        }
        // The map keeps one value per label, so a size below the item count means a label was
        // repeated.
        assertEquals("each row once", adapter.getItemCount(), rows.size());
        return rows;
    }

    @Test
    public void statisticsShowTheFolderFiguresAndRefreshThemOnce() throws Exception {
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00");
        gs.setFilePath(folder.getAbsolutePath());
        StatisicsActivity stats = Robolectric.buildActivity(StatisicsActivity.class).setup().get();
        waitFor(() -> stats.findViewById(R.id.ll_progress_number).getVisibility() == View.GONE);

        Map<String, String> rows = rows(stats);
        assertEquals("All dates", rows.get("Time Range"));
        assertEquals("2", rows.get("Pictures in Folder"));
        // Keeps the number between " / " and " km", so "213.1 miles / 343.0 km" gives 343.0; the
        // two points must lie 343 km apart within 3.
        float km = Float.parseFloat(rows.get("Distance Traveled").replaceAll(".* / ([0-9.]+) km", "$1"));
        assertEquals(343, km, 3);
        assertEquals("No address was found", rows.get("Most South Location"));
        assertTrue(rows.containsKey("Most North Location"));
        assertTrue(rows.containsKey("Average Location"));

        jpeg(folder, "c.jpg", 52.52, 13.40, "2024:05:03 10:00:00");
        // A third photo is added after the first count, and the refresh item must pick it up.
        shadowOf(stats).clickMenuItem(R.id.refresh_number);
        waitFor(() -> "3".equals(rows(stats).get("Pictures in Folder")));
        // rows still holds the map from before the refresh, so equal sizes show that refreshing
        // replaced the rows instead of adding a second set.
        assertEquals(rows.size(), stats.<RecyclerView>findViewById(R.id.rv_map_stats).getAdapter().getItemCount());
    }

    private StatisicsActivity statistics() throws Exception {
        StatisicsActivity stats = Robolectric.buildActivity(StatisicsActivity.class).setup().get();
        waitFor(() -> stats.findViewById(R.id.ll_progress_number).getVisibility() == View.GONE);
        return stats;
    }

    /** Bordeaux, Toulouse and Lille (1002 km in that order), dated in 2022. */
    private void threeFrenchCities() throws Exception {
        jpeg(folder, "a_bordeaux.jpg", 44.8378, -0.5792, "2022:05:01 10:00:00");
        jpeg(folder, "b_toulouse.jpg", 43.6047, 1.4442, "2022:05:02 10:00:00");
        jpeg(folder, "c_lille.jpg", 50.6292, 3.0573, "2022:05:03 10:00:00");
    }

    @Test
    public void statisticsGiveTheDistanceInStatuteMiles() throws Exception {
        threeFrenchCities();
        gs.setFilePath(folder.getAbsolutePath());

        // Splitting "622.8 miles / 1002.3 km" on either separator yields "622.8" and "1002.3",
        // because split drops the trailing empty piece.
        String[] distance = rows(statistics()).get("Distance Traveled").split(" miles / | km");

        assertEquals(1002.3, Float.parseFloat(distance[1]), 3);
        // Miles must equal kilometres times 0.621371, within 0.01.
        assertEquals(0.621371 * Float.parseFloat(distance[1]), Float.parseFloat(distance[0]), 0.01);
    }

    @Test
    public void statisticsCountOnlyTheLocatedPhotos() throws Exception {
        threeFrenchCities();
        // Written at 0, 0, this photo must be left out, so 3 of the 4 files are reported.
        jpeg(folder, "d_no_gps.jpg", 0, 0, "2022:05:04 10:00:00");
        openMap(null);

        assertEquals("3", rows(statistics()).get("Pictures that have location data with in date range"));
    }

    @Test
    public void statisticsFollowASavedRange() throws Exception {
        threeFrenchCities();
        jpeg(folder, "d_marseille.jpg", 43.2965, 5.3698, "2023:05:04 10:00:00");
        openMap(null);
        statistics(); // caches the figures of all dates

        // The range covers the three photos' year but not the fourth's, so the distance must fall
        // back to the three-photo figure instead of the cached all-dates one.
        saveRange(true, 2022, 1, 1, 12, 31);
        Map<String, String> rows = rows(statistics());

        assertEquals("1/1/2022 - 12/31/2022", rows.get("Time Range"));
        assertEquals(1002.3, Float.parseFloat(rows.get("Distance Traveled").replaceAll(".* / ([0-9.]+) km", "$1")), 3);
    }

    private static void pick(DatePicker picker, int year, int month, int day) {
        // DatePicker months start at 0, so month 6 is passed as 5.
        picker.updateDate(year, month - 1, day);
    }

    @Test
    public void aDateRangeLimitsTheMapUntilItIsTurnedOff() throws Exception {
        jpeg(folder, "may.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "june.jpg", 51.50, -0.12, "2024:06:15 10:00:00");
        jpeg(folder, "august.jpg", 52.52, 13.40, "2024:08:01 10:00:00");

        MainActivity map = saveRange(true, 2024, 6, 1, 6, 30);
        assertEquals(1, viewsTagged(map.findViewById(R.id.map), Marker.class).size());
        assertEquals("6/1/2024 - 6/30/2024", text(map, R.id.date_span));

        // saveRange clicks the switch again, so this call turns the range off; all 3 markers
        // return and the span label hides.
        map = saveRange(false, 2024, 6, 1, 6, 30);
        assertEquals(3, viewsTagged(map.findViewById(R.id.map), Marker.class).size());
        assertEquals(View.GONE, map.findViewById(R.id.date_span).getVisibility());
    }

    @Test
    public void aDateRangeHoldsExactlyItsDays() throws Exception {
        jpeg(folder, "dec.jpg", 44.8378, -0.5792, "2022:12:31 10:00:00");
        jpeg(folder, "jan1.jpg", 43.6047, 1.4442, "2023:01:01 10:00:00");
        // Taken late on the last day of the range, this photo must still count, while the photos
        // just outside the month must not, giving 2.
        jpeg(folder, "jan31.jpg", 50.6292, 3.0573, "2023:01:31 22:00:00");
        jpeg(folder, "feb.jpg", 43.2965, 5.3698, "2023:02:02 10:00:00");

        MainActivity map = saveRange(true, 2023, 1, 1, 1, 31);

        assertEquals("2 pictures loaded", snackbarText(map.findViewById(R.id.cl_main)));
    }

    @Test
    public void aRangeWithoutPhotosOffersToChangeTheTime() throws Exception {
        jpeg(folder, "may.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "july.jpg", 51.50, -0.12, "2024:07:01 10:00:00");
        saveRange(true, 2024, 6, 1, 6, 30);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Once the main looper runs, the neutral button must lead back to ChangeDate.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(ChangeDate.class));
    }

    /** Flips the range switch, picks the days of the year and saves; returns the map that opens. */
    private MainActivity saveRange(boolean on, int year, int fromMonth, int fromDay, int toMonth, int toDay)
            throws Exception {
        ChangeDate changeDate = Robolectric.buildActivity(ChangeDate.class).setup().get();
        // The switch is toggled, not set, so on is the state expected after this click, and it
        // depends on what earlier calls left.
        changeDate.findViewById(R.id.sw_use_date).performClick();
        pick(changeDate.findViewById(R.id.dp_start), year, fromMonth, fromDay);
        pick(changeDate.findViewById(R.id.dp_end), year, toMonth, toDay);
        changeDate.findViewById(R.id.btn_save_date).performClick();
        assertEquals(on, gs.getUseDate());
        assertTrue(changeDate.isFinishing());
        // The map is built from the intent that ChangeDate started.
        return openMap(started(MainActivity.class));
    }

    /**
     * A null intent builds the map as a plain launch; it returns once ll_progress is hidden.
     */
    private static MainActivity openMap(Intent intent) throws Exception {
        MainActivity map = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> map.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        return map;
    }
}

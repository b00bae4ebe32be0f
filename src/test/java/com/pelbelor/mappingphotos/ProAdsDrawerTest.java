/*
 * Robolectric tests of the screens around the map for a user who is not pro: the purchase screen,
 * the banner on the details screen, the rating prompt, the broadcast receiver and the navigation
 * drawer. setUp resets the application state, marks the app as already run and keeps the camera
 * folder in a field. The tests then write fixture photos there, drive the activities and read
 * results back from GlobalState or the views. launchMap is the shared way to reach a map that has
 * finished loading.
 */
package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelbelor.mappingphotos.activity.ChangeDate;
import com.pelbelor.mappingphotos.activity.GlobalMapView;
import com.pelbelor.mappingphotos.activity.GoingProActivity;
import com.pelbelor.mappingphotos.activity.MainActivity;
import com.pelbelor.mappingphotos.activity.PhotoGallery;
import com.pelbelor.mappingphotos.activity.PictureDetails;
import com.pelbelor.mappingphotos.activity.PrefenceActivity;
import com.pelbelor.mappingphotos.activity.SetupActivity;
import com.pelbelor.mappingphotos.activity.StatisicsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProAdsDrawerTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        notFirstRun();
        folder = cameraFolder();
    }

    /**
     * Formats the moment a given number of days before now in the colon-separated form the other
     * fixture timestamps use; daysAgo(2) keeps the current clock time and moves two days back,
     * with Calendar.add handling month and year changes.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    /**
     * Returns only after ll_progress is gone, so callers see the map with its photos loaded.
     */
    private ActivityController<MainActivity> launchMap() throws Exception {
        jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00");
        jpeg(folder, "b.jpg", 51.50, -0.12, "2024:05:02 10:00:00"); // the app scans the fullest folder
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void buyingSaysBillingIsUnavailableAndAdsStay() throws Exception {
        GoingProActivity activity = Robolectric.setupActivity(GoingProActivity.class);
        TextView status = activity.findViewById(R.id.tv_status);

        activity.findViewById(R.id.btn_buy).performClick();
        // The status is filled in after the click, so the test waits for any text before comparing
        // it.
        waitFor(() -> status.getText().length() > 0);

        assertEquals("Billing is unavailable: Billing service unavailable on device.", status.getText().toString());
        assertFalse(GlobalState.getInstance().getPro());
    }

    @Test
    public void detailsShowABannerAboveTheDataWhenNotPro() throws Exception {
        // The details screen reads its picture from GlobalState, so it is set before the activity
        // is built.
        GlobalState.getInstance().setCurrentimg(jpeg(folder, "a.jpg", 48.85, 2.35, "2024:05:01 10:00:00"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetails.class)
                .putExtra("userlat", 0.0).putExtra("userlng", 0.0);
        PictureDetails activity = Robolectric.buildActivity(PictureDetails.class, intent).setup().get();

        // The banner must be the first child of the data container, placed above the rest.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_data_parent)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void ratingPromptShowsOnceAfterTheFifthStart() throws Exception {
        // The launch inside launchMap is start 1; each pass adds one more start through pause,
        // stop, restart and resume, so start is the count that pass reaches.
        ActivityController<MainActivity> controller = launchMap();
        for (int start = 2; start <= 6; start++) {
            // Being checked before every cycle, this also proves no prompt appeared at starts 2 to
            // 4.
            assertNull(ShadowDialog.getLatestDialog());
            controller.pause().stop().restart().resume();
            if (start == 5) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
                // Clearing the record lets the next pass and the final check prove that start 6
                // brings no second prompt.
                ShadowDialog.reset();
            }
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void broadcastStoresTodayOnlyWhenTheFolderHoldsAPhotoOfThisWeek() throws Exception {
        GlobalState gs = GlobalState.getInstance();
        gs.setFilePath(new File(folder, "missing").getAbsolutePath());
        broadcastToReceiver();
        assertEquals(0, gs.getLastAlarm());

        gs.setFilePath(folder.getAbsolutePath());
        // A photo 30 days old is outside the week, so nothing is stored yet.
        jpeg(folder, "old.jpg", 48.85, 2.35, daysAgo(30));
        broadcastToReceiver();
        assertEquals(0, gs.getLastAlarm());

        jpeg(folder, "recent.jpg", 48.85, 2.35, daysAgo(2));
        broadcastToReceiver();
        // With a photo 2 days old present, the receiver stores today's day of the month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), gs.getLastAlarm());
    }

    private static void broadcastToReceiver() {
        // The explicit component sends the intent straight to Receiver, and idling the main looper
        // delivers it before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Receiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        MainActivity activity = launchMap().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Expected screen for each drawer position; the first entry leads back to the map itself.
        Class<?>[] screens = {MainActivity.class, GlobalMapView.class, StatisicsActivity.class, ChangeDate.class,
                PhotoGallery.class, PrefenceActivity.class, SetupActivity.class, GoingProActivity.class};
        assertEquals(screens.length, drawer.getAdapter().getCount());
        started(Object.class);

        for (int i = 0; i < screens.length; i++) {
            // Position and id are both i, and no view is passed.
            drawer.performItemClick(null, i, i);
            assertNotNull("entry " + i, started(screens[i]));
        }
    }
}

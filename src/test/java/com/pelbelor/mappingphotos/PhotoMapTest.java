package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.pelbelor.mappingphotos.activity.MainActivity;
import com.pelbelor.mappingphotos.activity.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoMapTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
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
        jpeg(folder, "c.JPEG", -33.86, 151.2, "2024:05:03 10:00:00");
        jpeg(folder, "no_gps.jpg", 0, 0, "2024:05:04 10:00:00");

        MainActivity activity = launch();

        Intent setup = started(SetupActivity.class);
        assertTrue(setup.getBooleanExtra("FirstTime", false));
        assertEquals(3, markers(activity).size());
        assertEquals("4 pictures loaded", snackbarText(activity.findViewById(R.id.cl_main)));
        assertEquals(4, GlobalState.getPictureData().length);
    }
}

package com.pelbelor.mappingphotos;

import static com.pelbelor.mappingphotos.TestSupport.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.pelbelor.mappingphotos.activity.SetupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the host (README: "Start the app"). The photos of the folder
 * given as -Dphotos go where the app finds the camera folder; the app is launched through its
 * launcher intent, and once the map has loaded what the screen shows is printed and drawn to the
 * PNG given as -Dshot. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File photos = new File(System.getProperty("photos", "examples/photos"));
        File[] files = photos.listFiles();
        if (files == null) throw new IllegalArgumentException("no photo folder " + photos.getAbsolutePath());
        for (File photo : files) {
            Files.copy(photo.toPath(), new File(cameraFolder(), photo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_progress).getVisibility() == View.GONE);

        System.out.println("Screen: " + screen.getSimpleName() + " - " + activity.getTitle());
        System.out.println("Snackbar: " + snackbarText(activity.findViewById(R.id.cl_main)));
        for (View view : viewsTagged(activity.findViewById(R.id.map), Marker.class)) {
            Marker marker = (Marker) view.getTag();
            System.out.println("Marker " + view.getContentDescription() + " at " + marker.getPosition().latitude
                    + ", " + marker.getPosition().longitude);
        }
        if (started(SetupActivity.class) != null) System.out.println("Also started: SetupActivity (first run)");

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("shot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

package com.pelbelor.mappingphotos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.pelbelor.mappingphotos.activity.MappingPhoto;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Shared by the tests: geotagged JPEGs, the app's static state between tests, waiting for the app's
 * own threads, and reading the screen.
 */
public final class TestSupport {

    /** The folder GlobalState.findCameraPath picks: DCIM/Camera of external storage. */
    public static File cameraFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        return folder;
    }

    /** A small JPEG; with a dateTime ("yyyy:MM:dd HH:mm:ss") it gets EXIF, and GPS unless lat and lng are 0. */
    public static File jpeg(File folder, String name, double lat, double lng, String dateTime) throws Exception {
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ImageIO.write(image, "jpg", file);
        if (dateTime != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
            exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
            if (lat != 0 || lng != 0) exif.setLatLong(lat, lng);
            exif.saveAttributes();
        }
        return file;
    }

    /** Clears the app's static fields, which outlive a test's application. */
    public static void resetAppState() throws Exception {
        for (String name : new String[]{"picturemarkers", "currentGallery", "currentGalleryNonTitle", "picDat", "currentimg"}) {
            set(GlobalState.class, name, null);
        }
        GlobalState.mapMarkerMap.clear();
        GlobalState.showControls = true;
        set(MappingPhoto.class, "gs", null);
        set(MappingPhoto.class, "sharedPictureData", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A second run of the app: the first-run check has already seen this version. */
    public static void notFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PICTURE", 0).edit()
                .putInt("version_code", 1).commit();
    }

    public static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions.length > 0 ? permissions
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /** Runs the main looper until the condition holds, letting the app's threads work; 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Views under root whose tag is of the given type, e.g. the map's marker views. */
    public static List<View> viewsTagged(View root, Class<?> tagType) {
        List<View> found = new ArrayList<>();
        if (tagType.isInstance(root.getTag())) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsTagged(((ViewGroup) root).getChildAt(i), tagType));
            }
        }
        return found;
    }

    /** The intent of the last screen of the given class that the app started, or null; clears the record. */
    public static Intent started(Class<?> screen) {
        Intent found = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (found == null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) found = intent;
        }
        return found;
    }

    /** A private list of the map stand-in behind the activity's R.id.map, e.g. its "polylines". */
    public static List<?> gmsMapField(Activity activity, String name) throws Exception {
        View mapView = activity.findViewById(R.id.map);
        Field map = mapView.getClass().getDeclaredField("map");
        map.setAccessible(true);
        Object gmsMap = map.get(mapView);
        Field field = gmsMap.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (List<?>) field.get(gmsMap);
    }

    /** The text of the snackbar shown under root, or null. */
    public static String snackbarText(View root) {
        View text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}

/*
 * Provides an abstract activity base that turns a folder of photos, or a set of picked photos,
 * into an array of PictureData read from JPEG EXIF tags and MP4 metadata, filtered by an optional
 * date range. It also offers per-picture actions on the image held in GlobalState: viewing, street
 * view, directions, sharing, upload, detail view and opening in another app. It also builds the
 * navigation drawer and the options menu that trigger those actions. Location and storage actions
 * first check permissions; when one is missing they request it under a code that
 * onRequestPermissionsResult later uses to rerun the action. setupPictures writes the current
 * image, current index, file count and average position into GlobalState, and the action methods
 * read the current image back from there.
 */
package com.pelbelor.mappingphotos.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.exifinterface.media.ExifInterface;

import com.androidmapsextensions.Marker;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.NavigationItemAdapter;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * Implements LocationListener so it can be registered with requestLocationUpdates; positions are
 * read on demand through getLastKnownLocation, and the callbacks at the end are empty.
 */
public abstract class MappingPhoto extends AppCompatActivity implements LocationListener {

    /**
     * Hemisphere references compared with the EXIF longitude and latitude reference tags; any
     * other reference on a non-zero coordinate, such as W or S, makes that coordinate negative.
     */
    public static final String E = "E";
    public static final String N = "N";

    /**
     * Permission request codes
     */
    public static final int PERMISSION_WRITE_MAP = 18;
    public static final int PERMISSION_EXTERNAL_STORAGE_MAP = 14;
    public static final int PERMISSION_EXTERNAL_STORAGE_SETUP = 15;
    public static final int PERMISSION_MY_LOCATION = 13;
    public static final int PERMISSION_VIEW_DIRECTIONS = 12;
    public static final int PERMISSION_VIEW_DATA = 11;
    public static final int REQUEST_DIRECTORY = 17;
    /**
     * A grant under this code opens a one-photo picker, whose result returns to onActivityResult
     * under PERMISSION_VIEW_DATA.
     */
    public static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 10;


    /**
     * Drawer item positions matched in createDrawer's click listener. They must follow the order
     * of the drawer's string arrays and icon arrays, and the icon arrays below are listed in that
     * same order.
     */
    private static final int WORLD_MAP = 1;
    /**
     * Position of the current picture in GlobalState.getPictureData(); viewData reads that entry
     * and viewPicture stores it as the current index.
     */
    int index = 0;
    int duration = Toast.LENGTH_LONG;
    ActionBarDrawerToggle mDrawerToggle;
    private static final int SETTING = 5;
    private static final int MAP = 0;

    /**
     * Suffixes are matched against the lowercased path without a leading dot, so both ".JPG" and
     * ".jpeg" files qualify.
     */
    private static final String JPG = "jpg";
    private static final String JPEG = "jpeg";
    private static final int RESULT_SETTINGS = 1;
    private static final int STATISICS = 2;
    private static final int SET_DATE = 3;
    private static final int GALLERY = 4;
    private static final int PICK_FOLDER = 6;
    private static final int GO_PRO = 7;
    public LocationManager locationManager;
    Marker lastMarker;
    PictureData lastPictureData;
    /**
     * Six values once set: start year, month (1-based), day, then end year, month, day. A null
     * array makes the date getters fall back to defaults.
     */
    int[] dates;
    /**
     * When set, setupPictures makes sure this picture is in the returned list and makes it the
     * current image.
     */
    static PictureData sharedPictureData;
    /**
     * Eight icons for the non-pro drawer; the eighth pairs with the GO_PRO position.
     */
    private static int[] navigationImagesAds =
            new int[]{
                    R.drawable.map_marker_many,
                    R.drawable.map,
                    R.drawable.math_compass,
                    R.drawable.calendar,
                    R.drawable.format_list_bulleted,
                    R.drawable.settings,
                    R.drawable.image_picker,
                    R.drawable.ic_no_ads
            };
    /**
     * Seven icons for the pro drawer, so positions stop at PICK_FOLDER.
     */
    private static int[] navigationImages =
            new int[]{
                    R.drawable.map_marker_many,
                    R.drawable.map,
                    R.drawable.math_compass,
                    R.drawable.calendar,
                    R.drawable.format_list_bulleted,
                    R.drawable.settings,
                    R.drawable.image_picker,

            };

    /**
     * Mean coordinates of the located pictures, recomputed on each setupPictures call and copied
     * into GlobalState.
     */
    static float avgLat, avgLog;
    /**
     * Fetched lazily, from getApplication() or GlobalState.getInstance(), by the methods that need
     * it first.
     */
    static GlobalState gs;
    /**
     * Paths returned by the photo picker. More than one path makes setupPictures use them instead
     * of a folder; a single path instead sets the folder in onActivityResult.
     */
    ArrayList<String> photosPicked;
    /**
     * Filled lazily with the application context or this activity, and cleared in onDestroy.
     */
    Context context;
    /**
     * Intent extra keys; QUICK_GALLERY is set to true on the pinned shortcut's intent.
     */
    final String QUICK_GALLERY = "quick gallery";
    final String REFRESH = "refresh";

    /**
     * set the start and end date to default, overriding this is option
     *
     * @return Calendar
     */
    public Calendar getStartDate() {
        // The stored month is 1-based, while GregorianCalendar counts months from 0, hence the
        // minus one; for example, dates 2015, 6, 9 become month index 5. Without dates a fixed
        // default is returned.
        if (dates != null) {
            return new GregorianCalendar(dates[0], dates[1] - 1, dates[2]);
        } else return new GregorianCalendar(2013, 10, 2);
    }

    public Calendar getEndDate() {
        try {
            // Needs all six entries. With fewer, or on any failure, the end defaults to the
            // current moment, so the range runs up to now.
            if (dates != null && dates.length > 3)
                return new GregorianCalendar(dates[3], dates[4] - 1, dates[5]);
            else return new GregorianCalendar();
        } catch (Exception e) {
            return new GregorianCalendar();
        }
    }

    public void setDates() {
        // Each stored string must hold at least eight digits, split as four year digits, two month
        // digits and two day digits; for example, "20150609" gives 2015, 6, 9. A shorter or
        // non-numeric string throws, and the array is then left partly filled.
        dates = new int[6];
        if (gs == null) gs = (GlobalState) getApplication();
        String startDate = gs.getStartDate();
        String endDate = gs.getEndDate();

        dates[0] = Integer.parseInt(startDate.substring(0, 4));
        dates[1] = Integer.parseInt(startDate.substring(4, 6));
        dates[2] = Integer.parseInt(startDate.substring(6, 8));
        dates[3] = Integer.parseInt(endDate.substring(0, 4));
        dates[4] = Integer.parseInt(endDate.substring(4, 6));
        dates[5] = Integer.parseInt(endDate.substring(6, 8));
    }

    public boolean hasLocationPremission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; //location permission is specified on install pre Android 6
        } else {
            return (PackageManager.PERMISSION_GRANTED
                    == ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION));
        }
    }

    /**
     * Request permission after check fails
     *
     * @param id id for action runable after request completed
     */
    public void requestPermission(int id) {
        // Requests only when the fine location permission is missing; the answer arrives in
        // onRequestPermissionsResult under the given id, which then reruns the matching action.
        if (!hasLocationPremission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    id);
        }

    }

    /**
     * Get direction between current picture and your phone's location
     */
    public void directions() {

        // Without permission the method asks for it and stops; the grant then calls directions()
        // again through onRequestPermissionsResult.
        if (!hasLocationPremission()) {
            requestPermission(PERMISSION_VIEW_DIRECTIONS);
            return;
        }

        Location location = getLastKnownLocation();
        if (location != null) {
            // The picture must have an EXIF date, within the range when the date filter is on, or
            // getPictureDataFromFile returns null and no map is opened.
            PictureData pictureData = getPictureDataFromFile(gs.getCurrentimg());
            if (pictureData == null) {
                Toast.makeText(getApplicationContext(), "Problem getting your current photo", duration).show();
                GlobalState.getInstance().trackToast("Problem getting your current photo");
                return;
            }

            Double latitude1 = location.getLatitude();
            Double longitude1 = location.getLongitude();
            // The device's last known position becomes the route start and the picture's stored
            // coordinates the destination, in driving mode.
            String uri = "http://maps.google.com/maps?saddr=" + Double.toString(latitude1) + "," + Double.toString(longitude1) + "&daddr=" + Float.toString(pictureData.log) + "," + Float.toString(pictureData.lat) + "&mode=driving";
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

        } else {

            Toast.makeText(getApplicationContext(), "I not find your location. You seem lost?!", duration).show();
            GlobalState.getInstance().trackToast("I can not find your location. Are you lost");
        }

    }

    /**
     * Upload your photo for others to view
     */
    public void uploadToSite(PictureData pictureData) {
        // Hands the upload activity the file path, both coordinates and the EXIF orientation,
        // which goes under the "landscape" key.
        Intent t = new Intent(MappingPhoto.this, UploadToServer.class);
        t.putExtra("filepath", pictureData.path);
        t.putExtra("lat", pictureData.lat);
        t.putExtra("log", pictureData.log);
        t.putExtra("landscape", pictureData.orientation);
        startActivity(t);
    }

    /**
     * Show android builtin share option
     */
    public void share() {

        // A current image without usable EXIF data gives null, and nothing is shared.
        PictureData pictureData = getPictureDataFromFile(gs.getCurrentimg());
        if (pictureData == null) return;

        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("image/jpeg");

            File f = new File(gs.getCurrentimg().getAbsolutePath());

            // The authority must match the FileProvider declared for the package; the read-URI
            // flag on the intent lets the receiving app open the content URI.
            Uri bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".GenericFileProvider", f);
            share.putExtra(Intent.EXTRA_STREAM, bmpUri);

            // The text adds a map link centred on the picture's coordinates after the localized
            // share title.
            share.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_title)
                            + "http://maps.google.com/maps?&z=10&q=" + Float.toString(pictureData.log) + ","
                            + Float.toString(pictureData.lat) + "&ll=" + Float.toString(pictureData.log) + ","
                            + Float.toString(pictureData.lat));

            // customized chooser dialog box
            startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        } catch (IndexOutOfBoundsException e) {
            Toast.makeText(this, "Error occurred when finding current image.", duration).show();
            GlobalState.getInstance().trackEvent("Exception", "share", "old");
        }
    }

    /**
     * Return instance of LocationManger and make sure location updates are requested
     *
     * @return instance of LocationManger class.
     */
    private LocationManager getLocationManager() {
        // Zero minimum time and distance request every update. GPS is preferred when the device
        // has it, and otherwise the network provider is used. The registrations keep this activity
        // as listener until onDestroy removes them.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER)) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0,
                        0, this);
            }
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0, this);
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0, this);
        }
        return locationManager;
    }

    /**
     * Show information collected from the picture for example: Date, device, latlog ect.
     */
    @SuppressLint("MissingPermission")
    public void viewData() {

        if (!hasLocationPremission()) {
            requestPermission(PERMISSION_VIEW_DATA);
            return;
        }

        //todo use global mapview?
        PictureData[] picdata = GlobalState.getPictureData();
        Double latitude1 = 0.0;
        Double longitude1 = 0.0;

        // Registers for updates before reading the last known fix, so providers are active; with
        // no fix, 0.0 is sent for the user's position.
        locationManager = getLocationManager();


        Location location = getLastKnownLocation();
        if (location != null) {
            latitude1 = location.getLatitude();
            longitude1 = location.getLongitude();
        }

        // Both failures are only logged, so the user sees nothing when the picture array is
        // missing or index falls outside it.
        if (picdata == null) {
            GlobalState.getInstance().trackEvent("Exception", "viewData", "picture was null");
            return;
        }
        if (index >= picdata.length) {
            GlobalState.getInstance().trackEvent("Exception", "viewData", index + " " + picdata.length);
            return;
        }


        // The details screen gets the current image's path and the coordinates of picdata[index],
        // so index must stay in step with the current image.
        Intent intent = new Intent(MappingPhoto.this, PictureDetails.class);
        intent.putExtra("filepath", gs.getCurrentimg().getAbsolutePath());
        intent.putExtra("lat", picdata[index].log);
        intent.putExtra("log", picdata[index].lat);
        intent.putExtra("userlat", latitude1);
        intent.putExtra("userlng", longitude1);

        startActivity(intent);

    }

    /**
     * Show picture on screen
     * -Show video on screen
     */
    public void viewPicture() {

        // Opens the current image in a viewer and records index as its position; a missing current
        // image makes this a no-op.
        if (gs == null) gs = GlobalState.getInstance();

        if (gs.getCurrentimg() == null) return;

        if (context == null) {
            context = this.getApplicationContext();
        }

        // Rebuilds the File from its absolute path before storing it back, so the viewer receives
        // an absolute file.
        gs.setCurrentimg(new File(gs.getCurrentimg().getAbsolutePath()));
        gs.setCurrentIndex(index);

        Intent m;
        // Videos are recognized only by a lowercase ".mp4" suffix; the video viewer gets no extras
        // and takes its file from GlobalState.
        if (gs.getCurrentimg().getAbsolutePath().endsWith(".mp4")) {
            m = new Intent(MappingPhoto.this, VideoViewerActivity.class);
            startActivity(m);
        } else {
            m = new Intent(context, PhotoPagerActivity.class);
            m.putExtra("filepath", gs.getCurrentimg().getAbsolutePath());
            m.putExtra("index", index);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // The shared-element transition animates the view with id picture under the
                    // name "robot", which the pager's layout must use too. A missing view or any
                    // other failure falls back to a plain start.
                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this, findViewById(R.id.picture), "robot").toBundle();
                    startActivity(m, bundle);
                } catch (Exception e) { //fall back to starting without the transition
                    startActivity(m);
                }
            } else {
                startActivity(m);
            }
        }


    }

    public void viewGlobalMap() {

        startActivity(new Intent(MappingPhoto.this, GlobalMapView.class));
    }

    /**
     * Open Street View at the current picture's location
     */
    public void viewStreet() {
        // Needs both a current image and readable EXIF data; either failure shows a toast and
        // stops before the street view is started.
        if (gs == null) gs = GlobalState.getInstance();
        if (gs.getCurrentimg() == null) {
            Toast.makeText(getApplicationContext(), "Error: No current Image", duration).show();
            return;
        }
        PictureData pictureData = getPictureDataFromFile(gs.getCurrentimg());
        if (pictureData == null) {
            Toast.makeText(getApplicationContext(), "Error: Can not find picture data", duration).show();
            return;
        }


        Intent intent = new Intent(this, StreetView.class);
        try {

            intent.putExtra("filepath", gs.getCurrentimg().getAbsolutePath());
            intent.putExtra("lat", pictureData.log);
            intent.putExtra("log", pictureData.lat);

            startActivity(intent);
        } catch (Exception e) {
            if (context != null) {
                Toast.makeText(context, "Error occurred when finding current image.", duration).show();
            }
            GlobalState.getInstance().trackEvent("Exception", "viewStreet", index + "");

        }
    }


    /**
     * Requires user ACCESS_FINE_LOCATION permission
     *
     * @return Location
     */
    public Location getLastKnownLocation() {


        // Returns null without the fine location permission, or when no provider has a fix. The
        // location manager is created on first use, which also registers for updates.
        Location l = null;
        if (!hasLocationPremission()) return null;
        if (locationManager == null) {

            locationManager = getLocationManager();

            if (locationManager == null) {
                try {
                    // context may still be null here, and the resulting NullPointerException is
                    // caught and logged instead of shown.
                    Toast.makeText(context, "Having rouble getting your location, try again later", duration).show();
                    GlobalState.getInstance().trackException("Location manager was null in getLaskKnownLocation");
                } catch (NullPointerException e) {
                    GlobalState.getInstance().trackException("Null pointer for tost");
                }
                return null;
            }

        }

        // Only enabled providers are checked, and each one's cached fix is compared.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            if (provider == null) continue;

            Location l1 = locationManager.getLastKnownLocation(provider);

            if (l1 == null) {
                continue;
            }
            // Accuracy is a radius in metres, so smaller is better; for example, fixes of 30 m and
            // 12 m leave the 12 m one.
            if (l == null || l1.getAccuracy() < l.getAccuracy()) {
                // keep the most accurate location
                l = l1;
            }
        }

        return l;
    }


    @Override
    protected void onDestroy() {
        // Drops the held context so it is not used after the activity is gone, and stops the
        // location updates that getLocationManager asked for.
        context = null;
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        // Menu actions that depend on the current image or on location delegate to the methods
        // above, which do their own permission and null checks.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_settings:
                intent = new Intent(this, PrefenceActivity.class);
                startActivity(intent);
                break;
            case R.id.data:
                viewData();
                break;
            case R.id.direction:
                directions();
                break;
            case R.id.photo:
                viewPicture();
                break;
            case R.id.last_photo:
                startActivity(new Intent(MappingPhoto.this, GlobalStatsActivity.class));
                break;
            case R.id.street_view:
                viewStreet();
                break;
            case R.id.share:
                share();
                break;
            case R.id.upload:

                // Reads the current image through GlobalState.getInstance() rather than gs, so
                // this works even before gs is set.
                PictureData pictureData = getPictureDataFromFile(GlobalState.getInstance().getCurrentimg());
                if (pictureData != null)
                    uploadToSite(pictureData);
                else {
                    Toast.makeText(getApplicationContext(), "Some error occurred, try restarting the app ", duration).show();
                    GlobalState.getInstance().trackEvent("Exception", "options seleted", "old");
                }
                break;
            case R.id.different_app:
                differenApp();
                break;
            case R.id.select_photo_upload:
                intent = new Intent(this, PhotoGallery.class);
                intent.putExtra("photoPicker", true);
                startActivity(intent);
                break;
            case R.id.globe_help:
                startActivity(new Intent(this, GlobeHelp.class));
                break;


        }

        // Every item is reported as handled, including ids that match no case.
        return (true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code opens the gallery whatever the result code is.
        if (requestCode == PERMISSION_VIEW_DIRECTIONS) {
            startActivity(new Intent(GlobalState.getInstance().getApplicationContext(),
                    PhotoGallery.class));
        }

        // PERMISSION_VIEW_DATA is the request code used for the photo picker started in
        // onRequestPermissionsResult, so this branch receives the picked photos.
        if (resultCode == RESULT_OK && requestCode == PERMISSION_VIEW_DATA) {
            if (data != null) {
                photosPicked = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }

            // The first picked photo's folder becomes the photo folder, and the refresh flag asks
            // for the pictures to be loaded again. An empty list makes get(0) throw.
            if (photosPicked != null && photosPicked.get(0) != null) {
                File f = new File(photosPicked.get(0));
                File parentDirectory = f.getParentFile();
                gs.setFilePath(parentDirectory.getAbsolutePath());
            }
            gs.setRefresh(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since each request here asks for a single permission.
        // An interrupted request delivers no result at all, which is no grant either.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;

        // Each grant reruns the action that asked for it; codes not listed here do nothing in this
        // method.
        switch (requestCode) {
            // Storage access granted: a picker limited to one photo opens, and its result comes
            // back in onActivityResult.
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                PhotoPickerIntent intent = new PhotoPickerIntent(MappingPhoto.this);
                intent.setPhotoCount(1);
                startActivityForResult(intent, PERMISSION_VIEW_DATA);
                break;
            }
            case PERMISSION_VIEW_DATA: {
                viewData();
                break;
            }
            case PERMISSION_VIEW_DIRECTIONS: {
                directions();
                break;
            }
            case PERMISSION_MY_LOCATION: {
                startActivity(new Intent(this, PhotoGallery.class));
                break;
            }
        }
    }

    /**
     * Returns true when reading is already allowed, or before Android 6. False means a request has
     * been sent and its answer will reach onRequestPermissionsResult under id.
     */
    public boolean getExternalStoragePermission(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    id);
            return false;
        }
        return true;
    }

    /**
     * Same contract as getExternalStoragePermission, for the write permission.
     */
    public boolean getWritePermission(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    id);
            return false;
        }
        return true;
    }


    public void showFileChooser(boolean google) {
        startActivity(new Intent(this, SetupActivity.class));
    }

    /**
     * Gives read access on a content URI for the current image and lets the user pick an app to
     * view it. Any failure, such as a missing current image, shows a toast and is tracked with the
     * exception message.
     */
    public void differenApp() {
        try {
            if (context == null) context = this;
            File f = new File(gs.getCurrentimg().getAbsolutePath());
            Uri u = FileProvider.getUriForFile(this, getPackageName() + ".GenericFileProvider", f);
            // Grants this package's own read access on the URI; the flag on the intent carries the
            // access to the viewing app.
            context.grantUriPermission(context.getPackageName(), u, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(u, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, that did not work", duration).show();
            GlobalState.getInstance().trackEvent("Exception", "differenApp", e.getMessage());
        }

    }


    /**
     * Create the navigation drawer.
     *
     * @param activity
     */
    public void createDrawer(final Activity activity) {
        // Views are looked up in the given activity, while the drawer toggle and the activities
        // started from the list run on this one. A null activity means no drawer.
        if (activity == null)
            return;
        final DrawerLayout mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        ListView mDrawerList = activity.findViewById(R.id.left_drawer);

        mDrawerList.setBackgroundColor(getResources().getColor(R.color.drawer_background));

        if (gs == null) gs = GlobalState.getInstance();
        // The non-pro drawer uses the lists with the extra going-pro entry; each labels array must
        // match its icon array in length and order.
        if (!gs.getPro()) {
            mDrawerList.setAdapter(new NavigationItemAdapter(activity, getResources().getStringArray(R.array.navigationListAds), navigationImagesAds));
        } else {
            mDrawerList.setAdapter(new NavigationItemAdapter(activity, getResources().getStringArray(R.array.navigationList), navigationImages));
        }

        // Builds an intent for the tapped position and starts it only when one was made.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {


            Intent intent = null;
            // Positions follow the order of the drawer's string array and icon array. The pro list
            // has no eighth entry, so GO_PRO only exists without pro.
            switch (position) {

                case GALLERY:
                    intent = new Intent(activity, PhotoGallery.class);

                    break;
                case MAP:
                    intent = new Intent(activity, MainActivity.class);
                    break;
                case WORLD_MAP:
                    // The world map is started directly, so no intent is left for the shared start
                    // below.
                    intent = null;
                    viewGlobalMap();
                    break;
                case STATISICS:
                    intent = new Intent(activity, StatisicsActivity.class);
                    break;
                case SET_DATE:
                    intent = new Intent(activity, ChangeDate.class);
                    break;
                case SETTING:
                    intent = new Intent(this, PrefenceActivity.class);
                    break;
                case PICK_FOLDER:
                    intent = new Intent(activity, SetupActivity.class);
                    break;
                case GO_PRO:
                    intent = new Intent(activity, GoingProActivity.class);
                    break;


            }
            if (intent != null) startActivity(intent);

        });

        // The toggle ties the drawer to the action bar's home button; the overridden callbacks
        // only defer to the superclass.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.string.navigation_drawer_open, /* "open drawer" description */
                R.string.navigation_drawer_close /* "close drawer" description */) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Both getSupportActionBar calls expect this activity to have a support action bar;
        // without one they throw.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * This does the heavy lifting of file IO and getting pictures, limits based on Current Start data
     * End Date
     *
     * @return picture data found in the picked photos or the selected folder
     */

    int picarraysize = 0;

    /**
     * Reads every file in the source and keeps dated JPEGs within the date range plus MP4s that
     * have a location. Along the way it counts the kept items, averages the coordinates of the
     * located ones and picks the current image; it returns null when the source has no files.
     */
    public PictureData[] setupPictures() {
        MapUtil mapUtil = MapUtil.getInstance();
        picarraysize = 0;
        avgLat = 0;
        avgLog = 0;
        ArrayList<PictureData> picList;
        File pictures[];
        // Only a multi-photo pick replaces the folder; with one or no picked path, the saved
        // folder is read.
        if (photosPicked != null && photosPicked.size() > 1) {

            pictures = new File[photosPicked.size()];
            int index = 0;
            for (String picturePath : photosPicked) {
                pictures[index] = new File(picturePath);
                index++;
            }
        } else {
            //Get from gs

            String filepath = gs.getFilePathString();
            // With no saved folder, the camera folder is found and saved for later calls.
            if (filepath == null) { //If it is the first time the app has run
                filepath = gs.findCameraPath();
                gs.setFilePath(filepath);
            }
            File directory;

            try {
                directory = new File(filepath);
                pictures = directory.listFiles();
            } catch (Exception e) {
                GlobalState.getInstance().firebaseLog("MappingPhoto exception file path " + e.getLocalizedMessage());
                pictures = null;
            }
        }

        // listFiles returns null for a missing or unreadable folder, which leads here as well.
        if (pictures == null || pictures.length == 0) {
            return null;
        }

        // The count covers every file listed, including ones that are skipped later.
        gs.setFileCount(pictures.length);

        ExifInterface[] exif = new ExifInterface[pictures.length];
        PictureData temp = null;
        picList = new ArrayList<>();

        // Loads the range from GlobalState when it has not been loaded yet.
        if (dates == null || dates.length < 5) {

            setDates();

        }

        Calendar startDate = getStartDate();
        Calendar endDate = getEndDate();
        boolean useDate = gs.getUseDate();

        float longitudeSum = 0, latitudeSum = 0;
        // kept across iterations and only updated for dated JPEGs and located videos
        float longitude = 0, latitude = 0;
        int length = pictures.length;
        int goodCount = 0;
        // Each file's failure is confined to its iteration: the outer catch skips that file and
        // the loop moves to the next.
        for (int i = 0; i < length; i++) {
            try {
                temp = null;

                boolean isVideo =
                        pictures[i].toString().toLowerCase().endsWith("mp4");

                if (isVideo) {

                    // The retriever is released in the finally block on every path, including the
                    // continue statements.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        try {
                            retriever.setDataSource(pictures[i].toString());
                        } catch (Exception e) {
                            continue;
                        }

                        String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                        // The location string holds latitude then longitude, each led by its sign.
                        // After any slash is dropped, the later of the last '-' and the last '+'
                        // marks where longitude starts. When the video has no location,
                        // extractMetadata returns null, so replace throws and the catch below
                        // skips the video.
                        location = location.replace("/", "");

                        // Worked example: "+12.5000-045.2500/" becomes "+12.5000-045.2500". The
                        // last '-' is at 8 and the last '+' at 0, so the split at 8 gives latitude
                        // 12.5 and longitude -45.25.
                        int longitudeStart = Math.max(location.lastIndexOf('-'), location.lastIndexOf('+'));
                        float videoLatitude = Float.parseFloat(location.substring(0, longitudeStart));
                        float videoLongitude = Float.parseFloat(location.substring(longitudeStart));
                        // The video's own position is the one the average takes.
                        latitude = videoLatitude;
                        longitude = videoLongitude;


                        String date = GeneralUtil.formatMediaDate(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
                        temp = new PictureData(videoLongitude,
                                videoLatitude,
                                date,
                                date,
                                pictures[i].getAbsolutePath(),
                                "",
                                "");


                    } catch (Exception e) {
                        continue;
                    } finally {
                        retriever.release();
                    }
                }


                // MP4 files never match these suffixes, so a video keeps the PictureData built
                // above.
                if ((pictures[i].toString().toLowerCase().endsWith(JPG))
                        || pictures[i].toString().toLowerCase().endsWith(JPEG)) {

                    try {
                        // When the file cannot be read, exif[i] stays null, the next getAttribute
                        // throws, and the outer catch skips the file.
                        exif[i] = new ExifInterface(pictures[i].toString());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // JPEGs without a date are dropped, even when date filtering is off.
                    if (exif[i].getAttribute(ExifInterface.TAG_DATETIME) != null
                            && !exif[i].getAttribute(ExifInterface.TAG_DATETIME).equalsIgnoreCase("")) {

                        Calendar picCal = mapUtil.stringToCalendar(exif[i].getAttribute(ExifInterface.TAG_DATETIME));
                        // The range is inclusive at both ends and is ignored when the date filter
                        // is off.
                        if (!useDate ||
                                ((picCal.getTimeInMillis() >= startDate.getTimeInMillis())
                                        && (picCal.getTimeInMillis() <= endDate.getTimeInMillis()))) {
                            longitude = mapUtil.convertToDegree(exif[i].getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                            // A zero coordinate is left unsigned. A missing reference tag makes
                            // equals throw, and the file is skipped.
                            if (longitude != 0.0 && !exif[i].getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).
                                    equals(E)) {
                                longitude = -longitude;
                            }

                            latitude = mapUtil.convertToDegree(exif[i].getAttribute(ExifInterface.TAG_GPS_LATITUDE));

                            if (latitude != 0.0 && !exif[i].getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).
                                    equals(N)) {

                                latitude = -latitude;
                            }
                            temp = new PictureData(longitude,
                                    latitude,
                                    exif[i].getAttribute(ExifInterface.TAG_GPS_DATESTAMP),
                                    exif[i].getAttribute(ExifInterface.TAG_DATETIME), pictures[i].getAbsolutePath(),
                                    exif[i].getAttribute(ExifInterface.TAG_GPS_ALTITUDE),
                                    exif[i].getAttribute(ExifInterface.TAG_ORIENTATION));

                        }

                    }

                }

                // Files that are neither kept JPEGs nor located videos end here.
                if (temp == null) continue;

                picList.add(temp);
                picarraysize++;
                // Pictures at latitude 0, such as those without GPS tags, are listed but left out
                // of the average; for example, latitudes 10, 20 and 0 average to 15.
                if (latitude != 0) {
                    try {

                        latitudeSum += latitude;
                        longitudeSum += longitude;
                        goodCount++;
                    } catch (Exception e) {
                    }
                }


            } catch (Exception e) {

            }

        }

        // With no located picture, the sums stay 0, so both averages become 0.
        if (goodCount != 0) {
            latitudeSum = latitudeSum / goodCount;
            longitudeSum = longitudeSum / goodCount;
        }
        avgLat = latitudeSum;
        avgLog = longitudeSum;
        gs.setAvgLat(avgLat);
        gs.setAvgLog(avgLog);

        // Whether the shared picture is already in the list is decided by PictureData equality; if
        // it is missing, it is appended last and its index becomes the current index.
        if (sharedPictureData != null) {
            int index;
            if (picList.contains(sharedPictureData)) {
                index = picList.indexOf(sharedPictureData);

            } else {
                picList.add(sharedPictureData);
                index = picList.size() - 1;
            }
            gs.setCurrentIndex(index);
        }


        // A shared picture stays the current image; otherwise the first one becomes it.
        if (!picList.isEmpty()) {
            gs.setCurrentimg(new File(picList.get(sharedPictureData != null ? gs.getCurrentIndex() : 0).path));
        } else {
            GlobalState.getInstance().firebaseLog("MappingPhoto piclist was empty");
        }
        return picList.toArray(new PictureData[picList.size()]);
    }


    /**
     * Marks the shortcut as added before asking the launcher to pin it. The shortcut opens the
     * gallery with the quick-gallery extra set to true.
     */
    void createShortcutOnDesktop() {
        GlobalState.getInstance().trackEvent("photo gallery", "add shortcut", "");
        GlobalState.getInstance().setAddedShortcut();
        Intent shortcutIntent = new Intent(this, PhotoGallery.class);
        shortcutIntent.putExtra(QUICK_GALLERY, true);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        ShortcutManagerCompat.requestPinShortcut(this,
                new ShortcutInfoCompat.Builder(this, "#1")
                        .setIntent(shortcutIntent)
                        .setShortLabel("Location Gallery")
                        .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher_blue))
                        .build(), null);
    }

    /**
     * Builds PictureData for one JPEG by the same rules as setupPictures, except that the path is
     * stored as given. It returns null for a null file, a missing date, a date outside the active
     * range, or any failure, which is tracked.
     */
    public PictureData getPictureDataFromFile(File pictureFile) {
        if (pictureFile == null) return null;
        PictureData temp = null;
        Calendar startDate = getStartDate();
        Calendar endDate = getEndDate();
        boolean useDate = GlobalState.getInstance().getUseDate();
        try {
            ExifInterface exif = new ExifInterface(pictureFile.getAbsolutePath());
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null
                    && !exif.getAttribute(ExifInterface.TAG_DATETIME).equalsIgnoreCase("")) {
                Calendar picCal = MapUtil.getInstance().stringToCalendar(exif.getAttribute(ExifInterface.TAG_DATETIME));
                if (!useDate ||
                        ((picCal.getTimeInMillis() >= startDate.getTimeInMillis())
                                && (picCal.getTimeInMillis() <= endDate.getTimeInMillis()))) {
                    float longitude = MapUtil.getInstance().convertToDegree(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                    // A non-zero coordinate whose reference is not E or N becomes negative; for
                    // example, 2.35 with reference W becomes -2.35.
                    if (longitude != 0.0 && !exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).
                            equals(E)) {
                        longitude = -longitude;
                    }
                    float latitude = MapUtil.getInstance().convertToDegree(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));

                    if (latitude != 0.0 && !exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).
                            equals(N)) {

                        latitude = -latitude;
                    }
                    temp = new PictureData(longitude,
                            latitude,
                            exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP),
                            exif.getAttribute(ExifInterface.TAG_DATETIME), pictureFile.getPath(),
                            exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE),
                            exif.getAttribute(ExifInterface.TAG_ORIENTATION));

                }
            }
        } catch (Exception e) {
            GlobalState.getInstance().trackException(e);
        }

        return temp;
    }

    /**
     * Updates are not stored here; positions are always read back through getLastKnownLocation.
     */
    public void onLocationChanged(Location location) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}

/*
 * Serves as the app-wide Application object holding shared state for the photo map: a cached
 * PictureData list stored as JSON in a private preferences file, the current gallery, and marker
 * icons keyed by photo path. Most getters and setters are thin wrappers over that file. Each
 * fetches the file lazily if onCreate has not yet run, and a getter returns a fixed default when
 * its key was never written. Other methods send breadcrumbs and exceptions to Crashlytics and
 * events to Firebase Analytics, detect first runs and upgrades from a stored version code, and
 * scan shared storage for the camera folder with the most entries. Screens reach it through
 * getInstance(), which is set only once onCreate has run.
 */
package com.pelbelor.mappingphotos;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbelor.mappingphotos.billing.MyBilling;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GlobalState extends MultiDexApplication {
    /**
     * Name of the private preferences file behind every setting here except getMostRecent, which
     * reads the default preferences instead.
     */
    private static final String PREF = "PICTURE";
    /**
     * Assigned in onCreate; getInstance() returns null before the framework has created the
     * application.
     */
    private static GlobalState mInstance;
    private static SharedPreferences sharedPrefs;
    /**
     * Held in memory only, unlike the persisted refresh key, so it starts as false on every
     * process start.
     */
    private static boolean refreshMap;
    /**
     * Cache of the decoded PictureData list, filled by the first getPictureData call and replaced
     * by setPictureData, so every caller shares this one array.
     */
    private static PictureData[] picturemarkers;
    private static PictureData[] currentGallery;
    /**
     * Copy of currentGallery without blank-path entries, built by createCurrentGalleryNoTitle and
     * preferred by getPictureDeck.
     */
    private static PictureData[] currentGalleryNonTitle;
    /**
     * Filled by generateMapMarkers and read by getMarker; a later entry with the same path
     * replaces the earlier one.
     */
    public static HashMap<String, BitmapDescriptor> mapMarkerMap = new HashMap<>();
    private static SharedPreferences settings;
    /**
     * Held only in memory through getPicData and setPicData; unlike currentimg it is never written
     * to preferences.
     */
    private static PictureData picDat = null;
    /**
     * Public and static, so it can be set directly without setCurrentimg, which would also persist
     * the path; getCurrentimg prefers this field over the saved path.
     */
    public static File currentimg = null;
    public static final String TAG = GlobalState.class.getSimpleName();
    public static boolean showControls = true;
    /**
     * Preferences key for the version code last recorded by checkFirstRun or checkUpgrade.
     */
    final String PREF_VERSION_CODE_KEY = "version_code";
    private static FirebaseCrashlytics crashlytics;


    @Override
    public void onCreate(){
        super.onCreate();
        // Assigned first so getInstance() already works for anything the steps below start.
        mInstance = this;
        settings = getSharedPreferences(PREF, MODE_PRIVATE);
        MobileAds.initialize(this, getResources().getString(R.string.admob_ca_value));
        // Second store, the default preferences, which only getMostRecent reads.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // getPro() returns false unconditionally, so billing setup runs on every start.
        if (!getPro()) {
            MyBilling.getInstance(getApplicationContext()).onCreate();
        }
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * synchronized guards only this read; the field itself is written once, in onCreate.
     */
    public static synchronized GlobalState getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName){
        // Fetched lazily in case tracking runs before onCreate assigns it; the same guard repeats
        // in each Crashlytics helper below.
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        crashlytics.log("screen: " + screenName);
    }
    public void trackException(Exception e) {
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        // Logs the saved file count as a breadcrumb before recording, so the exception report
        // carries it; -1 there means no count was ever saved.
        crashlytics.log("photo count " + getFileCount());
        crashlytics.recordException(e);
    }
    public void trackException(String error){
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        crashlytics.log(error);
    }
    public void trackToast(String error){
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        crashlytics.log("toast: " + error);
    }

    public void trackEvent(String category, String action,
                           String label) {
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        // Goes to Crashlytics as a log line, not to analytics; only the Bundle overload below
        // reaches Firebase Analytics.
        crashlytics.log("cat " + category + " action " + action + " label " + label);
    }
    public void trackEvent(String event, Bundle bundle) {
        // Drops the event silently when either argument is null instead of passing it on.
        if (bundle != null && event != null) {
            FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
        }
    }
    public void firebaseLog(String message){
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        crashlytics.log(message);
    }

    public static PictureData[] getPictureData() {
        // Decodes once and keeps the result. A missing key or any decoding failure returns null
        // without caching, so the next call reads the preferences again.
        if(picturemarkers == null) {
            String pictureDataString = settings.getString("PictureData", null);
            if (pictureDataString == null) {
                return null;
            }
            else {
                try{
                    // The TypeToken keeps the generic List<PictureData> type so Gson builds
                    // PictureData objects rather than generic maps.
                    Type type = new TypeToken<List<PictureData>>(){}.getType();
                    List<PictureData> data = new Gson().fromJson(pictureDataString, type);
                    picturemarkers = data.toArray(new PictureData[data.size()]);
                }
                catch (Exception e) {
                    return null;
                }
            }
        }
        return picturemarkers;
    }

    public PictureData[] getPictureDataWithLocation() {
        // Filters on lat alone: an entry whose lat is exactly 0 counts as having no location. An
        // empty array, never null, is returned when nothing is stored.
        PictureData[] tempPicture = getPictureData();
        if(tempPicture == null) {
            return new PictureData[0];
        }
        List<PictureData> dataList = new ArrayList<>();
        for(PictureData pd : tempPicture) {
            if(pd.lat != 0) {
                dataList.add(pd);
            }
        }
        return dataList.toArray(new PictureData[dataList.size()]);
    }

    /**
     * Keeps still photos within meterRadius of the given point. Both coordinates must be non-zero
     * and paths ending in "mp4" are skipped. PictureData keeps a photo's latitude in log and its
     * longitude in lat, so pd.log goes first, as the latitude the distance helper takes first.
     */
    public PictureData[] getPictureDataWithLocation(double myLat, double myLog,
                                                   int meterRadius) {
        PictureData[] bigData = getPictureData();
        if(bigData == null) {
            return new PictureData[0];
        }

        // A photo is kept only when its distance is strictly below meterRadius. With a radius of
        // 2000, a photo 1500 m away is kept and one exactly 2000 m away is dropped.
        List<PictureData> data = new ArrayList<>();
        for(PictureData pd : bigData) {
            if(pd.lat != 0 && pd.log != 0 && !pd.path.endsWith("mp4")) {
                if(MapUtil.getInstance().distanceMeters(myLat, myLog,
                        (double) pd.log, (double) pd.lat) < meterRadius) {
                    data.add(pd);
                }
            }
        }
        return data.toArray(new PictureData[data.size()]);
    }

    public void setPictureData(PictureData[] array){
        try {
            // A null array is stored as an empty JSON list, so getPictureData afterwards returns
            // an empty array rather than null.
            if (array == null) {
                array = new PictureData[0];
            }
            // The cache changes before serializing, so it holds the new array even if toJson
            // throws below.
            GlobalState.picturemarkers = array;
            String pictureDataString = new Gson().toJson(array);
            if (settings == null) {
                settings = getSharedPreferences(PREF, MODE_PRIVATE);
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            settings.edit().putString("PictureData", pictureDataString).apply();
        }
        catch (IllegalArgumentException e) {
            // On a Gson IllegalArgumentException the error is reported, the preferences write is
            // skipped, and the cache keeps the new array.
            trackException(e);
            trackEvent("Error", "IllegalArgument in set Picture data",
                    "To string " + array.toString());
        }
    }

    public boolean replacePictureData(PictureData pictureData){
        // Works only on the loaded cache. If getPictureData has not run yet or found nothing, this
        // returns false without reading preferences.
        if(picturemarkers == null || pictureData == null) {
            return false;
        }
        for(int i = 0; i < picturemarkers.length; i++) {
            // Matches on path and replaces the first match in place, then saves the whole array
            // again. Later entries with the same path stay unchanged.
            if(picturemarkers[i].path.equals(pictureData.path)) {
                picturemarkers[i] = pictureData;
                setPictureData(picturemarkers);
                return true;
            }
        }
        return false;
    }

    public static PictureData getPicData() {
        return picDat;
    }

    public static void setPicData(PictureData pictureData) {
        GlobalState.picDat = pictureData;
    }

    /**
     * Like every setter below, this fetches the private preferences if onCreate has not stored
     * them yet, then writes one key with apply().
     */
    public void setStartDate(String date){
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putString("startDate", date).apply();
    }
    public String getStartDate(){
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Falls back to a fixed default when no start date was saved; the end date is kept in the
        // same yyyyMMdd form.
        return settings.getString("startDate", "20140101");
    }

    public void setEndDate(String date){
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putString("endDate", date).apply();
    }
    public String getEndDate(){
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // With nothing saved, today's date as yyyyMMdd becomes the end date and is saved. Later
        // calls keep returning that same day rather than moving forward.
        String savedEndDate = settings.getString("endDate", null);
        if(savedEndDate == null) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            String endDate = dateformat.format(c.getTime());
            setEndDate(endDate);
            return endDate;
        }
        return savedEndDate;
    }

    public void setUseDate(boolean date){
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean("useDate", date).apply();
    }
    public boolean getUseDate(){
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getBoolean("useDate", false);
    }

    public void setFilePath(String picPath){
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putString("picturePath", picPath).apply();
    }
    public String getFilePathString(){
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Null when no folder was saved. getRefresh then returns the stored flag without
        // comparing, and newFiles returns true.
        return settings.getString("picturePath", null);
    }

    /**
     * Counts only names ending in .jpg or .mp4, in any case, as the map scans them. Throws
     * NullPointerException if the folder is missing or unreadable, because listFiles() then
     * returns null.
     */
    public int getPhotoCount(File fi) {
        // Example: a.JPG, b.mp4 and c.png count 2. Names are lowercased first, and no name can end
        // in both suffixes, so none counts twice.
        File[] file = fi.listFiles();

        int count = 0;
        for(File f : file) {
            String name = f.getName().toLowerCase();
            if(name.endsWith(".jpg")) {
                count++;
            }
            if(name.endsWith(".mp4")) {
                count++;
            }
        }
        return count;
    }

    public void setCurrentIndex(int index) {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putInt("currentIndex", index).apply();
    }

    public int getCurrentIndex(){
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // -1 means no index was ever saved.
        return settings.getInt("currentIndex", -1);
    }

    public void setMarkerSize(int size) {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putInt("markerSize", size).apply();
    }

    public int getMarkerSize() {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Size 50 when never set.
        return settings.getInt("markerSize", 50);
    }

    public File getCurrentimg() {
        // The in-memory field wins. The saved absolute path is used only when the field is null,
        // as after a restart, and it is not copied back into the field.
        if(currentimg != null) {
            return currentimg;
        }
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        String c = settings.getString("currentImage", null);
        if (c == null) {
            return null;
        }
        else {
            return new File(c);
        }
    }
    
    public void setCurrentimg(File file) {
        // A null file is ignored, leaving both the field and the saved path as they were.
        if (file == null) {
            return;
        }
        currentimg = file;
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putString("currentImage", currentimg.getAbsolutePath()).apply();
    }

    public void setAvgLat(float avglat) {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("avgLat", avglat).apply();
    }

    public void setAvgLog(float avglog) {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("avgLog", avglog).apply();
    }

    public float getAvgLat() {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Both averages default to 0, the same value the location filters above treat as having no
        // coordinate.
        return settings.getFloat("avgLat", 0f);
    }

    public float getAvgLog() {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getFloat("avgLog", 0f);
    }

    public void setLastAlarm(int i) {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putInt("lastAlarm", i).apply();
    }

    public int getLastAlarm() {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // 0 when never set.
        return settings.getInt("lastAlarm", 0);
    }

    public void setRefresh(boolean refresh) {
        if (settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Persisted flag read by getRefresh, separate from the in-memory refreshMap below.
        settings.edit().putBoolean("refresh", refresh).apply();
    }

    public boolean getRefreshMap() {
        return refreshMap;
    }

    public void setRefreshMap(boolean refresh) {
        refreshMap = refresh;
    }

    public boolean getRefresh() {
        // Opens the same private file directly instead of using the settings field.
        SharedPreferences setting = getSharedPreferences(PREF, MODE_PRIVATE);
        boolean value = setting.getBoolean("refresh", true);
        // A stored true, which is also the default when the key was never written, means refresh
        // without looking at the folder.
        if (value == true) {
            return true;
        }
        // With the flag false, a refresh is still reported when the folder's entry count differs
        // from the saved fileCount, e.g. 120 saved and 121 entries now. A saved count of -1 or 0
        // skips the check and returns false.
        if (value == false && getFileCount() > 0
                && getFilePathString() != null) {
            int count = 0;
            try {
                count = new File(getFilePathString()).listFiles().length;
            }
            catch (NullPointerException e) {
                getInstance().trackException(e);
            }
            if(count != getFileCount()) {
                return true;
            }
        }
        return value;
    }

    public boolean newFiles() {
        // Returns true when no positive count or no non-empty folder path is saved, since there is
        // nothing to compare against. Otherwise it is true only when the folder's entry count
        // differs from the saved count, e.g. 120 saved against 118 found.
        if (getFileCount() > 0 && getFilePathString() != null
                && !getFilePathString().isEmpty()) {
            int count = 0;
            try {
                count = new File(getFilePathString()).listFiles().length;
            }
            catch (NullPointerException e) {
                getInstance().trackException(e);
                return false;
            }
            if(count != getFileCount()) {
                return true;
            }
        }
        else {
            return true;
        }
        return false;
    }

    // picks the camera folder holding the most entries
    public String findCameraPath() {
        // Candidates are compared with a strict greater-than, so on a tie the folder checked
        // earlier wins, and an empty folder is never chosen. Counts include subfolders and
        // non-photo files: DCIM holding 3 subfolders loses to DCIM/Camera holding 250 files.
        File dcim = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File cam = null;
        int max = 0;
        if(dcim.exists()) {
            // The DCIM root itself is a candidate if it holds at least one entry.
            if (dcim != null && dcim.list() != null && dcim.list().length > 0) {
                max = dcim.list().length;
                cam = dcim;
            }
            File media = new File(dcim, "100MEDIA/");
            if(media.list() != null) {
                int length = media.list().length;
                if (length > max) {
                    max = length;
                    cam = media;
                }
            }
            File andro = new File(dcim, "100ANDRO/");
            if(andro.list() != null) {
                int length = andro.list().length;
                if (length > max) {
                    max = length;
                    cam = andro;
                }
            }
            File lori = new File(dcim, "100LGDSC/");
            if(lori.list() != null) {
                int length = lori.list().length;
                if (length > max) {
                    max = length;
                    cam = lori;
                }
            }
            File camera = new File(dcim, "Camera/");
            if(camera.list() != null) {
                int length = camera.list().length;
                if (length > max) {
                    max = length;
                    cam = camera;
                }
            }
        }
        // The same four subfolder names are then tried under Pictures, each competing with the
        // best DCIM result so far.
        File picfolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if(picfolder.exists()) {
            if (picfolder != null && picfolder.list() != null) {
                int length = picfolder.list().length;
                if (length > max) {
                    max = length;
                    cam = picfolder;
                }
            }
            File media = new File(picfolder, "100MEDIA/");
            if(media.list() != null) {
                int length = media.list().length;
                if (length > max) {
                    max = length;
                    cam = media;
                }
            }
            File andro = new File(picfolder, "100ANDRO/");
            if(andro.list() != null) {
                int length = andro.list().length;
                if (length > max) {
                    max = length;
                    cam = andro;
                }
            }
            File lori = new File(picfolder, "100LGDSC/");
            if(lori.list() != null) {
                int length = lori.list().length;
                if (length > max) {
                    max = length;
                    cam = lori;
                }
            }
            File camera = new File(picfolder, "Camera/");
            if(camera.list() != null) {
                int length = camera.list().length;
                if (length > max) {
                    max = length;
                    cam = camera;
                }
            }
        }

        // external SD card locations
        File extsd;
        // Each SD card root is tried only if it exists. lookSubdirectory returns a subfolder that
        // beats max, or null, and the length is checked again here because that method updates
        // only its own copy of max.
        extsd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/external_sd");
        if(extsd.exists()) {
            dcim = lookSubdirectory(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/external_sd/DCIM", max);
            if(dcim != null && dcim.list().length > max) {
                max = dcim.list().length;
                cam = dcim;
            }
        }
        extsd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/extSdCard");
        if(extsd.exists()) {
            dcim = lookSubdirectory(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/extSdCard/DCIM", max);
            if(dcim != null && dcim.list().length > max) {
                max = dcim.list().length;
                cam = dcim;
            }
        }

        extsd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard0");
        if(extsd.exists()) {
            dcim = lookSubdirectory(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/sdcard0/DCIM", max);
            if(dcim != null && dcim.list().length > max) {
                max = dcim.list().length;
                cam = dcim;
            }
        }
        extsd = new File("/storage/extSdCard");
        if(extsd.exists()) {
            dcim = lookSubdirectory("/storage/extSdCard/DCIM", max);
            if(dcim != null && dcim.list().length > max) {
                max = dcim.list().length;
                cam = dcim;
            }
        }
        extsd = new File("/storage/sdcard1");
        if(extsd.exists()) {
            dcim = lookSubdirectory("/storage/sdcard1/DCIM", max);
            if(dcim != null && dcim.list().length > max) {
                max = dcim.list().length;
                cam = dcim;
            }
        }

        // Null when no folder with entries was found in any location.
        if (cam == null) {
            return null;
        }
        return cam.getAbsolutePath();
    }

    /**
     * Checks only the four named subfolders of cdir, not cdir itself, and keeps the largest one
     * that beats the given max. Because Camera is checked last against the running max, returning
     * it at once is the same as picking it as best.
     */
    public File lookSubdirectory(String cdir, int max) {
        File dcim = new File(cdir + "/100MEDIA/");
        File cam = null;
        if(dcim.exists() && dcim.list() != null) {
            int length = dcim.list().length;
            if (length > max) {
                max = length;
                cam = dcim;
            }
        }
        File andro = new File(cdir + "/100ANDRO/");
        if(andro.exists() && andro.list() != null) {
            int length = andro.list().length;
            if (length > max) {
                max = length;
                cam = andro;
            }
        }
        File lori = new File(cdir + "/100LGDSC/");
        if(lori.exists() && lori.list() != null) {
            int length = lori.list().length;
            if (length > max) {
                max = length;
                cam = lori;
            }
        }
        File camera = new File(cdir + "/Camera/");
        if(camera.exists() && camera.list() != null && camera.list().length > max) {
            return camera;
        }
        return cam;
    }

    public boolean getAverageMarker() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // The key is a string resource rather than a literal, so changing that resource value
        // changes which stored value is read.
        return settings.getBoolean(getResources().getString(R.string.key_pref_avgmarker),
                false);
    }

    public void setAverageMarker(boolean set) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean(getResources().getString(R.string.key_pref_avgmarker), set).apply();
    }

    public boolean getPhotoMarker() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        boolean turnedOn = settings.getBoolean(getResources().getString(R.string.key_pref_photomarker),
                false);
        // Every read also logs a photo_marker_on analytics event carrying the current value.
        Bundle bundle = new Bundle();
        bundle.putBoolean("turned_on", turnedOn);
        getInstance().trackEvent("photo_marker_on", bundle);
        return turnedOn;
    }

    public void setPhotoMarker(boolean set) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean(getResources().getString(R.string.key_pref_photomarker), set).apply();
    }

    public boolean getMostRecent() {
        try {
            // If onCreate has not set sharedPrefs yet, the NullPointerException is caught and
            // false is returned, although the stored default is true.
            return sharedPrefs.getBoolean("newest",
                    true);
        }
        catch(NullPointerException e) {
            return false;
        }
    }

    public boolean getShouldDoPath() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getBoolean(getResources().getString(R.string.key_pref_drawpath),
                false);
    }

    public void setShouldDoPath(boolean set) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean(getResources().getString(R.string.key_pref_drawpath), set).apply();
    }

    public void setFileCount(int files) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putInt("fileCount", files).apply();
    }

    public int getFileCount() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // -1 marks a count never saved; getRefresh and newFiles compare against the folder only
        // when this is above 0.
        return settings.getInt("fileCount", -1);
    }

    public void setPictureMeters(float meters) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("meters", meters).apply();
    }

    public float getPictureMeters() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // -1 when never set, like the four bounds below.
        return settings.getFloat("meters", -1);
    }

    public void setClusterSize(int size) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putInt(getResources().getString(R.string.key_pref_cluster_count), size).apply();
    }

    public int getClusterSize() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // The cluster size defaults to 20 when never set.
        return settings.getInt(getResources().getString(R.string.key_pref_cluster_count), 20);
    }

    public void setEnableCluster(boolean enable) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean(getResources().getString(R.string.key_pref_cluster), enable).apply();
    }

    public boolean shouldCluster() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Clustering is on by default.
        return settings.getBoolean(getResources().getString(R.string.key_pref_cluster), true);
    }

    public void setSouthernLat(float southLat) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("southlat", southLat).apply();
    }

    public float getSouthernLat() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getFloat("southlat", -1);
    }

    public void setSouthernLng(float southLng) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("southlng", southLng).apply();
    }

    public float getSouthernLng() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getFloat("southlng", -1);
    }

    public void setNorthernLat(float northLat) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("northlat", northLat).apply();
    }

    public float getNorthernLat() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getFloat("northlat", -1);
    }

    public void setNorthernLng(float northLng) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putFloat("northlng", northLng).apply();
    }

    public float getNorthernLng() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        return settings.getFloat("northlng", -1);
    }

    public boolean getPro() {
        // Fixed at false regardless of the value setPro stores, so onCreate starts billing on
        // every launch.
        return false;
    }
    
    public void setPro(boolean pro) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean("pro", pro).apply();
    }

    public void setGalleryNearMe(boolean nearMe) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putBoolean("gallery_near_me", nearMe).apply();
    }

    public boolean getGalleryNearMe() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // On by default.
        return settings.getBoolean("gallery_near_me", true);
    }

    public void setGalleryDistance(int dist) {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        settings.edit().putInt("gallery_distance", dist).apply();
    }

    public int getGalleryDistance() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // 2000 when never set.
        return settings.getInt("gallery_distance", 2000);
    }

    /**
     * Returns true only when no version code was saved. With saved -1 and current 12, it stores 12
     * and returns true, and on the next start 12 equals 12 so it returns false. An upgrade from 11
     * to 12 also stores 12 but returns false. It shares its key with checkUpgrade, so whichever of
     * the two runs first consumes the change and the other then sees equal codes.
     */
    public boolean checkFirstRun() {

        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }

        int DOESNT_EXIST = -1;

        // Get current version code
        int currentVersionCode = 0;
        try {
            // If the app's own package info cannot be found, this returns false without touching
            // preferences.
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Get saved version code
        int savedVersionCode = settings.getInt(PREF_VERSION_CODE_KEY, DOESNT_EXIST);
        Log.d("FIRST_TIME", savedVersionCode + " ");
        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {
            Log.d("FIRST_TIME", "1");
            return false;
        }
        else if (savedVersionCode == DOESNT_EXIST) {
            Log.d("FIRST_TIME", "2");
            // new install (or the preferences were cleared)
            settings.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
            return true;
        }
        else if (currentVersionCode > savedVersionCode) {
            Log.d("FIRST_TIME", "3");
        }
        settings.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
        return false;
    }

    /**
     * Returns true only when the saved code is lower than the current one, e.g. saved 11 and
     * current 12. A new install (saved -1) or a current code below the saved one stores the
     * current code and returns false.
     */
    public boolean checkUpgrade() {

        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }

        int DOESNT_EXIST = -1;

        // Get current version code
        int currentVersionCode = 0;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Get saved version code
        int savedVersionCode = settings.getInt(PREF_VERSION_CODE_KEY, DOESNT_EXIST);
        Log.d("FIRST_TIME", savedVersionCode + " ");
        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {
            Log.d("FIRST_TIME", "1");
            return false;
        }
        else if (savedVersionCode == DOESNT_EXIST) {
            Log.d("FIRST_TIME", "2");
        }
        else if (currentVersionCode > savedVersionCode) {
            Log.d("FIRST_TIME", "3");
            // this is an upgrade
            settings.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
            return true;
        }
        settings.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
        return false;
    }

    public int getGalleryVisitCount() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // The key contains a space and must match exactly in incrementGalleryVisitCount.
        return settings.getInt("gallery count", 0);
    }

    public void incrementGalleryVisitCount() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // Reads, adds one and writes back, so a count of 3 becomes 4.
        int count = getGalleryVisitCount();
        count += 1;
        settings.edit().putInt("gallery count", count).apply();
    }

    public boolean hasAddedShortcut() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        // False until setAddedShortcut has run.
        return settings.getBoolean("gallery added", false);
    }

    public void setAddedShortcut() {
        if(settings == null) {
            settings = getSharedPreferences(PREF, MODE_PRIVATE);
        }
        getGalleryVisitCount();
        settings.edit().putBoolean("gallery added", true).apply();
    }

    public AdView getAdmobAd() {
        // Builds a fresh banner on each call and starts loading it at once; the caller must place
        // the returned view in a layout for it to show.
        AdView adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_general));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }

    public static PictureData[] getCurrentGallery() {
        return currentGallery;
    }

    public static void setCurrentGallery(PictureData[] currentGallery) {
        // Neither rebuilds nor clears currentGalleryNonTitle; call createCurrentGalleryNoTitle
        // afterwards so getPictureDeck follows the new gallery.
        GlobalState.currentGallery = currentGallery;
    }

    public static void createCurrentGalleryNoTitle() {
        // An empty gallery returns early and leaves the previous filtered copy in place.
        if(currentGallery != null && currentGallery.length == 0) {
            return;
        }
        List<PictureData> list = new ArrayList<>();
        for(PictureData pd : GlobalState.currentGallery) {
            // Entries whose path is null or only whitespace are dropped, e.g. a five-item gallery
            // with two blank paths yields three.
            if(pd.path != null && !"".equals(pd.path.trim())) {
                list.add(pd);
            }
        }
        currentGalleryNonTitle = list.toArray(new PictureData[list.size()]);
    }
    
    public static PictureData[] getPictureDeck() {
        // Order of preference: the filtered gallery, then the raw gallery if it has items, then
        // the full stored list, which can be null.
        if(currentGalleryNonTitle == null) {
            if(currentGallery == null || currentGallery.length == 0) {
                return getPictureData();
            }
            return currentGallery;
        }
        return currentGalleryNonTitle;
    }

    public void generateMapMarkers() {
        PictureData[] arr = getPictureData();
        if(arr == null || arr.length == 0) {
            return;
        }
        for(PictureData pd : arr) {
            // One icon per path, built by MapUtil. Entries are added or replaced but never removed
            // here, so icons from earlier calls stay in the map.
            mapMarkerMap.put(pd.path, MapUtil.getPhotoMarker(pd));
        }
    }

    public BitmapDescriptor getMarker(PictureData pd) {
        // Null until generateMapMarkers has filled the map, and also for a path that has no icon.
        if(mapMarkerMap == null || mapMarkerMap.isEmpty()) {
            return null;
        }
        if(pd == null || pd.path == null) {
            return null;
        }
        return mapMarkerMap.get(pd.path);
    }

    public static String getAmazonCode() {
        // Returns a fixed literal rather than reading a resource value.
        return "YOUR_AMAZON_APP_KEY";
    }
}

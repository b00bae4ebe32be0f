/*
 * Shows a list of photo statistics for the chosen folder. On create, and again when the refresh
 * menu item is picked, a background thread runs getStatics. getStatics either reuses the distance
 * and latitude extremes cached in GlobalState or reads the EXIF date and GPS tags of the folder's
 * JPEG files in name order to recompute them. It fills pictureDetailsArray and posts Success,
 * which moves to the UI thread and shows the rows through a new NumbersAdapter. When no folder
 * path is set, a dialog offers the folder chooser instead and nothing is loaded.
 */
package com.pelbelor.mappingphotos.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.adapter.NumbersAdapter;
import com.pelbelor.mappingphotos.pojo.NumberDetail;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StatisicsActivity extends MappingPhoto {
    private RecyclerView recyclerView;
    /**
     * Rows for the list; rebuilt by getStatics on a worker thread and copied by Success, both
     * under the activity lock.
     */
    private List<NumberDetail> pictureDetailsArray = new ArrayList<>();
    private GlobalState gs;
    private MapUtil mapUtil;
    /**
     * Created with the activity on the main thread, so it posts to the main looper.
     */
    private volatile Handler mapHandler = new Handler();
    private LinearLayout progressll;
    /**
     * Set to true by a refresh thread and reset by Success after it swaps adapters; false means
     * the first load, which sets the adapter instead.
     */
    private volatile boolean swap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_statisics);
        GlobalState.getInstance().trackScreenView("Numbers");

        recyclerView = findViewById(R.id.rv_map_stats);

        progressll = findViewById(R.id.ll_progress_number);
        // Stays visible until Success hides it.
        progressll.setVisibility(View.VISIBLE);

        GeneralUtil.loadAd(findViewById(R.id.adView), gs);

        // With no folder, only the dialog is shown and getStatics is not started here.
        if (GlobalState.getInstance().getFilePathString() == null) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage("You need to select a picture folder first before this to work");
            build.setPositiveButton(getResources().getString(R.string.change_folder),
                    (dialog, which) -> {
                        showFileChooser(false);
                        dialog.dismiss();
                    });
            build.show();
        } else {
            // Runs off the UI thread because getStatics lists the folder and opens every JPEG's
            // EXIF data.
            new Thread() {
                @Override
                public void run() {
                    getStatics(false);

                }
            }.start();
        }

        createDrawer(this);
        GlobalState.getInstance().trackScreenView("Numbers views");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_number, menu);
        return super.onCreateOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // A refresh passes true, so the cached values in GlobalState are ignored and recomputed.
        if(item.getItemId() == R.id.refresh_number){
            progressll.setVisibility(View.VISIBLE);
            new Thread(){
                @Override
                public void run() {
                    // Set before getStatics so that Success, posted at its end, sees it.
                    swap = true;
                    getStatics(true);

                }
            }.start();
        }
        // Handle your other action bar items...
        super.onOptionsItemSelected(item);

        // Every item reports handled, whatever super returned.
        return true;
    }

    /**
     * Uses the cached distance and bounds from GlobalState unless there are new files, no distance
     * is cached (-1) or a refresh is forced. Otherwise it recomputes them and stores them back.
     * The rows are built anew in pictureDetailsArray before Success is posted. Synchronized, so a
     * refresh during the first load waits for it instead of adding to the same rows.
     */
    private synchronized void getStatics(boolean refresh) {
        // The list is rebuilt from scratch on each call.
        pictureDetailsArray.clear();

        gs = GlobalState.getInstance();
        mapUtil = MapUtil.getInstance();


        float metersTraveled =0f;
        LatLng[] northSouth = null;
        // The cache is used only when there are no new files, a distance is stored and no refresh
        // is forced.
        if(!gs.newFiles()&& gs.getPictureMeters()!=-1&&!refresh){
            metersTraveled = gs.getPictureMeters();
            northSouth = new LatLng[]{
                    new LatLng(gs.getNorthernLat(), gs.getNorthernLng()),
                    new LatLng(gs.getSouthernLat(), gs.getSouthernLng())};
        }else {
            File[] files = sortList();
            // With no files or no located pictures, metersTraveled stays 0 and northSouth stays
            // null, so the cache is not updated and the location rows are skipped.
            if (files != null && files.length > 0) {
                ArrayList<LatLng> latLngList = getLatLng(files);
                if (latLngList != null && !latLngList.isEmpty()) {
                    metersTraveled = getDistance(latLngList);
                    gs.setPictureMeters(metersTraveled);
                    northSouth = getBox(latLngList);
                    // Index 0 goes into the northern fields and index 1 into the southern fields,
                    // cast to float; the cache branch above reads them back in the same order.
                    gs.setNorthernLat((float) northSouth[0].latitude);
                    gs.setNorthernLng((float) northSouth[0].longitude);
                    gs.setSouthernLat((float) northSouth[1].latitude);
                    gs.setSouthernLng((float) northSouth[1].longitude);
                }
            }
        }

        // Example: 12345 m gives 12.345 km and 0.621371 × 12.345 = 7.671 miles, which round to
        // 12.35 km and 7.67 miles.
        float km = metersTraveled / 1000;
        float miles = .621371f * km;



        km = Math.round((double) km * 100) / 100f;
        miles = Math.round((double) miles * 100) / 100f;
        LatLng avgLatlon = new LatLng(gs.getAvgLat(), gs.getAvgLog());
        pictureDetailsArray.add(new NumberDetail("Time Range",
                getDate()));
        pictureDetailsArray.add(new NumberDetail("Pictures in Folder",
                fileCount() ));
        pictureDetailsArray.add(new NumberDetail("Pictures that have location data with in date range",
                getLocationCount()));
        // The rounded km times 1000 is passed as meters, so 12.35 km gives 12350.
        pictureDetailsArray.add(new NumberDetail("Distance Traveled",
                miles +
                        " miles / " +
                        km +
                        " km", km * 1000, avgLatlon));
        // The averages come from GlobalState, written by getBox on a recompute; a 0 in either
        // coordinate skips the row.
        if(gs.getAvgLat() != 0 && gs.getAvgLog() != 0) {
            pictureDetailsArray.add(new NumberDetail("Average Location",
                    mapUtil.getLocationString(avgLatlon, this), avgLatlon));
        }
        if(northSouth != null) {
            // Index 0 holds the lowest latitude found, or the cached northern pair; index 1 the
            // highest.
            pictureDetailsArray.add(new NumberDetail("Most South Location",
                    mapUtil.getLocationString(northSouth[0], this), northSouth[0]));
            pictureDetailsArray.add(new NumberDetail("Most North Location",
                    mapUtil.getLocationString(northSouth[1], this), northSouth[1]));
        }
        mapHandler.post(Success);
    }

    /**
     * Returns the point with the lowest latitude at index 0 and the highest at index 1, and stores
     * the mean latitude and longitude in GlobalState. Example: latitudes 10, 30, 20 give 10 at
     * index 0, 30 at index 1 and a mean of 20. It is called only with a non-empty list, so size is
     * never zero.
     */
    private LatLng[] getBox(ArrayList<LatLng> latLngList){
        LatLng[] latLngs = new LatLng[2];
        float longs = 0;
        float lats = 0;

        for(LatLng latlng : latLngList){
            // The first point seeds both ends.
            if(latLngs[0] == null){
                latLngs[0] = latlng;
                latLngs[1] = latlng;
            }

            if(latlng.latitude < latLngs[0].latitude){
                latLngs[0] = latlng;
            }else if(latlng.latitude > latLngs[1].latitude){
                latLngs[1] = latlng;
            }
            lats += latlng.latitude;
            longs += latlng.longitude;
        }

        gs.setAvgLat(lats/latLngList.size());
        gs.setAvgLog(longs/latLngList.size());

        return latLngs;
    }

    /**
     * Sums the distance between each consecutive pair in list order, which is the files' name
     * order. Example: points A, B, C give d(A,B) + d(B,C); a single point gives 0.
     */
    private float getDistance(ArrayList<LatLng> latLngs){
        float metersTraveled =0f;
        LatLng previous = null;
        for(LatLng latlng : latLngs){
            if(previous!=null){
                metersTraveled += mapUtil.distanceMeters(previous.latitude, previous.longitude, latlng.latitude, latlng.longitude);

            }
            previous = latlng;
        }


        return metersTraveled;
    }

    /**
     * Prints entries 1, 2, 0 and then 4, 5, 3 of dates, joined by slashes, when the date filter is
     * on; otherwise it shows the no-date-range text.
     */
    private String getDate() {
        if(dates == null){
            setDates();
        }
        if (gs.getUseDate()&&dates.length > 4) {
            return dates[1]+"/"+dates[2]+"/"+dates[0]+" - "+dates[4]+"/"+dates[5]+"/"+dates[3];
        } else {
            return getResources().getString(R.string.no_date_range);
        }
    }

    /**
     * Counts every entry in the folder, not just pictures. A missing path or a null listing, as
     * for a non-directory, gives "empty".
     */
    private String fileCount(){
        if (gs.getFilePathString() != null) {
            File filepath = new File(gs.getFilePathString());
            File[] filesInPath = filepath.listFiles();
            if (filesInPath == null) {
                return "empty";
            }
            return Integer.toString(filesInPath.length);
        }else{
            return "empty";
        }
    }

    /**
     * Counts the located pictures held in GlobalState, not the points read by this screen's scan;
     * null gives "0".
     */
    private String getLocationCount() {
        PictureData[] pictures = gs.getPictureDataWithLocation();
        if (pictures != null) {
            return Integer.toString(pictures.length);
        } else {
            return "0";
        }
    }

    /**
     * Sorts by file name with String.compareTo, so "IMG_10" comes before "IMG_9". It returns null
     * when no folder is set.
     */
    private File[] sortList() {

        if (gs.getFilePathString() != null) {
            File filepath = new File(gs.getFilePathString());
            File[] pictureInfilepath = filepath.listFiles();
            if(pictureInfilepath != null && pictureInfilepath.length > 1) {
                Arrays.sort(pictureInfilepath, (object1, object2) -> object1.getName().compareTo(object2.getName()));
            }
            return pictureInfilepath;
        }else{
            return null;
        }
    }

    /**
     * Keeps only names ending in .jpg or .jpeg, in any case, that have a non-empty DateTime tag.
     * When the date filter is on, that date must fall within the start and end dates inclusive.
     */
    private ArrayList<LatLng> getLatLng(File[] files) {


        int fileLength = files.length;
        ExifInterface[] exif = new ExifInterface[files.length];

        boolean useDate = gs.getUseDate();
        // setDates runs first when dates is still null, as getDate also does.
        if (dates == null) setDates();
        Calendar startDate = getStartDate(), endDate = getEndDate();

        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < fileLength; i++) {
            try {
                if (files[i].toString().toLowerCase().endsWith(".jpg")
                        || files[i].toString().toLowerCase().endsWith(".jpeg")) {
                    exif[i] = new ExifInterface(files[i].toString());
                    if (exif[i].getAttribute("DateTime") != null && !exif[i].getAttribute("DateTime").equalsIgnoreCase("")) {
                        Calendar date = mapUtil.stringToCalendar(exif[i].getAttribute("DateTime"));

                        if (!useDate ||
                                (date.getTimeInMillis() >= startDate.getTimeInMillis() &&
                                        date.getTimeInMillis() <= endDate.getTimeInMillis())) {

                            // Refs other than "E" or "N" make the value negative.
                            float longitude = mapUtil.convertToDegree(exif[i].getAttribute("GPSLongitude"));
                            // A missing ref tag makes equals throw NullPointerException, which the
                            // empty catch below swallows, so that file is skipped.
                            if (!exif[i].getAttribute("GPSLongitudeRef").equals("E")) {
                                longitude = 0 - longitude;
                            }
                            float latitude = mapUtil.convertToDegree(exif[i].getAttribute("GPSLatitude"));
                            if (!exif[i].getAttribute("GPSLatitudeRef").equals("N")) {
                                latitude = 0 - latitude;
                            }

                            latLngs.add(new LatLng(latitude, longitude));

                        }
                    }
                }
            } catch(NullPointerException e){
            } catch (Exception e) {
                // Other failures, such as an unreadable file, are printed and only that file is
                // skipped.
                e.printStackTrace();
            }
        }

        return latLngs;

    }

    /**
     * Builds a fresh adapter from the rows. It is attached on the first load and swapped in on a
     * refresh, and the layout manager is replaced each time.
     */
    private final Runnable Success = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                progressll.setVisibility(View.GONE);
                NumbersAdapter mAdapter = new NumbersAdapter();
                // Same lock as getStatics, so the copy is never taken while a refresh is
                // rebuilding the list.
                synchronized (StatisicsActivity.this) {
                    mAdapter.setDataset(pictureDetailsArray.toArray(new NumberDetail[pictureDetailsArray.size()]));
                }
                if (swap) {
                    // Passing false keeps the current views rather than removing and recycling
                    // them.
                    recyclerView.swapAdapter(mAdapter, false);

                    swap = false;
                } else {

                    recyclerView.setAdapter(mAdapter);
                }
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
            });
        }
    };
}

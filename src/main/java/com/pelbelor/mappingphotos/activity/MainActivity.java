/*
 * Shows the user's geotagged photos as markers on a clustering map, with a thumbnail and date card
 * for the one tapped. onCreate shows the progress bar and calls getMapObject. That method fetches
 * the map asynchronously and then runs setup() on a worker thread. setup loads picture data into
 * GlobalState, adds markers, installs the marker click handler and queues all view and map work
 * through runOnUiThread, then posts Success to hide the progress bar and report the count. Each
 * marker's snippet holds its index into the picture array, and lastMarker with lastPictureData
 * remember the highlighted marker so its icon can be reset.
 */
package com.pelbelor.mappingphotos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.exifinterface.media.ExifInterface;

import com.androidmapsextensions.ClusterGroup;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.ImageUtil;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Relies on inherited state (gs, context, index, dates, avgLat, avgLog, picarraysize,
 * sharedPictureData, lastMarker, lastPictureData, mDrawerToggle) that setup and the click handler
 * read and write from both the UI thread and worker threads.
 */
public class MainActivity extends MappingPhoto {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main queue. A
     * Runnable posted here from setup's worker thread runs after the runOnUiThread tasks setup
     * queued before it.
     */
    private volatile Handler mapHandler = new Handler();
    /**
     * Request code passed to the Play Services error dialog; nothing in this class handles its
     * result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 69;
    /**
     * Thumbnail size: the Glide path converts these with ImageUtil.dpToPx, while the Picasso path
     * at the end of setup passes them to resize as they are.
     */
    private static final int imgWidth = 144;
    private static final int imgHeight = 108;
    /**
     * Null until a getExtendedMapAsync callback stores it; setup, setMap and getMapObject branch
     * on this.
     */
    private GoogleMap mMap;
    private MapUtil mapUtil;
    private File imgFile;
    private Menu menu;
    private LinearLayout progressll;
    private TextView progressText;
    private ImageView pic;
    private ImageView ivPlayIcon;
    private CardView photo_control_text;
    /**
     * Reused by setDateCard: it is emptied and refilled on each call instead of being allocated
     * again.
     */
    private StringBuilder pictureDate;
    private CoordinatorLayout coordLayout;
    private SharedPreferences sharedPrefs;
    /**
     * Set true in onCreate just before the first getMapObject, so onStart does not start a second
     * load for a pending refresh; nothing here sets it back to false.
     */
    private boolean beencalled = false; // if setup() has ben called
    private EasyRatingDialog easyRatingDialog;
    /**
     * Markers spread apart by declusterify. Each one keeps its clustered position in its data
     * object until clusterifyMarkers moves it back.
     */
    private List<Marker> declusterifiedMarkers;

    // runs once setup() has finished, hides the progress and reports the result of a refresh
    private final Runnable Success = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                progressll.setVisibility(View.GONE);
                // Only a refresh (menu item, shared image or an externally set flag) reports a
                // result. Clearing the flag here stops the next setup call from reloading the
                // pictures again.
                if (gs.getRefresh()) {
                    if (sharedPictureData != null)
                        sharedPictureData = null;
                    gs.setRefresh(false);

                    String message;
                    // With nothing loaded, SetupActivity opens with no_images set so another
                    // folder can be chosen.
                    if (picarraysize == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("no_images", true);
                        Intent intent = new Intent(gs.getApplicationContext(), SetupActivity.class);
                        intent.putExtras(bundle);
                        progressll.getContext().startActivity(intent);
                        message = "No images with location data was found. Please select another folder.";
                    } else {
                        // Used if getString throws, so the snackbar still shows a message.
                        message = "0 pictures loaded";
                        try {
                            message = Integer.toString(picarraysize) + " " + getString(R.string.pictures_loaded);
                        } catch (Exception ignored) {
                        }
                    }
                    snackbarMessage(message, Snackbar.LENGTH_LONG);
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (easyRatingDialog != null)
            easyRatingDialog.showIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: a refresh is pending and onCreate has already started setup, so only
        // getRefreshMap can trigger a second fetch here.
        if ((gs.getRefresh() && !beencalled) || gs.getRefreshMap())
            getMapObject();
        if (easyRatingDialog != null)
            easyRatingDialog.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gs = GlobalState.getInstance();
        GlobalState.getInstance().trackScreenView("Main Map");
        // On first run the camera folder becomes the photo path and SetupActivity opens on top.
        // This activity keeps setting itself up underneath.
        if (gs.checkFirstRun()) {
            String localPath = gs.findCameraPath();
            gs.setFilePath(localPath);

            Intent prefs = new Intent(getApplicationContext(), SetupActivity.class);

            prefs.putExtra("FirstTime", true);
            startActivity(prefs);

        }
        if (gs.checkUpgrade()) {
            Bundle bundle = new Bundle();
            gs.trackEvent("upgrade_dialog", bundle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Photo as Markers");
            builder.setMessage("You can now change the markers to photos in settings. Works great for user with less than a few hundred photos.");
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    startActivity(new Intent(getApplicationContext(), PrefenceActivity.class));
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }

        mapUtil = MapUtil.getInstance();
        context = getApplicationContext();


        photo_control_text = findViewById(R.id.cv_date);
        photo_control_text.setOnClickListener(view -> viewData());

        progressll = findViewById(R.id.ll_progress);
        progressText = findViewById(R.id.tv_progress_update);
        pic = findViewById(R.id.picture);
        ivPlayIcon = findViewById(R.id.iv_play_icon);
        coordLayout = findViewById(R.id.cl_main);

        easyRatingDialog = new EasyRatingDialog(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        String action = intent.getAction();
        String type = intent.getType();
        // Launches with extras that are not a share are tracked as a single-image view.
        if (extras != null && !extras.isEmpty() && !Intent.ACTION_SEND.equals(action)) {
            gs.trackScreenView("Single Image");
        } else {
            // track main activity
            gs.trackScreenView("Main Activity");
        }

        // A shared image turns on the refresh flag, so setup reloads the pictures and Success
        // reports the count and clears sharedPictureData.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {

                gs.trackEvent("Shared", "image", "shared");
                sharedPictureData = handleSendImage(intent); // Handle single image being sent
                if (sharedPictureData != null) {
                    gs.setRefresh(true);
                    GlobalState.setPicData(sharedPictureData);
                }
            }
        }

        createDrawer(this);

        // Clears the current image, including one handleSendImage just stored, so setup's final UI
        // task hides the thumbnail and date card until a marker is tapped.
        gs.setCurrentimg(null);

        progressll.setVisibility(View.VISIBLE);
        progressText.setText(R.string.setting_up);

        // Must be set before getMapObject so that onStart, which runs after onCreate, skips a
        // duplicate fetch.
        beencalled = true;
        checkGooglePlayService();
        getMapObject();

        findViewById(R.id.iv_map_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMapView();
            }
        });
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
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers an empty grantResults, which is no grant either.
        // PERMISSION_MY_LOCATION comes from setMap, which checks the permission again; MappingPhoto
        // resumes the other requests.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // permission was not granted
        } else {
            switch (requestCode) {
                case PERMISSION_MY_LOCATION:
                    setMap();
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Switches between normal and satellite. Any other type, such as hybrid or terrain set through
     * preferences, becomes normal.
     */
    private void toggleMapView() {
        if (mMap != null) {
            int mapType = mMap.getMapType();
            if (mapType == GoogleMap.MAP_TYPE_NORMAL)
                mapType = GoogleMap.MAP_TYPE_SATELLITE;
            else
                mapType = GoogleMap.MAP_TYPE_NORMAL;
            mMap.setMapType(mapType);

            if (sharedPrefs == null)
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A NullPointerException while saving is swallowed, so the map type still changes for
            // this session.
            try {
                SharedPreferences.Editor shareEdit = sharedPrefs.edit();
                // Saved as setMap's index (0 normal, 2 satellite), a string because setMap reads it
                // back with Integer.parseInt. commit() writes synchronously.
                shareEdit.putString("maptype", mapType == GoogleMap.MAP_TYPE_NORMAL ? "0" : "2");
                shareEdit.commit();
            } catch (NullPointerException e) {
                // eat nullpointer
            }
        }
    }

    /**
     * Normally runs on a worker thread, and every view or map call inside goes through
     * runOnUiThread. It is also called directly from onActivityResult. With a map it ends by
     * posting Success, which runs after the UI work queued here.
     */
    final void setup() {
        // With no map yet, this starts the async fetch, and that fetch calls setup() again through
        // SetupThread, so this call stops here: the map calls queued below need mMap.
        if (mMap == null) {
            getMapObject();
            return;
        }

        // Applies the saved map type and the my-location layer before markers are added.
        runOnUiThread(() -> setMap());

        // no photo folder set yet, fall back to the camera folder
        if (gs.getFilePathString() == null) {
            String localPath = gs.findCameraPath();
            if (localPath == null)
                runOnUiThread(() -> showNoPathDialog());
            else
                gs.setFilePath(localPath);
        }

        runOnUiThread(() -> {
            if (dates == null)
                setDates();
            setupDateTextView();
        });

        // Reloads from disk when GlobalState has no pictures or a refresh is pending, but only
        // when a folder path exists. setupPictures runs on this worker thread.
        if ((GlobalState.getPictureData() == null || gs.getRefresh()) && gs.getFilePathString() != null) {

            // reload the pictures
            gs.setPictureData(setupPictures());
            if (GlobalState.getPictureData() != null && GlobalState.getPictureData().length > 0) {
                loadMarkers(GlobalState.getPictureData());
            }

        }
        // Without a refresh this also runs right after a reload above. loadMarkers clears the map
        // first, so the markers are replaced rather than duplicated.
        if (!gs.getRefresh() && GlobalState.getPictureData() != null && GlobalState.getPictureData().length > 0) {
            loadMarkers(GlobalState.getPictureData());
        }

        // Snapshot that the click handler and later UI tasks index. A refresh that replaces
        // GlobalState's array does not change what these lambdas see.
        final PictureData[] pictureData = GlobalState.getPictureData();

        // something was wrong with the datadiretory
        if (pictureData == null) {
            return;
        }

        // -1 means no picture has been selected, so the inherited index keeps its current value.
        if (gs.getCurrentIndex() != -1) {
            index = gs.getCurrentIndex();
            // An index past the last picture, as after a refresh that found fewer, starts again
            // at 0.
            if (index >= pictureData.length) {
                index = 0;
                gs.setCurrentIndex(index);
            }
        }

        // Cluster settings are read again from GlobalState on every setup, so a preference change
        // takes effect on the next refresh.
        runOnUiThread(() -> mMap.setClustering(new ClusteringSettings()
                .enabled(GlobalState.getInstance().shouldCluster()).minMarkersCount(GlobalState.getInstance().getClusterSize())
                .addMarkersDynamically(true)));

        // Example: with 12 pictures and index 11 the handlers are installed; with 0 pictures the
        // else branch clears the map instead.
        if (pictureData.length > 0 && index < pictureData.length) {
            runOnUiThread(() -> {
                mMap.setOnMarkerClickListener(lmarker -> {

                    // Returning false leaves the average marker to the map's default tap
                    // behaviour.
                    if (lmarker.getTitle() != null && lmarker.getTitle().equals(getString(R.string.avg_location)))
                        return false;

                    // A cluster tap zooms to the bounds of its members. When the camera is already
                    // at maximum zoom, the members are spread in a row by declusterify because
                    // zooming cannot separate them.
                    if (lmarker.isCluster()) {

                        List<Marker> markers = lmarker.getMarkers();
                        LatLngBounds.Builder builder = LatLngBounds.builder();
                        for (Marker m : markers) {
                            builder.include(m.getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.padding)));

                        if (mMap.getCameraPosition().zoom == mMap.getMaxZoomLevel())
                            declusterify(lmarker);

                        return true;
                    }

                    // The snippet was written by addMarker or addCurrentMarker as the picture's
                    // index in the array loaded at that time.
                    index = Integer.parseInt(lmarker.getSnippet());

                    // A marker from an older, longer array can point past this snapshot. The tap
                    // is absorbed, a snackbar asks for a refresh, and the case is tracked.
                    if (index >= pictureData.length) {
                        snackbarMessage("There has been a disconnect from the data and the photo. Try refreshing", Snackbar.LENGTH_INDEFINITE);
                        gs.trackEvent("outofbounds", "setup A", index + " " + pictureData.length);
                        return true;
                    }

                    gs.setCurrentIndex(index);

                    PictureData nPictureData = pictureData[index];
                    imgFile = new File(nPictureData.path);

                    gs.setCurrentimg(imgFile);
                    GlobalState.setPicData(pictureData[index]);
                    // The index, current image and GlobalState picture are already stored above. A
                    // missing file only skips the highlight, card, thumbnail and camera move.
                    if (imgFile.exists()) {
                        // Restores the previously highlighted marker to its normal icon. Any
                        // failure is ignored so the new highlight still happens.
                        if (lastMarker != null) {

                            try {
                                lastMarker.setIcon(MapUtil.getPictureMarker(lastPictureData, false));
                            } catch (Exception e) {
                                // couldn't reset the last marker for some reason
                            }
                        }

                        lastMarker = lmarker;
                        lastPictureData = nPictureData;

                        lmarker.setIcon(MapUtil.getPictureMarker(nPictureData, true));

                        // A video is recognised only by a lowercase .mp4 path suffix.
                        boolean isVideo = imgFile.getAbsolutePath().endsWith(".mp4");

                        // Videos never get the photo controls. Photos get them only while
                        // GlobalState.showControls is set.
                        if(GlobalState.showControls && !isVideo)
                            showControls();
                        else
                            hideControls();

                        // Passes isVideo so a video's time is shown as stored, while a photo's
                        // EXIF date gets reformatted.
                        setDateCard(pictureData[index].time, isVideo);

                        if (isVideo) {
                            Uri uri = Uri.fromFile(imgFile);
                            Glide.with(context)
                                    .load(uri)
                                    .thumbnail(.1f)
                                    .into(pic);
                            ivPlayIcon.setVisibility(View.VISIBLE);
                        } else {
                            ivPlayIcon.setVisibility(View.GONE);
                            Glide.with(context)
                                    .load(imgFile)
                                    .apply(new RequestOptions().override(ImageUtil.dpToPx(pic, imgWidth), ImageUtil.dpToPx(pic, imgHeight)))
                                    .into(pic);
                        }

                        // Pans without changing zoom, unlike moveCamera, which also sets zoom 7.
                        mMap.animateCamera(CameraUpdateFactory
                                .newLatLng(new LatLng(nPictureData.log, nPictureData.lat)));
                    }
                    // Returning true suppresses the map's default info window and centering for
                    // picture markers.
                    return true;
                });
                // A tap opens the picture view; a long press goes to differenApp.
                pic.setOnClickListener(v -> viewPicture());
                pic.setOnLongClickListener(view -> {
                    differenApp();
                    return true;
                });
            });
            runOnUiThread(() -> {


                // if show average spot is true
                if (gs.getAverageMarker()) {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(avgLat, avgLog))
                            .title("Average Location")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
                }

                // Example of the blue ramp: 10 pictures give 255/10 = 25, so segments 0 to 8 run
                // from blue 0 to 200. With more than 255 pictures the integer division gives 0,
                // and every segment is black.
                if (gs.getShouldDoPath() && picarraysize > 0) {
                    int colorIndex = (255) / picarraysize;

                    // Take each picture point and draw a polyline from it to the next
                    for (int j = 0; j < picarraysize - 1; j++) {
                        // If picarraysize exceeds the snapshot's length, the array access throws
                        // inside this try. The exception is tracked and the loop goes on with the
                        // next segment.
                        try {
                            mMap.addPolyline(new PolylineOptions()
                                    .add(new LatLng(pictureData[j].log, pictureData[j].lat), new LatLng(pictureData[j + 1].log, pictureData[j + 1].lat))
                                    .width(5)
                                    .color(Color.rgb(0, 0, j * colorIndex))); // getting bluer along the path
                        } catch (Exception e) {
                            GlobalState.getInstance().trackException(e);
                        }
                    }

                }

                // move the camera to the current picture, or to the average location for the first one
                if (index < pictureData.length) {

                    // At index 0 the camera goes to the average location when GlobalState has one;
                    // any other index zooms to that picture.
                    if (index == 0)
                        moveCamera(pictureData[index], true);
                    else
                        moveCamera(pictureData[index], false);
                }
            });
        }
        // no pictures
        else {
            // An empty result clears old markers and, when a folder is set, offers to change the
            // folder or the date range.
            runOnUiThread(() -> {
                if (mMap != null) {
                    mMap.clear();
                }
                if (gs.getFilePathString() != null) {
                    showPicturePickerDialog();
                }
            });
        }


        // Queued last, so it runs after the click-handler and camera tasks and restores the card
        // for a picture chosen before this setup.
        runOnUiThread(() -> {
            if (gs.getCurrentimg() != null && pictureData.length != 0) {
                pic.setVisibility(View.VISIBLE);

                showControls();

                Picasso.with(this)
                        .load(gs.getCurrentimg())
                        .resize(imgWidth, imgHeight)
                        .into(pic);

                // Only tracked; the thumbnail loaded above stays visible without a date card.
                if (index >= pictureData.length) {
                    gs.trackEvent("outofbounds", "setup B", index + " " + pictureData.length);
                    return;
                }

                if (index < pictureData.length) {
                    setDateCard(pictureData[index].time, false);
                }
            } else {
                pic.setVisibility(View.GONE);
                photo_control_text.setVisibility(View.GONE);
            }
        });
        // Posted after every runOnUiThread call, so from a worker thread Success hides progress
        // only after the queued UI work has run.
        mapHandler.post(Success);

    }

    private void setMap() {
        // Stays 0 (normal) when the preference read throws a NullPointerException.
        int mapType = 0;

        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            mapType = Integer.parseInt(sharedPrefs.getString("maptype", "0"));
        } catch (NullPointerException ignored) {
        }
        // getMapRefresh fetches the map and calls setMap again from its callback. This call then
        // skips the block below while mMap is still null.
        if (mMap == null)
            getMapRefresh();

        if (mMap != null) {
            // The stored index maps 0 normal, 1 hybrid, 2 satellite, 3 terrain. Any other number
            // leaves the current type unchanged.
            switch (mapType) {
                case 0:
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case 2:
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 3:
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }

            // Hides the map toolbar that would otherwise appear when a marker is tapped.
            mMap.getUiSettings().setMapToolbarEnabled(false);

            // PERMISSION_MY_LOCATION comes back through onRequestPermissionsResult, which calls
            // setMap again.
            if (!hasLocationPremission())
                requestPermission(PERMISSION_MY_LOCATION);
            else {
                try {
                    mMap.setMyLocationEnabled(true);
                } catch (SecurityException ex) {
                    gs.trackException(ex);
                }
            }

        }

    }


    /**
     * Shows a resolution dialog only for errors the user can fix; other failures pass silently.
     */
    private void checkGooglePlayService() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS)
            if (googleAPI.isUserResolvableError(result))
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
    }


    /**
     * Runs the marker generation on the calling thread before any map work is queued, whenever
     * GlobalState.mapMarkerMap is null or empty.
     */
    private void loadMarkers(PictureData[] pictureData) {
        if (GlobalState.mapMarkerMap == null || GlobalState.mapMarkerMap.isEmpty())
            GlobalState.getInstance().generateMapMarkers();

        runOnUiThread(() -> {
            if (mMap != null) {
                // clear also removes the path polylines and the average marker, which setup draws
                // again afterwards.
                mMap.clear();
            }
            int length = pictureData.length;

            Bundle bundle = new Bundle();
            bundle.putInt("count", length);

            GlobalState.getInstance().trackEvent("image_count", bundle);

            // Pictures whose lat field is exactly 0 get no marker, but they keep their array
            // positions so the indices in snippets still match.
            for (int k = 0; k < length; k++) {

                if (pictureData[k].lat != 0)
                    addMarker(pictureData[k], k);

            }
        });
    }

    /**
     * elsewhere false zooms to the picture at level 7. elsewhere true, or a null picture, zooms to
     * GlobalState's average location. If either average coordinate is 0, the camera stays put.
     */
    private void moveCamera(PictureData pictureData, boolean elsewhere) {
        try {
            if (pictureData != null && !elsewhere)
                mMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(pictureData.log, pictureData.lat), 7));
            else if (gs.getAvgLat() != 0 && gs.getAvgLog() != 0) {

                // Stored in the inherited fields that setup also uses to place the average marker.
                avgLat = gs.getAvgLat();
                avgLog = gs.getAvgLog();

                mMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(avgLat, avgLog), 7));
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the camera calls, such as a null mMap, initializes the
            // Maps SDK instead of moving.
            MapsInitializer.initialize(context);
        }
    }

    private void addMarker(PictureData pictureData, int index) {


        if (pictureData == null)
            return;

        try {

            // The picture at the saved current index is drawn highlighted and recorded as
            // lastMarker, so a later tap can reset it.
            if (gs.getCurrentIndex() == index) {
                addCurrentMarker(pictureData, gs.getCurrentIndex());
            } else {
                // The snippet carries the array index that the click handler parses back.
                mMap.addMarker(new MarkerOptions().position(new LatLng(pictureData.log, pictureData.lat))
                        .icon(MapUtil.getPictureMarker(pictureData, false))
                        .snippet(Integer.toString(index)));
            }

        } catch (NullPointerException e) {
            GlobalState.getInstance().trackException(e);
        } catch (StringIndexOutOfBoundsException e) {
            gs.trackEvent("outofbounds", "addmarker", String.valueOf(index));
            GlobalState.getInstance().trackException(e);
            // On a StringIndexOutOfBoundsException the plain marker (the green pin) is added once
            // more from a queued UI task.
            runOnUiThread(() -> {
                mMap.addMarker(new MarkerOptions().position(new LatLng(pictureData.log, pictureData.lat))
                        .icon(MapUtil.getPictureMarker())
                        .snippet(Integer.toString(index)));
            });
        }
    }

    /**
     * When called from loadMarkers' UI task, runOnUiThread runs the lambda at once, so lastMarker
     * is set before the next marker is added.
     */
    private void addCurrentMarker(PictureData pictureData, int index) {
        try {
            runOnUiThread(() -> {
                lastMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(pictureData.log, pictureData.lat))
                        .icon(MapUtil.getPictureMarker(pictureData, true))
                        .snippet(Integer.toString(index)));
                lastPictureData = pictureData;
            });
        } catch (Exception e) {
            GlobalState.getInstance().trackException(e);
        }
    }

    /**
     * With a map already present, setup runs on a new thread. Otherwise the map is fetched on the
     * UI thread, and its callback stores mMap and starts SetupThread, which calls setup. Each call
     * made while mMap is null issues another fetch.
     */
    private void getMapObject() {
        if (mMap != null) {
            new Thread() {
                @Override
                public void run() {
                    setup();
                }
            }.start();
        } else {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            runOnUiThread(() ->
                    mapFragment.getExtendedMapAsync(map -> {
                        mMap = map;
                        new SetupThread(this).start();
                    })
            );
        }
    }

    /**
     * Like getMapObject, but only reapplies the map settings through setMap without running setup.
     */
    private void getMapRefresh() {
        if (mMap != null) {
            runOnUiThread(() -> setMap());
        } else {
            runOnUiThread(() -> {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getExtendedMapAsync(map -> {
                    mMap = map;
                    runOnUiThread(() -> setMap());
                });
            });
        }
    }


    /**
     * Shows the inherited dates range only while date filtering is on. Elements 0 to 2 are read as
     * year, month, day of the start and 3 to 5 of the end, printed month/day/year with the hyphen
     * string between the two dates.
     */
    private void setupDateTextView() {
        StringBuilder builder;

        if (gs.getUseDate() && dates.length > 4) {
            builder = new StringBuilder();
            builder.append(dates[1]).append(getString(R.string.slash)) //month
                    .append(dates[2]).append(getString(R.string.slash)) // day
                    .append(dates[0]).append(getString(R.string.hyphen)) // year
                    .append(dates[4]).append(getString(R.string.slash)) //month
                    .append(dates[5]).append(getString(R.string.slash)) // day
                    .append(dates[3]); // year

            findViewById(R.id.date_span).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.date_span))
                    .setText(builder);
        } else {
            findViewById(R.id.date_span).setVisibility(View.GONE);
        }
    }

    /**
     * length takes a Snackbar duration constant.
     */
    private void snackbarMessage(String message, int length) {
        Snackbar.make(coordLayout, message, length).show();
    }

    /**
     * When no folder is found, setup can end at the null picture data check without posting
     * Success, so both buttons hide the progress bar themselves.
     */
    private void showNoPathDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.oh_no);
        builder.setMessage(R.string.dialog_pick_folder);
        builder.setPositiveButton("Choose Folder", (dialog, id) -> {
            showFileChooser(true);
            dialog.cancel();
            hideProgress();
        });
        builder.setNegativeButton("Cancel", (dialog, id) -> {
            hideProgress();
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * The change-time button appears only while date filtering is on, since only then can a date
     * range hide pictures.
     */
    private void showPicturePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_no_pictures));
        builder.setPositiveButton(getResources().getString(R.string.change_folder), (dialog, id) -> {

            showFileChooser(false);
            dialog.cancel();
        });

        if (gs.getUseDate()) {
            builder.setNeutralButton(getResources().getString(R.string.change_time), (dialog, id) -> {
                changeDate();
                dialog.cancel();
            });
        }

        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        // Skipped while the activity is finishing, because the dialog needs a live window.
        if (!isFinishing())
            builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // A successful PERMISSION_VIEW_DATA request (the photo picker) reruns setup() directly
            // on the UI thread.
            if (requestCode == PERMISSION_VIEW_DATA) {
                setup();
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so showControls and hideControls can toggle items; before this runs they only
        // change the date card.
        this.menu = menu;

        if (gs.getCurrentimg() == null) {
            hideControls();
        } else {
            showControls();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Sets the refresh flag before starting setup so it reloads from disk; Success clears the
        // flag afterwards. The progress views are changed here on the UI thread.
        if (item.getItemId() == R.id.refresh) {
            gs.setRefresh(true);
            progressll.setVisibility(View.VISIBLE);
            progressText.setText(R.string.refreshing_map);
            new Thread() {
                @Override
                public void run() {
                    setup();
                }
            }.start();
        }

        // Handle your other action bar items...
        super.onOptionsItemSelected(item);

        // Returns true for every item, whether or not anything handled it.
        return true;
    }

    /**
     * Builds a PictureData for a shared image and returns null after a snackbar when the stream
     * extra, the file or the location is missing. It relies on context, which onCreate sets before
     * calling this.
     */
    private PictureData handleSendImage(Intent intent) {
        Uri data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (data == null)
            return null;

        mapUtil = MapUtil.getInstance();

        if (gs == null)
            gs = (GlobalState) getApplication();
        File imageFile;
        try {
            imageFile = new File(mapUtil.convertMediaUriToPath(data, context));
        } catch (Exception e) {
            gs.trackEvent("Error", "handle send Image", e.getMessage()); // error put file into imageFile
            snackbarMessage("Problem getting image file", Snackbar.LENGTH_INDEFINITE);
            return null;
        }

        if (!imageFile.exists()) {
            gs.trackEvent("Error", "sharedPictureData was null", " imageFile was null or didnt exist");
            snackbarMessage("Problem getting image file", Snackbar.LENGTH_INDEFINITE);
            return null;
        }
        // onCreate sets the current image back to null after this returns.
        gs.setCurrentimg(imageFile);
        PictureData pictureData = null;

        String path = imageFile.getAbsolutePath();

        float lat = MapUtil.getLatitude(this, data);
        float log = MapUtil.getLongitude(this, data);

        // location data exists

        if (log != 0.0 && lat != 0.0) {
            ExifInterface exifReader;
            try {
                exifReader = new ExifInterface(path);
            } catch (Exception e) {
                gs.trackEvent("Error", "sharedPictureData was null", "ex " + e);
                snackbarMessage("Problem getting location information", Snackbar.LENGTH_INDEFINITE);
                return null;
            }
            // The EXIF reader opened on the file path, not the shared URI, is what MapUtil turns
            // into the PictureData.
            pictureData = mapUtil.getPictureData(exifReader, path);

        } else {
            gs.trackEvent("Error", "sharedPictureData was null", "Did not have location information");
            snackbarMessage("This photo did not have location information", Snackbar.LENGTH_INDEFINITE);
        }

        return pictureData;
    }

    private void changeDate() {
        Intent changeDate = new Intent(this, ChangeDate.class);
        startActivity(changeDate);
    }

    /**
     * The seven photo actions are shown together with the date card; hideControls reverses exactly
     * this set.
     */
    private void showControls() {
        if (menu != null) {
            menu.findItem(R.id.photo).setVisible(true);
            menu.findItem(R.id.data).setVisible(true);
            menu.findItem(R.id.street_view).setVisible(true);
            menu.findItem(R.id.direction).setVisible(true);
            menu.findItem(R.id.share).setVisible(true);
            menu.findItem(R.id.upload).setVisible(true);
            menu.findItem(R.id.different_app).setVisible(true);
        }

        photo_control_text.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        if (menu != null) {
            menu.findItem(R.id.photo).setVisible(false);
            menu.findItem(R.id.data).setVisible(false);
            menu.findItem(R.id.street_view).setVisible(false);
            menu.findItem(R.id.direction).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.upload).setVisible(false);
            menu.findItem(R.id.different_app).setVisible(false);
        }

        photo_control_text.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if (progressll != null)
            progressll.setVisibility(View.GONE);
    }

    /**
     * A null time leaves the card untouched. Otherwise the thumbnail and card become visible, and
     * only the photo branch makes the card clickable, which opens viewData.
     */
    private void setDateCard(String time, boolean video) {
        if (time == null)
            return;

        pic.setVisibility(View.VISIBLE);
        photo_control_text.setVisibility(View.VISIBLE);

        if (video) {
            findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            photo_control_text.setClickable(false);
            // set date and time
            ((TextView) findViewById(R.id.controls_date))
                    .setText(time);

        } else {
            if (pictureDate == null)
                pictureDate = new StringBuilder();
            pictureDate.delete(0, pictureDate.length());

            // Example: the EXIF time "2019:06:14 10:30:00" becomes "2019/06/14 10:30:00"; only the
            // date part before the first space has its colons replaced.
            String[] array = time.split(" ");
            pictureDate.append(array[0].replace(":", "/"));
            pictureDate.append(" ").append(array[1]);

            findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
            photo_control_text.setClickable(true);
            // set date and time
            ((TextView) findViewById(R.id.controls_date))
                    .setText(pictureDate);
        }
    }

    /**
     * Puts back any group spread earlier, then lays this cluster's members in a horizontal row at
     * the cluster's latitude, each saving its real position in its data object and leaving
     * clustering so it is not regrouped.
     */
    private void declusterify(Marker parentMarker) {
        clusterifyMarkers();
        declusterifiedMarkers = parentMarker.getMarkers();
        LatLng position = parentMarker.getPosition();
        double distanceBetweenMarkers = calculateDistanceBetweenMarkers();
        // Unary minus applies before the integer division. With 5 markers, -5/2 is -2, giving
        // offsets -2d, -d, 0, d, 2d. With 4 markers the offset also starts at -2d, giving -2d, -d,
        // 0, d, so the row sits left of centre.
        double offset = (-declusterifiedMarkers.size() / 2) * distanceBetweenMarkers;
        for (Marker marker : declusterifiedMarkers) {
            marker.setData(marker.getPosition());
            marker.setClusterGroup(ClusterGroup.NOT_CLUSTERED);
            marker.animatePosition(new LatLng(position.latitude, position.longitude + offset));
            offset += distanceBetweenMarkers;
        }
    }

    /**
     * Returns how many degrees of longitude the distance_between_markers pixel dimension spans at
     * the current zoom. It measures from the screen point of 0,0, so the shifted point's longitude
     * is the span itself.
     */
    private double calculateDistanceBetweenMarkers() {
        Projection projection = mMap.getProjection();
        Point point = projection.toScreenLocation(new LatLng(0.0, 0.0));
        point.x += getResources().getDimensionPixelSize(R.dimen.distance_between_markers);
        return projection.fromScreenLocation(point).longitude;
    }

    /**
     * Moves each spread marker back to the position saved in its data and returns it to default
     * clustering. Clearing the list makes a second call do nothing.
     */
    private void clusterifyMarkers() {
        if (declusterifiedMarkers != null) {
            for (Marker marker : declusterifiedMarkers) {
                marker.setPosition((LatLng) marker.getData());
                marker.setClusterGroup(ClusterGroup.DEFAULT);
            }

            declusterifiedMarkers = null;
        }
    }
}

/*
 * Shows a detail screen for one photo: a reverse-geocoded address, the distance from the user's
 * position, the file path and a fixed series of EXIF tags, one row each, in a RecyclerView.
 * onCreate attaches an empty adapter and starts a worker thread that runs getPhotoDetails; only
 * after that method returns is the row list copied into the adapter on the UI thread.
 * getPhotoDetails also stores the chosen file and its coordinates in fields, which the "photo"
 * menu item later forwards to PictureViewer through viewImage. Users who are not pro get an ad
 * view inserted at the top of the data container.
 */
package com.pelbelor.mappingphotos.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.adapter.PhotoDetailAdapter;
import com.pelbelor.mappingphotos.pojo.PhotoDetail;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureDetails extends MappingPhoto {

    /**
     * Rows in display order. The worker thread writes them, and the UI thread reads them only from
     * the runnable posted after getPhotoDetails has finished.
     */
    private List<PhotoDetail> pictureDetailsArray = new ArrayList<>();
    /**
     * Coordinates that getPhotoDetails sets, used for the geocode and distance and forwarded by
     * viewImage under the "lat" and "log" keys.
     */
    private float lat;
    private float log;
    /**
     * EXIF reader for the current image. It stays null when opening the file throws IOException,
     * which makes getPhotoDetails stop before adding any row.
     */
    private ExifInterface picDetails;
    /**
     * Image whose details are shown. GlobalState.currentimg takes precedence over the intent's
     * "filepath" extra.
     */
    private File currentimg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_details);
        RecyclerView recyclerView = findViewById(R.id.rv_photo_detail);
        PhotoDetailAdapter photoDetailAdapter = new PhotoDetailAdapter();
        // The reverse geocode may wait on the network, so the rows are built on a worker thread.
        // Once built they are copied into a fixed array and handed to the adapter on the UI thread.
        new Thread(() -> {
            getPhotoDetails();
            runOnUiThread(() -> {
                // An array sized exactly to the list is passed, so the adapter gets a snapshot
                // rather than the mutable list.
                photoDetailAdapter.setDataset(pictureDetailsArray.
                        toArray(new PhotoDetail[pictureDetailsArray.size()]));
                photoDetailAdapter.notifyDataSetChanged();
            });
        }).start();
        // The adapter is attached straight away, before the worker has produced any rows; rows
        // appear when notifyDataSetChanged runs.
        recyclerView.setAdapter(photoDetailAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));
        GlobalState.getInstance().trackScreenView("Picture Details");

        // Only non-pro users get an ad. getAdmobAd may return null, in which case nothing is
        // added, and index 0 places the ad above the container's existing children.
        if (!((GlobalState) getApplication()).getPro()) {
            LinearLayout dataContainer = findViewById(R.id.ll_data_parent);
            AdView ad = ((GlobalState) getApplication()).getAdmobAd();
            if (ad != null) {
                dataContainer.addView(ad, 0);
            }
        }
    }

    /**
     * Fills the row list from the selected image file (or, with none selected, the intent's
     * "filepath"), its coordinates, the user coordinates in the intent extras, a reverse geocode
     * and the image's EXIF tags. Every early return leaves the list empty, so the screen shows no
     * rows.
     */
    private void getPhotoDetails() {
        currentimg = GlobalState.currentimg != null ? GlobalState.currentimg
                : new File(this.getIntent().getExtras().getString("filepath"));
        try {
            // The constructor opens and parses the file at this path.
            picDetails = new ExifInterface(currentimg.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (picDetails == null) {
            // Reports the missing reader along with the path, then returns with no rows added.
            GlobalState.getInstance().trackException("picDetails was null " + currentimg.toString());
            return;
        }

        // Use the globally selected image and its stored coordinates if there is one,
        // otherwise read the file path and coordinates from the intent extras
        if (GlobalState.currentimg != null) {
            currentimg = GlobalState.currentimg;
            // A null result ends the method with no rows, so the screen stays empty.
            PictureData data = getPictureDataFromFile(currentimg);
            if(data == null){
                return;
            } else{
            log = data.lat;
            lat = data.log;}
        } else {
            String filePath = this.getIntent().getExtras().getString("filepath");
            currentimg = new File(filePath);
            // Bundle.getFloat returns 0 when the key is missing, so an intent without "lat"/"log"
            // yields the point 0, 0.
            lat = this.getIntent().getExtras().getFloat("lat");
            log = this.getIntent().getExtras().getFloat("log");
        }

        // getDouble likewise returns 0.0 for a missing "userlat" or "userlng", and that value
        // feeds into the distance.
        double ulat = this.getIntent().getExtras().getDouble("userlat");
        double ulong = this.getIntent().getExtras().getDouble("userlng");

        Geocoder geocoder = new Geocoder(this);
        List<Address> list = null;
        // The distance is computed before the geocode, so it does not depend on whether an address
        // is found. The String it returns is shown as is.
        String distance = MapUtil.getInstance().distanceMiles( lat, log, ulat, ulong);
        try {
            // At most one result is requested. An IOException, for example with no network or no
            // geocoder backend, leaves list null, and the default address text is kept.
            list = geocoder.getFromLocation(lat, log, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String address = "No address was found";
        if (list != null && list.size() > 0) {
            Address add = list.get(0);
            // The address is the first address line, the locality and the admin area, joined by
            // single spaces.
            address = add.getAddressLine(0) + " " + add.getLocality() + " "
                    + add.getAdminArea();
            if (add.getMaxAddressLineIndex() > 0) {
                address += list.get(0).getAddressLine(1);
            }
        }
        // The first three rows are always address, distance and absolute file path, in that order,
        // before any EXIF row.
        pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_address), address));
        pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_distance), distance));
        pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_title), currentimg.getAbsolutePath()));

        // Every EXIF block below follows the same rule: getAttribute returns null for an absent
        // tag, which produces a "Not Found" row. Each of these tags therefore adds exactly one
        // row, shown as the raw string from ExifInterface with no formatting.
        if (picDetails.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_aperture), picDetails.getAttribute(ExifInterface.TAG_F_NUMBER)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_aperture), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_DATETIME) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_date), picDetails.getAttribute(ExifInterface.TAG_DATETIME)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_date), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_exposure_time), picDetails.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_exposure_time), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_FLASH) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_flash), picDetails.getAttribute(ExifInterface.TAG_FLASH)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_flash), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_focal), picDetails.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_focal), "Not Found"));
        }

        // The GPS rows show the stored EXIF GPS tags, which are separate from the lat/log used
        // above for the geocode and distance.
        if (picDetails.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_altitude), picDetails.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_altitude), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_alt_ref), picDetails.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_alt_ref), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_date_stamp), picDetails.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_date_stamp), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_lat), picDetails.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_lat), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_lat_ref), picDetails.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_lat_ref), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_long), picDetails.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_long), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_long_ref), picDetails.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_long_ref), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_gps_method), picDetails.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_gps_method), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_gps_time), picDetails.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_gps_time), "Not Found"));
        }

        // Length and width come from the EXIF tags, not from decoding the image.
        if (picDetails.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_image_length), picDetails.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_image_length), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_image_width), picDetails.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_image_width), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_iso), picDetails.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_iso), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_MAKE) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_make), picDetails.getAttribute(ExifInterface.TAG_MAKE)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_make), "Not Found"));
        }

        if (picDetails.getAttribute(ExifInterface.TAG_MODEL) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_model), picDetails.getAttribute(ExifInterface.TAG_MODEL)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_model), "Not Found"));
        }

        // Orientation is the one tag whose code is translated into a name instead of being shown
        // raw.
        if (picDetails.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            // The string code maps to the name of the matching ExifInterface constant; for example
            // "6" gives ORIENTATION_ROTATE_90. Any value outside "0" to "8" matches no case and
            // adds no orientation row, so the list is then one row shorter.
            switch (picDetails.getAttribute(ExifInterface.TAG_ORIENTATION)) {
                case "0":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_UNDEFINED"));
                    break;
                case "1":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_NORMAL"));
                    break;
                case "2":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_FLIP_HORIZONTAL"));
                    break;
                case "3":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_ROTATE_180"));
                    break;
                case "4":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_FLIP_VERTICAL"));
                    break;
                case "5":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_TRANSPOSE"));
                    break;
                case "6":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_ROTATE_90"));
                    break;
                case "7":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_TRANSVERSE"));
                    break;
                case "8":
                    pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "ORIENTATION_ROTATE_270"));
                    break;
            }
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_orientation), "Not Found"));
        }

        // White balance is the last row added, so it appears at the bottom of the list.
        if (picDetails.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_white), picDetails.getAttribute(ExifInterface.TAG_WHITE_BALANCE)));
        } else {
            pictureDetailsArray.add(new PhotoDetail(this.getString(R.string.details_white), "Not Found"));
        }

    }

    /**
     * Opens PictureViewer using the extra keys this screen reads itself: "filepath" as the
     * absolute path, plus "lat" and "log" as floats.
     */
    public void viewImage() {
        Intent intent = new Intent(PictureDetails.this, PictureViewer.class);
        intent.putExtra("filepath", currentimg.getAbsolutePath());
        intent.putExtra("lat", lat);
        intent.putExtra("log", log);
        startActivity(intent);
    }

    /**
     * Only delegates to the superclass; no extra start-up work here.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only delegates to the superclass; nothing is released here.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.datamenu, menu);
        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the photo item is handled here, and it opens the full image; every other item falls
        // through to the superclass.
        if (item.getItemId() == R.id.photo) {
            viewImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

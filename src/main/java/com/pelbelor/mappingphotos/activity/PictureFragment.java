/*
 * Shows one photo in a fragment: the image file is loaded into a zoomable view, a small map marks
 * where the photo was taken, and an ad may be shown. newInstance hands in the PictureData, and
 * onCreateView loads the file with Picasso into the target field. The target either shows
 * Picasso's bitmap or, on failure, decodes a screen-sized copy and tints the background from its
 * palette. When a location is present, the MapView calls back into onMapReady, which places the
 * marker. onDestroyView cancels the load and releases the bitmap and zoom attacher that the target
 * created.
 */
package com.pelbelor.mappingphotos.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureFragment extends Fragment implements OnMapReadyCallback {

    private LinearLayout parentView;
    private PictureData pictureData;
    private AdView ad;
    private AdRequest adRequest;
    /**
     * Set only by the fallback decode in onBitmapFailed, so it is the only bitmap this fragment
     * recycles.
     */
    private Bitmap myBitmap;
    private GlobalState gs;
    private MapView mapView;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;

    private File currentimg;
    private GoogleMap mMap;

    /**
     * The data is also kept, as JSON, in the arguments bundle, so a fragment that the system
     * recreates gets it back in onCreateView.
     */
    public static PictureFragment newInstance(PictureData pictureData) {
        PictureFragment phf = new PictureFragment();
        phf.pictureData = pictureData;
        Bundle args = new Bundle();
        args.putString("pictureData", new Gson().toJson(pictureData));
        phf.setArguments(args);
        return phf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View picView = inflater.inflate(R.layout.picture, null);

        parentView = picView.findViewById(R.id.picture_layout);

        // A fragment rebuilt by the system comes from the no-argument constructor, so the field is
        // null and the data is read back from the JSON argument.
        if (pictureData == null)
            pictureData = new Gson().fromJson(getArguments().getString("pictureData"), PictureData.class);
        currentimg = new File(pictureData.path);

        gs = GlobalState.getInstance();

        // new File never returns null, so exists() is the real test; a missing file leaves the
        // inflated layout with no image, ad or map.
        if (currentimg != null && currentimg.exists()) {
            mImageView = picView.findViewById(R.id.pic);
            Picasso.with(container.getContext()).load(currentimg) .into(target);

            int orientation = getResources().getConfiguration().orientation;
            // Ads are considered only in portrait; nextInt(50) yields 0 to 49, and ten of those
            // values (0, 5, … 45) are multiples of 5, so about one view in five gets the ad.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Show the ad only now and then, and never to pro users
                if (new Random().nextInt(50) % 5 == 0 && !((GlobalState) getActivity().getApplication()).getPro()) {
                    ad = ((GlobalState) getActivity().getApplication()).getAdmobAd();
                    if (ad != null) {
                        // Index 0 places the ad above the picture and map inside parentView.
                        parentView.addView(ad, 0);
                    }
                }
            }

            mapView = picView.findViewById(R.id.map);
            // A latitude of exactly 0.0 is taken to mean the photo has no location, and the map is
            // never started, so onMapReady never runs.
            if (mapView != null && pictureData.lat != 0.0f) {
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }

            GlobalState.getInstance().trackScreenView("Picture Viewer");
        }

        return picView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // currentimg is set only in onCreateView and cleared in onDestroyView, so this check also
        // keeps gs, set in the same method, from being used before the view exists or after it is
        // gone.
        if (isVisibleToUser) {
            if (currentimg != null) {
                gs.setCurrentimg(this.currentimg);
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Only the fallback bitmap is recycled; the bitmap Picasso delivers to onBitmapLoaded is
        // never stored in a field.
        if (this.myBitmap != null) {
            this.myBitmap.recycle();
        }

        if (target != null && parentView != null) {
            // The request is cancelled before mImageView is set to null below, so a late callback
            // cannot reach an image view that is gone.
            Picasso.with(parentView.getContext()).cancelRequest(target);
        }

        if (mAttacher != null)
            mAttacher.cleanup();
        mImageView = null;
        mAttacher = null;
        currentimg = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ad is non-null only when it was added in onCreateView, so nothing changes for users who
        // never got one.
        if (ad != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ad.setVisibility(View.GONE);
            } else {
                ad.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decodes the file twice: first only its size, then the pixels at a power-of-two reduction.
     * Any exception, including a missing file, makes it return null.
     */
    private static Bitmap decodeSampleImage(File imgpath, int reqWidth,
                                            int reqHeight) {
        try {

            System.gc();
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imgpath);
            BitmapFactory.decodeStream(boundsStream,
                    null, options);
            boundsStream.close();

            // Calculate inSampleSize
            int inSampleSize = 1;

            // The factor doubles while half the current reduced size still covers the request; for
            // a 4000x3000 image and a 1000x700 request it goes 1, 2, 4 and stops there, giving
            // about 1000x750.
            while ((options.outWidth / inSampleSize / 2) >= reqWidth
                    && (options.outHeight / inSampleSize / 2) >= reqHeight) {
                inSampleSize *= 2;
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = inSampleSize;
            FileInputStream sampleStream = new FileInputStream(imgpath);
            Bitmap sampled = BitmapFactory.decodeStream(sampleStream,
                    null, sampleOptions);
            sampleStream.close();
            return sampled;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Kept as a field because Picasso holds its targets only weakly; a local target could be
     * collected before the load finishes.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Attaching PhotoViewAttacher after the bitmap is set is what makes the image
            // pinch-zoomable; onDestroyView calls cleanup on it.
            mImageView.setImageBitmap(bitmap);

            mAttacher = new PhotoViewAttacher(mImageView);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Sampled to the screen size; decodeSampleImage needs a size above zero.
            myBitmap = decodeSampleImage(currentimg, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);

            if (myBitmap != null) {

                // The palette is computed asynchronously, and the listener sets the dark muted
                // color as the background behind the fallback image.
                Palette.from(myBitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette p) {
                        int bgColor = p.getDarkMutedColor(0x000000);
                        parentView.setBackgroundColor(bgColor);
                    }
                });


                mImageView.setImageBitmap(myBitmap);

                mAttacher = new PhotoViewAttacher(mImageView);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps library before the map is used, then stores the map so
        // setMapLocation can read it.
        MapsInitializer.initialize(getActivity().getApplicationContext());
        mMap = googleMap;
        setMapLocation();
    }

    private void setMapLocation() {
        if (mMap == null) return;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // One marker is placed from pictureData, and the camera moves to the same point at zoom
        // level 7.
        mMap.addMarker(new MarkerOptions().position(new LatLng(pictureData.log, pictureData.lat)).icon(MapUtil.getPictureMarker(pictureData, false)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pictureData.log, pictureData.lat), 7));

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

}

/*
 * Each load asks GlobalState for the located photos, either filtered by distance from the last
 * known location or all of them. It shares that array as the current gallery and attaches a fresh
 * adapter over it. Toggling the switch saves the choice and repeats the load. A tap goes either to
 * uploadToSite, or to viewPicture after the current image and index are set. Each visit is
 * counted, and a snackbar offers a home-screen shortcut until one has been added.
 */
package com.pelbelor.mappingphotos.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.File;

/**
 * Grid of the located photos: those within getGalleryDistance() metres of the last known location
 * when "near me" is on and a location is known, else all. The list becomes the picture deck. A tap
 * opens the photo, or with the "photoPicker" extra offers it for upload.
 */
public class PhotoGallery extends MappingPhoto {
    /**
     * Receives a new adapter on every loadGallery.
     */
    private RecyclerView recyclerView;
    /**
     * Read from the "photoPicker" extra; when true, a tap offers the photo for upload instead of
     * opening it.
     */
    private boolean photoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        // Filled from the application's GlobalState only when the base class left it null.
        if (gs == null) gs = GlobalState.getInstance();
        photoPicker = getIntent().getBooleanExtra("photoPicker", false);

        recyclerView = findViewById(R.id.rv_gallery);
        // Three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        Switch nearMe = findViewById(R.id.sw_near_me);
        nearMe.setChecked(gs.getGalleryNearMe());
        nearMe.setOnCheckedChangeListener((button, checked) -> {
            gs.setGalleryNearMe(checked);
            loadGallery();
        });
        loadGallery();

        gs.incrementGalleryVisitCount();
        if (!gs.hasAddedShortcut()) {
            Snackbar.make(findViewById(R.id.cl_gallery), R.string.add_shortcut, Snackbar.LENGTH_LONG)
                    .setAction(R.string.add, view -> createShortcutOnDesktop()).show();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Photo Gallery");
    }

    private void loadGallery() {
        // The request does not wait for an answer, so this same pass goes on and lists every
        // located photo if getLastKnownLocation gives null.
        if (gs.getGalleryNearMe() && !hasLocationPremission()) {
            requestPermission(PERMISSION_MY_LOCATION);
        }
        // A null location means either "near me" is off or no location is known; in both cases
        // every located photo is listed.
        Location location = gs.getGalleryNearMe() ? getLastKnownLocation() : null;
        final PictureData[] photos = location != null
                ? gs.getPictureDataWithLocation(location.getLatitude(), location.getLongitude(), gs.getGalleryDistance())
                : gs.getPictureDataWithLocation();
        // Becomes the picture deck in the grid's order, so a tapped position can also serve as the
        // deck index.
        GlobalState.setCurrentGallery(photos);
        GlobalState.createCurrentGalleryNoTitle();
        findViewById(R.id.tv_gallery_empty).setVisibility(photos.length == 0 ? View.VISIBLE : View.GONE);

        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gallery_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // These paths are local files, unlike the globe's URLs.
                Glide.with(PhotoGallery.this).load(new File(photos[position].path)).into((ImageView) holder.itemView);
                // The position is read when the tap happens rather than captured at bind time.
                holder.itemView.setOnClickListener(view -> openPhoto(photos[holder.getAdapterPosition()],
                        holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return photos.length;
            }
        });
    }

    /**
     * In picker mode, uploadToSite takes over and no photo is opened.
     */
    private void openPhoto(PictureData pictureData, int position) {
        if (photoPicker) {
            uploadToSite(pictureData);
            return;
        }
        gs.setCurrentimg(new File(pictureData.path));
        // The inherited index tells viewPicture where in the deck to open.
        index = position;
        viewPicture();
    }
}

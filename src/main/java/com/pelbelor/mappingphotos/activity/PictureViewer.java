/*
 * Shows a single photo full screen in its own activity, given a file path in the launching
 * intent's "filepath" extra. The file is loaded with Picasso into the target field, which sets the
 * image, makes it zoomable and tints the background with the picture's dark muted color. If
 * Picasso fails, the file is decoded again at the display size through ImageUtil. Non-pro users
 * get an ad at the top. In landscape the ad, action bar and system bars are hidden. onDestroy
 * cancels the load and releases the bitmap and attacher.
 */
package com.pelbelor.mappingphotos.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.palette.graphics.Palette;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.ImageUtil;
import com.pelbelor.mappingphotos.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureViewer extends MappingPhoto {


    private LinearLayout parentView;
    private File currentimg;
    /**
     * Holds only the fallback bitmap from onBitmapFailed, which onDestroy recycles.
     */
    private Bitmap myBitmap;

    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private AdView ad;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picture);

        parentView = findViewById(R.id.picture_layout);

        // With no extras or no "filepath" key, getString yields null and new File(null) throws a
        // NullPointerException, which is caught here.
        try {
            currentimg = new File(this.getIntent().getExtras().getString("filepath"));
        } catch (Exception e) {
            GlobalState.getInstance().trackException(e);
            // Returning leaves the inflated layout empty: no image load, ad, up button or screen
            // tracking.
            return;
        }

        if (currentimg != null && currentimg.exists()) {
            mImageView = findViewById(R.id.pic);
            Picasso.with(this).load(currentimg).into(target);

            // Unlike PictureFragment, every non-pro user gets the ad here, with no random draw or
            // orientation check.
            if (!((GlobalState) getApplication()).getPro()) {
                ad = ((GlobalState) getApplication()).getAdmobAd();
                if (ad != null) {
                    parentView.addView(ad, 0);
                }
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            GlobalState.getInstance().trackScreenView("Picture Viewer");
        }

    }

    @Override
    protected void onDestroy() {
        // Picasso's bitmap is not kept in a field, so only the fallback decode is recycled.
        if (this.myBitmap != null) {
            this.myBitmap.recycle();
        }

        if (target != null)
            Picasso.with(this).cancelRequest(target);

        if (mAttacher != null)
            mAttacher.cleanup();
        mImageView = null;
        mAttacher = null;
        currentimg = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Because of this guard, pro users, who have no ad, keep the action bar and system bars
        // when the device turns to landscape.
        if (ad != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ad.setVisibility(View.GONE);
                this.getSupportActionBar().hide();
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                ad.setVisibility(View.VISIBLE);
                this.getSupportActionBar().show();
                // SYSTEM_UI_FLAG_VISIBLE clears the hide-navigation and fullscreen flags set for
                // landscape.
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.picturemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Both load paths tint picture_layout asynchronously once the palette has been
            // generated.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                public void onGenerated(Palette p) {
                    int bgColor = p.getDarkMutedColor(0x000000);
                    findViewById(R.id.picture_layout).setBackgroundColor(bgColor);
                }
            });

            mImageView.setImageBitmap(bitmap);

            mAttacher = new PhotoViewAttacher(mImageView);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // If Picasso fails, the file is decoded again, sampled to the screen size.
            int w = 0, h = 0;
            Point point = new Point();
            WindowManager wm = getWindowManager();
            // Display.getSize needs API level 13 (HONEYCOMB_MR2); older devices fall back to the
            // separate width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                wm.getDefaultDisplay().getSize(point);
                w = point.x;
                h = point.y;
            } else {
                Display display = wm.getDefaultDisplay();
                w = display.getWidth();  // deprecated
                h = display.getHeight();  // deprecated
            }

            // A null result leaves the image view empty and no attacher is created.
            myBitmap = ImageUtil.decodeSampleImage(currentimg, w, h);

            if (myBitmap != null) {
                Palette.from(myBitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette p) {
                        int bgColor = p.getDarkMutedColor(0x000000);
                        findViewById(R.id.picture_layout).setBackgroundColor(bgColor);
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

}

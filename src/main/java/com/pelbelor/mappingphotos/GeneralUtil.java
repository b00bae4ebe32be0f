package com.pelbelor.mappingphotos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Small helpers shared by the screens: banner ads, media dates, media paths and the globe server.
 */
public class GeneralUtil {

    /**
     * Loads the banner unless the user is pro. A null GlobalState falls back to the application's.
     */
    public static void loadAd(AdView adView, GlobalState gs) {
        if (gs == null) gs = GlobalState.getInstance();
        if (adView != null && !gs.getPro()) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * MediaMetadataRetriever's date, e.g. "20240501T100000.000Z", in the photos' EXIF form
     * "2024:05:01 10:00:00". Anything shorter is returned as it is.
     */
    public static String formatMediaDate(String mediaDate) {
        if (mediaDate == null || mediaDate.length() < 15) return mediaDate;
        return mediaDate.substring(0, 4) + ":" + mediaDate.substring(4, 6) + ":" + mediaDate.substring(6, 8)
                + " " + mediaDate.substring(9, 11) + ":" + mediaDate.substring(11, 13) + ":" + mediaDate.substring(13, 15);
    }

    /**
     * The file path behind a media content URI, from its DATA column.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    /**
     * The globe server's base URL: the "globe_server_url" default preference, else the string
     * resource.
     */
    public static String getGlobeUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("globe_server_url", context.getString(R.string.globe_server_url));
    }

    /**
     * Every photo on the globe server; each path is that photo's URL. Call off the UI thread.
     */
    public static PictureData[] getGlobePhotos(Context context) throws IOException {
        try (Reader reader = new InputStreamReader(new URL(getGlobeUrl(context) + "photos").openStream(), "UTF-8")) {
            return new Gson().fromJson(reader, PictureData[].class);
        }
    }
}

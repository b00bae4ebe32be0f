package com.pelbelor.mappingphotos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;

/**
 * Bitmap helpers: EXIF rotation, dp to pixels and sampled decoding.
 */
public class ImageUtil {

    /**
     * Turns the bitmap upright for an EXIF orientation of "3", "6" or "8". Other values return it
     * unchanged, and a null bitmap gives null.
     */
    public static Bitmap rotateBitmapX(Bitmap bitmap, String exifOrientation) {
        if (bitmap == null || exifOrientation == null) return bitmap;
        int degrees;
        switch (exifOrientation) {
            case "3":
                degrees = 180;
                break;
            case "6":
                degrees = 90;
                break;
            case "8":
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int dpToPx(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Two passes: read only the bounds, then decode with a power-of-two sample size. Expects
     * reqWidth and reqHeight above zero. Any exception is tracked and gives null.
     */
    public static Bitmap decodeSampleImage(File imgpath, int reqWidth,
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

            // Example: a 4032x3024 photo for a 1080x1920 screen stays at 1, because 3024 / 2 =
            // 1512 is already under 1920.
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
            GlobalState.getInstance().trackException(e);
            return null;
        }

    }
}

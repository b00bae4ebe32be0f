// Stand-in for the PhotoPicker library's intent (not served by any registry reached here). Nothing
// in the app starts it, so there is no picker screen behind it.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        super();
    }

    public void setPhotoCount(int photoCount) {
        putExtra("MAX_COUNT", photoCount);
    }
}

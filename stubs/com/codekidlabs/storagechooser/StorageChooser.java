// Stand-in for the StorageChooser library (not served by any registry reached here): a dialog that
// walks the folders of external storage and hands the chosen one to the OnSelectListener.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This stub keeps only the activity and ignores the other builder settings, so the dialog always
 * picks a folder from the external storage root, whereas the library uses them, for example to
 * show a memory bar or pick files when asked.
 */
public class StorageChooser {
    public enum FileType {IMAGES}

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Activity activity;
    private OnSelectListener listener;

    private StorageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        List<File> subfolders = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    subfolders.add(f);
                }
            }
        }
        Collections.sort(subfolders);
        String[] names = new String[subfolders.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = subfolders.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names, (d, which) -> showFolder(subfolders.get(which)))
                .setPositiveButton("Select", (d, which) -> {
                    if (listener != null) {
                        listener.onSelect(folder.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static class Builder {
        private Activity activity;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        public Builder allowCustomPath(boolean allow) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder filter(FileType fileType) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity);
        }
    }
}

// Stand-in for the EasyRatingDialog library (not served by any registry reached here): counts the
// app's starts and, once a few have passed, asks the user once to rate the app.
package com.github.fernandodev.easyratingdialog.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * In this stub only the start count matters: from the fifth onStart, showIfNeeded shows the dialog
 * once, saving "asked" first so a declined prompt never returns.
 */
public class EasyRatingDialog {
    static final int STARTS_BEFORE_ASKING = 5;
    private final Context context;
    private final SharedPreferences prefs;

    public EasyRatingDialog(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("easy_rating_dialog", Context.MODE_PRIVATE);
    }

    public void onStart() {
        prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).apply();
    }

    public void showIfNeeded() {
        if (prefs.getBoolean("asked", false) || prefs.getInt("starts", 0) < STARTS_BEFORE_ASKING) {
            return;
        }
        prefs.edit().putBoolean("asked", true).apply();
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}

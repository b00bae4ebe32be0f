// Stand-in for Google Play services' Maps SDK (absent on these machines): a fragment whose view
// is a TextView describing its StreetViewPanorama.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();
    private final List<OnStreetViewPanoramaReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasView;

    public SupportStreetViewPanoramaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        panorama.attach(text);
        hasView = true;
        for (OnStreetViewPanoramaReadyCallback callback : pendingCallbacks) {
            post(callback);
        }
        pendingCallbacks.clear();
        return text;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasView = false;
        panorama.attach(null);
    }

    /** Delivers the panorama on the main looper, or once the view exists if it does not yet. */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        GoogleMap.checkMainThread();
        if (hasView) {
            post(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void post(OnStreetViewPanoramaReadyCallback callback) {
        mainHandler.post(() -> callback.onStreetViewPanoramaReady(panorama));
    }
}

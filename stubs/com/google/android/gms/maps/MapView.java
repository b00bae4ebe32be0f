// Stand-in for Google Play services' Maps SDK (absent on these machines): a FrameLayout that owns
// one GoogleMap and draws it. The background colour shows the map type, polylines are painted
// in dispatchDraw, and each marker is a clickable ImageView child tagged with its Marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK, which draws markers on its own surface, this stub makes each marker a child
 * view, so a click on that view reaches GoogleMap.onMarkerTapped and a walk over views tagged with
 * Marker, as TestSupport.viewsTagged does, finds them.
 */
public class MapView extends FrameLayout {
    private static final int COLOR_NORMAL = Color.rgb(242, 239, 233);
    private static final int COLOR_SATELLITE = Color.rgb(31, 59, 45);
    private static final int COLOR_HYBRID = Color.rgb(58, 66, 84);
    private static final int COLOR_TERRAIN = Color.rgb(214, 222, 190);
    private static final int COLOR_OTHER = Color.rgb(224, 224, 224);

    private final GoogleMap map;
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        onMapTypeChanged();
    }

    /** Must be called before the map is handed out, as with the real MapView. */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            post(callback);
        }
        pendingCallbacks.clear();
    }

    /** Delivers the map later on the main looper (after onCreate). */
    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap.checkMainThread();
        if (created) {
            post(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void post(OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    // ---- called by GoogleMap ----

    void addMarkerView(Marker marker) {
        ImageView markerView = new ImageView(getContext());
        markerView.setTag(marker);
        markerView.setClickable(true);
        markerView.setOnClickListener(v -> map.onMarkerTapped(marker));
        markerViews.put(marker, markerView);
        showIcon(markerView, marker);
        addView(markerView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeMarker(markerView, marker, map.getProjection());
    }

    void updateMarkerView(Marker marker) {
        ImageView markerView = markerViews.get(marker);
        if (markerView == null) return;
        showIcon(markerView, marker);
        placeMarker(markerView, marker, map.getProjection());
        requestLayout();
    }

    void removeMarkerView(Marker marker) {
        ImageView markerView = markerViews.remove(marker);
        if (markerView != null) removeView(markerView);
    }

    void onCameraChanged() {
        placeMarkers();
        invalidate();
    }

    /**
     * No map tiles are drawn in this stub; the type only picks a flat background colour, with grey
     * for any value outside the four constants.
     */
    void onMapTypeChanged() {
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                setBackgroundColor(COLOR_NORMAL);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                setBackgroundColor(COLOR_SATELLITE);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                setBackgroundColor(COLOR_HYBRID);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                setBackgroundColor(COLOR_TERRAIN);
                break;
            default:
                setBackgroundColor(COLOR_OTHER);
                break;
        }
    }

    // ---- drawing ----

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        for (Polyline polyline : map.polylines()) {
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(polyline.getWidth());
            List<LatLng> points = polyline.getPoints();
            for (int i = 0; i + 1 < points.size(); i++) {
                Point a = projection.toScreenLocation(points.get(i));
                Point b = projection.toScreenLocation(points.get(i + 1));
                canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
            }
        }
        // Marker views are drawn over the lines.
        super.dispatchDraw(canvas);
    }

    private void placeMarkers() {
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            placeMarker(entry.getValue(), entry.getKey(), projection);
        }
    }

    /** The icon's bottom centre sits on the marker's position, as with the SDK's default anchor. */
    private void placeMarker(ImageView markerView, Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        int width = markerView.getMeasuredWidth();
        int height = markerView.getMeasuredHeight();
        int left = point.x - width / 2;
        markerView.layout(left, point.y - height, left + width, point.y);
    }

    private void showIcon(ImageView markerView, Marker marker) {
        BitmapDescriptor icon = marker.getIcon();
        if (icon == null) {
            markerView.setImageDrawable(defaultPin());
        } else if (icon.getBitmap() != null) {
            markerView.setImageBitmap(icon.getBitmap());
        } else {
            markerView.setImageResource(icon.getResourceId());
        }
        markerView.setContentDescription(marker.getTitle() != null ? marker.getTitle() : marker.getSnippet());
    }

    /**
     * An unset icon shows this red 24 dp circle rather than the SDK's default pin shape.
     */
    private GradientDrawable defaultPin() {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.rgb(234, 67, 53));
        pin.setStroke(Math.max(1, size / 12), Color.rgb(165, 14, 14));
        pin.setSize(size, size);
        return pin;
    }
}

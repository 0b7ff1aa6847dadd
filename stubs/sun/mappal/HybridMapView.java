// Stand-in for the sun.mappal map library: the map view. It draws no map (a plain coloured View). onCreate makes
// a HybridMap for the given provider and hands it to the ready callback on the next main-looper turn, then posts
// the map's loaded event; a tap on the view becomes a marker click (tap inside a marker's icon) or a map click
// at the tapped point, through the Web Mercator projection of the map's camera.
package sun.mappal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MapOptions;
import sun.mappal.util.Projection;

public class HybridMapView extends View {
    public interface OnReadyCallback {
        void onMapReady(HybridMap map);
    }

    public interface OnHybridMapReadyCallback {
        void onHybridMapReady(HybridMap map);
    }

    private static final int BACKGROUND_COLOR = 0xFFE8E4DC;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnReadyCallback mReadyCallback;
    private OnHybridMapReadyCallback mHybridReadyCallback;
    private HybridMap mMap;
    private float mDownX;
    private float mDownY;

    private final Runnable mReadyRunnable = new Runnable() {
        @Override
        public void run() {
            HybridMap map = mMap;
            if (map == null) {
                return;
            }
            if (mReadyCallback != null) {
                mReadyCallback.onMapReady(map);
            }
            if (mHybridReadyCallback != null) {
                mHybridReadyCallback.onHybridMapReady(map);
            }
            mHandler.post(mLoadedRunnable);
        }
    };

    private final Runnable mLoadedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMap != null) {
                mMap.performMapLoaded();
            }
        }
    };

    public HybridMapView(Context context) {
        this(context, null);
    }

    public HybridMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(BACKGROUND_COLOR);
        setClickable(true);
    }

    public void setOnHybridMapReadyCallback(OnReadyCallback callback) {
        mReadyCallback = callback;
    }

    public void setOnHybridMapReadyCallback(OnHybridMapReadyCallback callback) {
        mHybridReadyCallback = callback;
    }

    /** mapType: the map provider, as MapProvider.getMapType(). The saved state is not used. */
    public void onCreate(Bundle savedInstanceState, int mapType) {
        mHandler.removeCallbacks(mReadyRunnable);
        mHandler.removeCallbacks(mLoadedRunnable);
        mMap = new HybridMap(mapType);
        mHandler.post(mReadyRunnable);
    }

    public void onCreate(Bundle savedInstanceState, MapOptions options) {
        onCreate(savedInstanceState, options.getMapType());
    }

    /** Nothing is rendered, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is nothing to pause. */
    public void onPause() {
    }

    /** Drops the map; a ready callback still pending is not called. */
    public void onDestroy() {
        mHandler.removeCallbacks(mReadyRunnable);
        mHandler.removeCallbacks(mLoadedRunnable);
        mMap = null;
    }

    /** The map made by the last onCreate, or null before it and after onDestroy. */
    public HybridMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    performClick();
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(float x, float y) {
        HybridMap map = mMap;
        if (map == null) {
            return;
        }
        double scale = Projection.worldSize(map.getZoomLevel());
        double centerX = Projection.x(map.getCameraTarget().longitude) * scale;
        double centerY = Projection.y(map.getCameraTarget().latitude) * scale;
        // The last added marker is drawn on top, so it is hit first.
        List<HybridMarker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            HybridMarker marker = markers.get(i);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon == null || marker.getPosition() == null || !marker.isVisible()) {
                continue;
            }
            double left = getWidth() / 2.0 + Projection.x(marker.getPosition().longitude) * scale - centerX
                    - marker.getAnchorU() * icon.getWidth();
            double top = getHeight() / 2.0 + Projection.y(marker.getPosition().latitude) * scale - centerY
                    - marker.getAnchorV() * icon.getHeight();
            if (x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight()) {
                map.performMarkerClick(marker);
                return;
            }
        }
        map.performMapClick(new HybridLatLng(Projection.latitude((centerY + y - getHeight() / 2.0) / scale),
                Projection.longitude((centerX + x - getWidth() / 2.0) / scale)));
    }
}

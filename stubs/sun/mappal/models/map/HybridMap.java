// Stand-in for the sun.mappal map library: the map a HybridMapView hands over when ready. It keeps the markers,
// circles, camera (target and zoom), map type, traffic switch, UI settings and listeners the app sets, and calls
// the listeners back (performMarkerClick / performMapClick, also reached by tapping the HybridMapView, and
// performMapLoaded, posted by the view after the ready callback). It draws no map.
package sun.mappal.models.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.camera.CameraUpdate;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MarkerOptions;

public class HybridMap {
    public static final float MIN_ZOOM = 3;
    public static final float MAX_ZOOM = 20;

    public interface MarkerClickListener {
        /** @return true when the click is handled; otherwise the map centres the marker */
        boolean onMarkerClick(HybridMarker marker);
    }

    public interface MapClickListener {
        void onMapClick(HybridLatLng latLng);
    }

    public interface MapLoadedListener {
        void onMapLoaded();
    }

    private final int mProvider;
    private final List<HybridMarker> mMarkers = new ArrayList<>();
    private final List<HybridCircle> mCircles = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private HybridLatLng mCameraTarget = new HybridLatLng(0, 0);
    private float mZoomLevel = 10;
    private int mMapType = 1;
    private boolean mTrafficEnabled;
    private boolean mLoaded;
    private MarkerClickListener mMarkerClickListener;
    private MapClickListener mMapClickListener;
    private MapLoadedListener mMapLoadedListener;

    /** provider: the map provider this map was created for, as MapProvider.getMapType(). */
    public HybridMap(int provider) {
        mProvider = provider;
    }

    public int getProvider() {
        return mProvider;
    }

    /** Removes every marker and circle. */
    public void clear() {
        for (HybridMarker marker : new ArrayList<>(mMarkers)) {
            marker.remove();
        }
        mCircles.clear();
    }

    public HybridMarker addMarker(MarkerOptions options) {
        return new HybridMarker(options, mMarkers);
    }

    public HybridCircle addCircle(HybridCircleOptions options) {
        HybridCircle circle = new HybridCircle(options);
        mCircles.add(circle);
        return circle;
    }

    /** Markers on the map, in the order they were added. */
    public List<HybridMarker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    public List<HybridCircle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(mCircles));
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.getTarget(mCameraTarget);
        mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.getZoom(mZoomLevel)));
    }

    /** Ends where moveCamera would; with nothing drawn there is no animation to show over durationMs. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public HybridLatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getZoomLevel() {
        return mZoomLevel;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    /** 1 normal, 2 satellite. */
    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setOnMarkerClickListener(MarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(MapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLoadedListener(MapLoadedListener listener) {
        mMapLoadedListener = listener;
    }

    /** A tap on a marker. @return whether the marker click listener handled it */
    public boolean performMarkerClick(HybridMarker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        if (marker.getPosition() != null) {
            mCameraTarget = marker.getPosition();
        }
        return false;
    }

    /** A tap on the map away from any marker: tells the map click listener. */
    public void performMapClick(HybridLatLng latLng) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(latLng);
        }
    }

    /** The map has finished loading: tells the loaded listener, once per map. */
    public void performMapLoaded() {
        if (!mLoaded) {
            mLoaded = true;
            if (mMapLoadedListener != null) {
                mMapLoadedListener.onMapLoaded();
            }
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }
}

// Stand-in for the sun.mappal map library: the on-map controls and gestures of a HybridMap
// (HybridMap.getUiSettings()). It keeps the switches; the stand-in map draws no control.
package sun.mappal.models.map;

public class UiSettings {
    private boolean mZoomControlsEnabled = true;
    private boolean mZoomGesturesEnabled = true;
    private boolean mCompassEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mScaleControlsEnabled;

    public UiSettings setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }

    public UiSettings setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
        return this;
    }

    public UiSettings setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
        return this;
    }

    public UiSettings setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        return this;
    }

    public UiSettings setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
        return this;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGesturesEnabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public boolean isScaleControlsEnabled() {
        return mScaleControlsEnabled;
    }
}

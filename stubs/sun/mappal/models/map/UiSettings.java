// Stand-in for the sun.mappal map library: the on-map controls and gestures of a HybridMap
// (HybridMap.getUiSettings()). The stand-in map draws no control.
package sun.mappal.models.map;

public class UiSettings {
    public UiSettings setZoomControlsEnabled(boolean enabled) {
        return this;
    }

    public UiSettings setZoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public UiSettings setCompassEnabled(boolean enabled) {
        return this;
    }

    public UiSettings setMyLocationButtonEnabled(boolean enabled) {
        return this;
    }

    public UiSettings setScaleControlsEnabled(boolean enabled) {
        return this;
    }
}

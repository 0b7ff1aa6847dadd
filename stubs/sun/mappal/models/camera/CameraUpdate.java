// Stand-in for the sun.mappal map library: one camera move, as made by CameraUpdateFactory. It gives the new
// camera target and zoom from the current ones; HybridMap.moveCamera/animateCamera apply it.
package sun.mappal.models.camera;

import sun.mappal.models.HybridLatLng;

public class CameraUpdate {
    private final HybridLatLng mTarget;
    private final float mZoom;
    private final float mZoomBy;

    /** target null keeps the current target; zoom NaN keeps the current zoom and adds zoomBy. */
    CameraUpdate(HybridLatLng target, float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    public HybridLatLng getTarget(HybridLatLng current) {
        return mTarget != null ? mTarget : current;
    }

    public float getZoom(float current) {
        return Float.isNaN(mZoom) ? current + mZoomBy : mZoom;
    }
}

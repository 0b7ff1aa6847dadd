// Stand-in for the sun.mappal map library: what a marker is made from (HybridMap.addMarker).
package sun.mappal.models.options;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.BitmapDescriptor;

public abstract class MarkerOptions {
    private HybridLatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;

    public MarkerOptions position(HybridLatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** Point of the icon, as fractions of its width and height, placed on the position (default bottom centre). */
    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public HybridLatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }
}

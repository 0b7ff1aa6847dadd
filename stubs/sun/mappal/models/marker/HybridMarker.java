// Stand-in for the sun.mappal map library: a marker on a HybridMap. It keeps its position, icon and attached
// object; the stand-in map draws no marker.
package sun.mappal.models.marker;

import java.util.List;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.BitmapDescriptor;
import sun.mappal.models.options.MarkerOptions;

public class HybridMarker {
    private final List<HybridMarker> mMapMarkers;
    private HybridLatLng mPosition;
    private BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private Object mObject;
    private boolean mRemoved;

    /** mapMarkers: the markers of the map this one is added to; the marker adds itself. */
    public HybridMarker(MarkerOptions options, List<HybridMarker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mapMarkers.add(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setPosition(HybridLatLng position) {
        mPosition = position;
    }

    public HybridLatLng getPosition() {
        return mPosition;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    /** The stand-in map draws no info window. */
    public void showInfoWindow() {
    }

    /** False once the marker is removed from its map (HybridMap.clear()). */
    public boolean isVisible() {
        return !mRemoved;
    }

    public void remove() {
        mRemoved = true;
        mMapMarkers.remove(this);
    }
}

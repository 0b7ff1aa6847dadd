// Stand-in for the sun.mappal map library: the entry point that picks the map provider (1 amap, 2 google) and
// makes the options and factories of the map models. The provider choice is kept for the process only.
package sun.mappal;

import sun.mappal.models.bounds.BoundsBuilder;
import sun.mappal.models.camera.CameraUpdateFactory;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.descriptor.BitmapDescriptorFactory;
import sun.mappal.models.marker.HybridMarkerOptions;
import sun.mappal.models.options.MapOptions;

public final class MapProvider {
    private static final CameraUpdateFactory CAMERA_UPDATE_FACTORY = new CameraUpdateFactory();
    private static final BitmapDescriptorFactory BITMAP_DESCRIPTOR_FACTORY = new BitmapDescriptorFactory();
    private static volatile int sMapType = 1;

    private MapProvider() {
    }

    public static int getMapType() {
        return sMapType;
    }

    public static void setMapType(int mapType) {
        sMapType = mapType;
    }

    /** Options for a map of the current provider. */
    public static MapOptions newMapOptions() {
        return new MapOptions(sMapType);
    }

    public static HybridCircleOptions newCircleOptions() {
        return new HybridCircleOptions();
    }

    public static HybridMarkerOptions newMarkerOptions() {
        return new HybridMarkerOptions();
    }

    public static BoundsBuilder newBoundsBuilder() {
        return new BoundsBuilder();
    }

    public static CameraUpdateFactory getCameraUpdateFactory() {
        return CAMERA_UPDATE_FACTORY;
    }

    public static CameraUpdateFactory cameraUpdateFactory() {
        return getCameraUpdateFactory();
    }

    public static BitmapDescriptorFactory getBitmapDescriptorFactory() {
        return BITMAP_DESCRIPTOR_FACTORY;
    }

    public static BitmapDescriptorFactory bitmapDescriptorFactory() {
        return getBitmapDescriptorFactory();
    }
}

// Stand-in for the sun.mappal map library: converts a platform (GPS) fix into the coordinates the map draws in.
// The stand-in map draws no tiles and works in plain GPS coordinates, so the point comes back unchanged.
package sun.mappal.util;

import sun.mappal.models.HybridLatLng;

public final class CoordinateConverter2 {
    private CoordinateConverter2() {
    }

    public static HybridLatLng convert(double latitude, double longitude) {
        return new HybridLatLng(latitude, longitude);
    }
}

// Stand-in for the sun.mappal map library: the Web Mercator projection the stand-in map uses to turn a camera
// (target, zoom) into screen pixels and back. Unit world coordinates: x and y run from 0 to 1.
package sun.mappal.util;

public final class Projection {
    /** Width in pixels of the whole world at zoom 0. */
    public static final double TILE_SIZE = 256;

    private Projection() {
    }

    public static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    public static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    public static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public static double longitude(double x) {
        return x * 360 - 180;
    }

    public static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}

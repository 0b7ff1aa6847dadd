// Stand-in for the sun.mappal map library: makes camera moves (MapProvider.cameraUpdateFactory()).
package sun.mappal.models.camera;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.bounds.BoundsBuilder;
import sun.mappal.util.Projection;

public class CameraUpdateFactory {
    public CameraUpdate newLatLngZoom(HybridLatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0);
    }

    /**
     * Centres the box and picks the largest zoom at which it fits into width x height pixels less padding on
     * each side. @throws IllegalStateException when the builder holds no point
     */
    public CameraUpdate newLatLngBounds(BoundsBuilder bounds, int width, int height, int padding) {
        HybridLatLng sw = bounds.getSouthwest();
        HybridLatLng ne = bounds.getNortheast();
        double west = Projection.x(sw.longitude);
        double east = Projection.x(ne.longitude);
        double north = Projection.y(ne.latitude);
        double south = Projection.y(sw.latitude);
        HybridLatLng center = new HybridLatLng(Projection.latitude((north + south) / 2),
                Projection.longitude((west + east) / 2));
        double fitX = (east - west) == 0 ? Double.MAX_VALUE
                : Math.max(1, width - 2 * padding) / ((east - west) * Projection.TILE_SIZE);
        double fitY = (south - north) == 0 ? Double.MAX_VALUE
                : Math.max(1, height - 2 * padding) / ((south - north) * Projection.TILE_SIZE);
        double scale = Math.min(fitX, fitY);
        float zoom = scale == Double.MAX_VALUE ? Float.MAX_VALUE : (float) (Math.log(scale) / Math.log(2));
        return new CameraUpdate(center, zoom, 0);
    }

    public CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1);
    }

    public CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1);
    }
}

// Stand-in for the sun.mappal map library: creation options of a HybridMapView (MapProvider.newMapOptions()).
package sun.mappal.models.options;

public class MapOptions {
    private final int mMapType;

    /** mapType: the map provider, as MapProvider.getMapType(). */
    public MapOptions(int mapType) {
        mMapType = mapType;
    }

    public int getMapType() {
        return mMapType;
    }
}

// Stand-in for the sun.mappal map library: a latitude/longitude pair in degrees.
package sun.mappal.models;

public class HybridLatLng {
    public final double latitude;
    public final double longitude;

    public HybridLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "HybridLatLng(" + latitude + "," + longitude + ")";
    }
}

// Stand-in for the sun.mappal map library: the marker options MapProvider.newMarkerOptions() makes.
package sun.mappal.models.marker;

import sun.mappal.models.options.MarkerOptions;

public class HybridMarkerOptions extends MarkerOptions {
}

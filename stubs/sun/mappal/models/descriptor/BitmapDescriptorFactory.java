// Stand-in for the sun.mappal map library: makes marker icons (MapProvider.bitmapDescriptorFactory()).
package sun.mappal.models.descriptor;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}

// Stand-in for the sun.mappal map library: collects points into the smallest latitude/longitude box holding them.
package sun.mappal.models.bounds;

import sun.mappal.models.HybridLatLng;

public class BoundsBuilder {
    private double mSouth = Double.POSITIVE_INFINITY;
    private double mNorth = Double.NEGATIVE_INFINITY;
    private double mWest = Double.POSITIVE_INFINITY;
    private double mEast = Double.NEGATIVE_INFINITY;

    public BoundsBuilder include(HybridLatLng point) {
        mSouth = Math.min(mSouth, point.latitude);
        mNorth = Math.max(mNorth, point.latitude);
        mWest = Math.min(mWest, point.longitude);
        mEast = Math.max(mEast, point.longitude);
        return this;
    }

    /** @throws IllegalStateException when no point was included */
    public HybridLatLng getSouthwest() {
        checkNotEmpty();
        return new HybridLatLng(mSouth, mWest);
    }

    /** @throws IllegalStateException when no point was included */
    public HybridLatLng getNortheast() {
        checkNotEmpty();
        return new HybridLatLng(mNorth, mEast);
    }

    private void checkNotEmpty() {
        if (mSouth > mNorth) {
            throw new IllegalStateException("no included points");
        }
    }
}

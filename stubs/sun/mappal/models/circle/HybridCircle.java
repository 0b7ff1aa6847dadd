// Stand-in for the sun.mappal map library: a circle on a HybridMap. It keeps what it was made from; the
// stand-in map draws no circle.
package sun.mappal.models.circle;

import sun.mappal.models.HybridLatLng;

public class HybridCircle {
    private final HybridLatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;

    public HybridCircle(HybridCircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mStrokeWidth = options.getStrokeWidth();
    }

    public HybridLatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }
}

// Stand-in for the sun.mappal map library: what a circle is made from (HybridMap.addCircle).
package sun.mappal.models.circle;

import sun.mappal.models.HybridLatLng;

public class HybridCircleOptions {
    private HybridLatLng mCenter;
    private double mRadius;
    private int mFillColor;
    private int mStrokeColor;
    private float mStrokeWidth;

    public HybridCircleOptions center(HybridLatLng center) {
        mCenter = center;
        return this;
    }

    /** In metres. */
    public HybridCircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public HybridCircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public HybridCircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public HybridCircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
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

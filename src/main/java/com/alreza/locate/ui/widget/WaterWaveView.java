/*
 * Draws a circle that fills with water from a level between 0 and 1: a filled segment of the
 * circle, and while the wave runs, a moving sine surface clipped to the circle plus a ring
 * outline. setWaterLevel turns the level into the inverted waterLevel, an amplitude and a shift,
 * and onDraw reads all three. startWave posts a message whose handler invalidates and re-posts
 * itself, and each onDraw advances phase so the sine moves. Attaching and detaching the view
 * resumes and stops that loop, and phase is kept in the saved instance state.
 */
package com.alreza.locate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class WaterWaveView extends View {
    private Context context;
    /**
     * Phase step per frame as a fraction of one wavelength, which is the view width, so about 30
     * frames (roughly 1.8 s at 60 ms each) make one full cycle.
     */
    private final float waveFrequency = 0.033f;
    private int strokeWidth = 2;
    /**
     * Subtracted from the chord line dY in onDraw, so -1 moves that line down by one pixel.
     */
    private float waveShift = 0.0f;
    private int waterColor = Color.WHITE;
    private int fillColor = Color.WHITE;
    private int paintAlpha = 255;
    /**
     * Sine amplitude in pixels, 20 until setWaterLevel replaces it.
     */
    private float waveAmplitude = 20.0f;
    /**
     * Stores 1 minus the requested level, as a fraction of the diameter: onDraw fills the whole
     * circle at 1 and draws nothing at 0.
     */
    private float waterLevel = 0.5f;
    private int viewHeight;
    private int viewWidth;
    private Paint strokePaint;
    private Paint wavePaint;
    private Path wavePath;
    private Handler handler;
    /**
     * Animation frame counter, wrapped to zero in onDraw before 2^23 - 1, so it fits the int in
     * SavedState.
     */
    private long phase = 0L;
    private boolean waving = false;

    public WaterWaveView(Context context) {
        super(context);
        this.context = context;
        initPaints(this.context);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(this.context);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(this.context);
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 2.625 gives 7.875 + 0.5, truncated to 8.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The amplitude shrinks away from the middle: level 0.5 gives 10, level 0.9 gives 2, levels 0
     * and 1 give 0, and levels outside 0..1 go negative. waveShift changes only for levels above
     * one half.
     */
    public void setWaterLevel(float level) {
        waterLevel = 1 - level;
        waveAmplitude = 10 - Math.abs(level - 0.5f) / 0.05f;
        if (level > 0.5f) {
            waveShift = -1.0f;
        }
    }

    /**
     * Builds the ring paint in the fixed green at 3 dp width and the fill paint that draws water
     * in XOR mode, then the redraw handler.
     */
    private void initPaints(Context context) {
        waterColor = Color.parseColor("#ff28cc6f");
        strokeWidth = dpToPx(context, 3);
        strokePaint = new Paint();
        strokePaint.setColor(waterColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setAlpha(255);
        strokePaint.setStrokeWidth(strokeWidth);
        wavePaint = new Paint();
        wavePaint.setStrokeWidth(1.0f);
        wavePaint.setColor(fillColor);
        wavePaint.setAlpha(paintAlpha);
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        wavePath = new Path();
        // While waving is true, each message redraws and queues the next one 60 ms later;
        // stopWave, or detaching the view, removes any queued message to end the loop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                    if (waving) {
                        handler.sendEmptyMessageDelayed(0, 60);
                    }
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller measured side is used for both, so 300 by 200 becomes 200 by 200; onDraw
        // depends on a square because it treats viewWidth as the diameter.
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);

        if (width < height) {
            setMeasuredDimension(width, width);
        } else {
            setMeasuredDimension(height, height);
        }
    }

    private int measureSize(int measureSpec, boolean isWidth) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() :
                getPaddingTop() + getPaddingBottom();
        int resultSize;
        // Padding is added only when the size isn't exact; under AT_MOST the result is then capped
        // to the spec size, and under UNSPECIFIED it is left as is.
        if (specMode == MeasureSpec.EXACTLY) {
            resultSize = specSize;
        } else {
            resultSize = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            resultSize += padding;
            if (specMode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    resultSize = Math.min(resultSize, specSize);
                } else {
                    resultSize = Math.min(resultSize, specSize);
                }
            }
        }
        return resultSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw, which builds the circle and wave geometry from these two values.
        viewWidth = w;
        viewHeight = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Everything is drawn upside down, which is why setWaterLevel stores 1 minus the level.
        canvas.rotate(180, viewWidth / 2, viewHeight / 2);
        int width = getWidth();
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        // Distance in pixels from the centre to the water line, and l is its angle on the circle:
        // with viewWidth 200 and waterLevel 0.75, height is 50 and l is asin(0.5), which is 30
        // degrees.
        float height = (float) Math.abs(viewWidth * this.waterLevel - viewWidth / 2);
        float l = (float) (Math.asin(height / (viewWidth / 2)) * 180 / Math.PI);
        if (this.waterLevel == 1) {
            RectF oval = new RectF(0, 0, viewWidth, viewHeight);
            canvas.drawArc(oval, 0, 360, false, wavePaint);
        } else if (this.waterLevel != 0) {
            float s, b;
            // Start angle and sweep of the filled segment cut off by the chord: waterLevel 0.25
            // with l 30 gives an arc from 30 sweeping 120 degrees, while 0.75 gives 330 sweeping
            // 240.
            if (waterLevel > 0.5f) {
                s = 360 - l;
                b = 180 + 2 * l;
            } else {
                s = l;
                b = 180 - 2 * l;
            }
            // The wave is drawn only once the view has a size, since a zero width would divide by
            // zero in the sine.
            if (this.waving && viewWidth != 0 && viewHeight != 0) {
                RectF oval = new RectF(0, 0, viewWidth, viewHeight);
                if (waterLevel >= 0.5f) {
                    canvas.drawArc(oval, s, b, false, wavePaint);
                }
                if (this.phase >= (Long.MAX_VALUE >> 40)) {
                    this.phase = 0L;
                }
                this.phase++;
                // waterHeight is the wave's mid line, and dY puts the chord line at viewHeight
                // times (1 - waterLevel), moved by waveShift.
                float waterHeight = viewHeight * (1 - waterLevel) - waveAmplitude;
                // Half the chord length at that distance from the centre, so x2 is the chord's
                // left end; with radius 100 and height 50, x is about 86.6 and x2 about 13.4.
                float x = (float) Math.sqrt((viewWidth * viewWidth / 4 - height * height));
                float x2 = viewWidth / 2 - x;
                float dY = (waveAmplitude + waterHeight) - waveShift;
                wavePath.reset();
                int s1, b1;
                // Columns span the chord, widened by the amplitude on both sides when waterLevel
                // is one half or less.
                if (waterLevel > 0.5f) {
                    s1 = (int) x2;
                    b1 = (int) (viewWidth - x2);
                } else {
                    s1 = (int) (x2 - waveAmplitude);
                    b1 = (int) (viewWidth - x2 + waveAmplitude);
                }
                for (int oX = s1; oX < b1; oX++) {
                    // Each frame moves the sine by 0.033 of the view width, one wavelength being
                    // the full width.
                    int oY = (int) (waterHeight - waveAmplitude * Math.sin((2.0f * Math.PI * (oX + (this.phase * width) * waveFrequency)) / width));
                    // tempUp and tempDown are the circle's top and bottom edges at column oX.
                    float tempUp = (viewWidth / 2) - (float) Math.sqrt((viewWidth * viewWidth / 4 - (viewWidth / 2 - oX) * (viewWidth / 2 - oX)));
                    float tempDown = (viewWidth / 2) + (float) Math.sqrt(((viewWidth * viewWidth) / 4 - (viewWidth / 2 - oX) * (viewWidth / 2 - oX)));
                    // Each column is a vertical line that stops at the circle edge where the wave
                    // crest would leave the circle.
                    if (waterLevel > 0.5f && oY < tempUp) {
                        canvas.drawLine(oX, tempUp, oX, dY, wavePaint);
                    } else if (waterLevel < 0.5f && oY <= tempDown) {
                        canvas.drawLine(oX, oY, oX, tempDown, wavePaint);
                    } else {
                        if (waterLevel < 0.5f && oY > tempDown) {
                            // wave point lies outside the circle: nothing to draw
                        } else if (waterLevel == 0.5f) {
                            if (oX + 2 * waveAmplitude < b1) {
                                canvas.drawLine(oX + waveAmplitude, oY, oX + waveAmplitude, dY, wavePaint);
                            }
                        } else {
                            canvas.drawLine(oX, oY, oX, dY, wavePaint);
                        }
                    }
                }
                // The radius is inset by half the stroke so the ring stays inside the view's
                // bounds.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - strokeWidth / 2, strokePaint);
            } else {
                RectF oval = new RectF(0, 0, viewWidth, viewHeight);
                canvas.drawArc(oval, s, b, false, wavePaint);
            }
        }
        canvas.restore();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The int cast keeps the value, because onDraw wraps phase well below the int range.
        ss.progress = (int) this.phase;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.phase = ss.progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotated, XOR-mode drawing is done on a software layer, rendered into an off-screen
        // bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // A running wave that was detached starts redrawing again.
        if (waving && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the queued message ends the redraw loop, while waving stays true so
        // onAttachedToWindow can restart it.
        handler.removeMessages(0);
    }

    public void startWave() {
        // Only a stopped wave restarts from phase 0, so repeated calls don't queue extra messages.
        if (!this.waving) {
            phase = 0;
            this.waving = true;
            this.handler.sendEmptyMessage(0);
        }
    }

    public void stopWave() {
        // The view isn't invalidated here, so the last wave frame stays until something else
        // redraws it.
        if (this.waving) {
            this.phase = 0;
            this.waving = false;
            handler.removeMessages(0);
        }
    }

    /**
     * Carries the wave phase across instance-state saves in the int field progress.
     */
    static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

/*
 * Draws a bar chart from two arrays set by the caller: values gives the bar heights and
 * columnNames gives the labels, one column per index. The setters only store the data, and refresh
 * asks for a redraw. onDraw splits the padded width into equal columns and keeps one text line
 * above the bars and one below for labels. It then scales every bar against the same top value.
 */
package com.alreza.locate.smatrband.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A bar chart of one value per column, each bar labelled with its value above and its column name
 * below. Bars are scaled to 100 (the sleep score's top) or to the largest value if that is higher.
 */
public class HistogramChartView extends View {
    /**
     * This is the lowest top of the scale, so small values still draw as short bars instead of
     * filling the height.
     */
    private static final int SCALE_MIN = 100;

    private String[] columnNames = new String[0];
    private int[] values = new int[0];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistogramChartView(Context context) {
        super(context);
        initPaints();
    }

    public HistogramChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HistogramChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        barPaint.setColor(0xFF4FC3F7);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        axisPaint.setColor(0xFFDDDDDD);
        axisPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    public void setColumnName(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public void setList(int[] values) {
        this.values = values;
    }

    /**
     * Redraws with the data set last; safe to call from any thread.
     */
    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The longer array sets the column count. Columns past the end of values get only a name,
        // and columns past the end of columnNames get only a bar.
        int columns = Math.max(values.length, columnNames.length);
        if (columns == 0) {
            return;
        }
        int max = SCALE_MIN;
        for (int value : values) {
            max = Math.max(max, value);
        }
        float textHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft();
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        // With a width of 400, no padding and 4 columns, each column is 100 wide. The bar takes
        // the middle 50 of it.
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) columns;
        float barWidth = columnWidth / 2;
        canvas.drawLine(left, bottom, left + columnWidth * columns, bottom, axisPaint);
        for (int i = 0; i < columns; i++) {
            float centerX = left + columnWidth * i + columnWidth / 2;
            if (i < values.length) {
                // With top 15, bottom 285 and values {50, 120}, max is 120, so the bar for 50 ends
                // at 285 − 270·50/120 = 172.5. The bar for 120 reaches the top.
                float barTop = bottom - (bottom - top) * values[i] / max;
                canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, bottom, barPaint);
                // Subtracting the descent puts the value's baseline just above the bar, so its
                // lowest glyph parts do not overlap it.
                canvas.drawText(String.valueOf(values[i]), centerX, barTop - textPaint.descent(), textPaint);
            }
            if (i < columnNames.length && columnNames[i] != null) {
                canvas.drawText(columnNames[i], centerX, bottom + textHeight - textPaint.descent(), textPaint);
            }
        }
    }
}

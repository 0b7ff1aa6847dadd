/*
 * Builds a price tile in code as a vertical stack of three centred texts over a rounded white
 * GradientDrawable, whose border marks the checked state. setPackage fills the texts and stores
 * the type and listener that a tap reports. setChecked only restyles the border and the selected
 * flag, so keeping just one tile checked is left to the listener.
 */
package com.alreza.locate.ui.me.vip.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One price tile of the purchase screen: the price, the price before discount struck through, and
 * a description. A tap checks the tile and reports its package type; the screen unchecks the
 * other tiles.
 */
public class VipPackageView extends LinearLayout {
    /**
     * Orange serves both as the price text colour and as the checked border colour.
     */
    private static final int COLOR_CHECKED = 0xFFFF9800;
    private static final int COLOR_NORMAL = 0xFFDDDDDD;

    private TextView feeView;
    private TextView oFeeView;
    private TextView descView;
    private GradientDrawable background;
    private int type;
    private OnPackageClickListener listener;

    public VipPackageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(10);
        setPadding(padding, padding, padding, padding);
        feeView = addText(context, 20, COLOR_CHECKED);
        oFeeView = addText(context, 12, Color.GRAY);
        // The paint flag strikes through the original price while keeping the flags the TextView
        // already has.
        oFeeView.setPaintFlags(oFeeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        descView = addText(context, 13, 0xFF333333);
        background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        setBackgroundDrawable(background);
        // Tiles start with the thin grey border of the unchecked state.
        setChecked(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile checks itself before calling out, so it shows as checked even with no
                // listener set; tapping a tile that is already checked reports its type again.
                setChecked(true);
                if (listener != null) {
                    listener.onPackageChecked(VipPackageView.this, type);
                }
            }
        });
    }

    /**
     * The prices are shown as given. An empty original price hides its line.
     */
    public void setPackage(String fee, String oFee, String desc, int type, OnPackageClickListener listener) {
        this.type = type;
        this.listener = listener;
        feeView.setText(fee);
        oFeeView.setText(oFee);
        oFeeView.setVisibility(TextUtils.isEmpty(oFee) ? GONE : VISIBLE);
        descView.setText(desc);
    }

    public void setChecked(boolean checked) {
        // Checked draws a 2dp orange border and unchecked a 1dp grey one, both on the same
        // drawable.
        background.setStroke(dp(checked ? 2 : 1), checked ? COLOR_CHECKED : COLOR_NORMAL);
        setSelected(checked);
    }

    private TextView addText(Context context, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density and cuts the result to an int: at density 2.0,
        // dp(10) is 20; at 1.5, dp(1) gives 1.5, which becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnPackageClickListener {
        void onPackageChecked(View v, int type);
    }
}

package com.alreza.locate.ui.checkin;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;

/**
 * One photo of a lost-person notice, as a square thumbnail. The photo's URL is kept as the view's
 * tag, which the screen reads on a tap to open the photo full size; the picture itself is shown
 * by an inner ImageView, since Glide keeps its own request as the tag of the view it fills.
 */
public class LostImageView extends FrameLayout {
    private ImageView imageView;

    public LostImageView(Context context) {
        super(context);
        int size = dp(80);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, dp(8), 0);
        setLayoutParams(params);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLostImage(String url) {
        setTag(url);
        ImageController.getInstance(getContext()).displayImage(url, imageView, R.drawable.ic_logo_default);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

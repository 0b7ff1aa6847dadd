/*
 * Builds an 80 dp square thumbnail, 8 dp from the next one on its right, with a 24 dp delete mark
 * over its top right corner. setImage fills the picture and stores the image id as the tag. A tap
 * on the mark goes to the listener set by setFunctionOnclick, which gets this whole view so it can
 * read the tag and remove the view.
 */
package com.alreza.locate.ui.checkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A picture about to be published, as a thumbnail with a delete mark in its corner. The picture's
 * uploaded image id is kept as the view's tag, which the screen reads when delete is tapped.
 */
public class PicItemView extends FrameLayout {
    private ImageView imageView;
    private OnPicItemClickListener listener;

    public PicItemView(Context context) {
        super(context);
        int size = dp(80);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, dp(8), 0);
        setLayoutParams(params);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView deleteView = new ImageView(context);
        deleteView.setImageResource(android.R.drawable.ic_delete);
        // The mark is added after the picture, so it is drawn on top of it.
        addView(deleteView, new LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.RIGHT));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, taps on the mark do nothing.
                if (listener != null) {
                    listener.onDelClick(PicItemView.this);
                }
            }
        });
    }

    public void setImage(Bitmap bitmap, String imageId) {
        imageView.setImageBitmap(bitmap);
        setTag(imageId);
    }

    public void setFunctionOnclick(OnPicItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Converts dp to pixels and truncates the result; at density 2.0, dp(80) gives 160 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnPicItemClickListener {
        void onDelClick(View view);
    }
}

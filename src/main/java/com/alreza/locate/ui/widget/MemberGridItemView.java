/*
 * The constructor builds the whole tile in code: a 48 dp square frame with the avatar and the two
 * marks layered on it, then a one-line name capped at 64 dp. Both marks start hidden. The images
 * array, indexed by the public constants, is the only handle callers get to the image views, so
 * avatar loading goes through getImageView(IMAGE_AVATAR).
 */
package com.alreza.locate.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.locate.R;

/**
 * One member tile: the round avatar with a creator mark at its top left and a VIP mark at its
 * bottom right, and the name below. The tile's images are numbered: IMAGE_CREATOR, IMAGE_VIP and
 * IMAGE_AVATAR. A click reports the tile itself, so the listener can read the tile's tag.
 */
public class MemberGridItemView extends LinearLayout {
    public static final int IMAGE_CREATOR = 0;
    public static final int IMAGE_VIP = 1;
    public static final int IMAGE_AVATAR = 2;

    /**
     * Three slots, one per IMAGE_ constant, all filled in the constructor.
     */
    private final ImageView[] images = new ImageView[3];
    private final TextView nameView;

    public MemberGridItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);
        int avatarSize = dp(48);
        FrameLayout frame = new FrameLayout(context);
        // The avatar is added first because FrameLayout draws children in order, so the marks are
        // drawn over it.
        images[IMAGE_AVATAR] = new CircleImageView(context);
        images[IMAGE_AVATAR].setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(images[IMAGE_AVATAR], new FrameLayout.LayoutParams(avatarSize, avatarSize));
        images[IMAGE_CREATOR] = new ImageView(context);
        images[IMAGE_CREATOR].setImageResource(R.drawable.widget_mark_creator);
        frame.addView(images[IMAGE_CREATOR], new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        images[IMAGE_VIP] = new ImageView(context);
        images[IMAGE_VIP].setImageResource(R.drawable.widget_mark_vip);
        frame.addView(images[IMAGE_VIP], new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        // The frame is exactly the avatar's size, so the TOP|LEFT and BOTTOM|RIGHT gravities place
        // the marks on the avatar's square corners, outside its circular clip.
        addView(frame, new LayoutParams(avatarSize, avatarSize));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Caps the name's width so a long name ends in an ellipsis instead of widening the tile.
        nameView.setMaxWidth(dp(64));
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(4);
        addView(nameView, nameParams);
        // Marks start GONE; callers show them per member with showCreatorMark and setVip.
        hideCreatorMark();
        setVip(false);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 1.5 is 9 + 0.5 = 9.5, which truncates to 9;
        // 48 dp at density 2 is 96 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /** One of the tile's images: IMAGE_CREATOR, IMAGE_VIP or IMAGE_AVATAR. */
    public ImageView getImageView(int index) {
        // No range check: an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return images[index];
    }

    public void showCreatorMark() {
        images[IMAGE_CREATOR].setVisibility(VISIBLE);
    }

    public void hideCreatorMark() {
        images[IMAGE_CREATOR].setVisibility(GONE);
    }

    public void setVip(boolean vip) {
        images[IMAGE_VIP].setVisibility(vip ? VISIBLE : GONE);
    }

    public void setOnMemberViewClickListener(final MemberViewClickListener listener) {
        // A null listener removes the click handler; otherwise every click on the tile, including
        // taps on its children that do not handle clicks, is reported.
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemberViewClick(MemberGridItemView.this);
            }
        });
    }

    public interface MemberViewClickListener {
        void onMemberViewClick(View child);
    }
}

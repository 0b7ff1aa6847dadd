package com.alreza.locate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.group.MemberModel;

import java.util.List;

/**
 * A horizontal, scrolling row of round icons: the members' avatars, then any icons added after
 * them. Each icon can carry an unread dot. The selected icon is drawn opaque and the others
 * faded. A tap selects the icon and reports its index. The owner supplies the ImageController
 * that loads the avatars and the LayoutInflater that builds the icons.
 */
public class PagerSlidingIconStrip extends HorizontalScrollView {
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout iconsContainer;
    private ImageController imageController;
    private LayoutInflater inflater;
    private OnIconSelectedListener listener;

    public PagerSlidingIconStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingIconStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsContainer = new LinearLayout(context);
        iconsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(iconsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageController(ImageController imageController) {
        this.imageController = imageController;
    }

    public void setLayoutInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setOnIconSelectedListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    /** Replaces every icon with the members' avatars, in list order. */
    public void setIconList(List<MemberModel> members) {
        iconsContainer.removeAllViews();
        for (int i = 0; i < members.size(); i++) {
            View icon = createIcon(i, true);
            imageController.displayImage(members.get(i).getImgID(), (ImageView) icon.findViewById(R.id.iv_strip_icon));
        }
    }

    /**
     * Adds an icon showing a drawable at index (at the end when index is past it).
     *
     * @param clickable whether a tap on it is reported
     */
    public void addIcon(int index, int drawableRes, boolean clickable) {
        View icon = createIcon(index, clickable);
        ((ImageView) icon.findViewById(R.id.iv_strip_icon)).setImageResource(drawableRes);
    }

    private View createIcon(int index, boolean clickable) {
        final View icon = inflater.inflate(R.layout.widget_icon_strip_item, iconsContainer, false);
        icon.setAlpha(UNSELECTED_ALPHA);
        iconsContainer.addView(icon, Math.min(Math.max(index, 0), iconsContainer.getChildCount()));
        if (clickable) {
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = iconsContainer.indexOfChild(icon);
                    setSelectedIndex(position);
                    if (listener != null) {
                        listener.onIconSelected(position);
                    }
                }
            });
        }
        return icon;
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < iconsContainer.getChildCount(); i++) {
            View icon = iconsContainer.getChildAt(i);
            icon.setSelected(i == index);
            icon.setAlpha(i == index ? 1f : UNSELECTED_ALPHA);
        }
    }

    /** Shows the unread dot on the icon at index. Rebuilding the icons clears every dot. */
    public void setUnReadVisible(int index) {
        View icon = iconsContainer.getChildAt(index);
        if (icon != null) {
            icon.findViewById(R.id.iv_strip_unread).setVisibility(VISIBLE);
        }
    }

    /** Scrolls so that the icon at index stands in the middle, moved by offset pixels. */
    public void scrollToIcon(final int index, final int offset) {
        final View icon = iconsContainer.getChildAt(index);
        if (icon == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(icon.getLeft() + offset - (getWidth() - icon.getWidth()) / 2, 0);
            }
        });
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int pos);
    }
}

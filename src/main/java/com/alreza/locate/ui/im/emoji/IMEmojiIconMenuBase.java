package com.alreza.locate.ui.im.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the emoji menu: holds the listener that receives taps on an emoji and on the delete
 * key.
 */
public class IMEmojiIconMenuBase extends LinearLayout {
    protected EmojiMenuListener listener;

    public IMEmojiIconMenuBase(Context context) {
        super(context);
    }

    public IMEmojiIconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EmojiMenuListener listener) {
        this.listener = listener;
    }

    public interface EmojiMenuListener {
        void onExpressionClicked(IMEmojiIcon emojicon);

        void onDeleteImageClicked();
    }
}

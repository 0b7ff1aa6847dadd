package com.alreza.locate.ui.im.imutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.alreza.locate.ui.im.emoji.IMEmojiIcon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat emoji table. A message carries each emoji as a three-character key, "[" + one letter +
 * "]", and is shown with the emoji drawn in place of the key. The text itself keeps the key, so
 * deleting an emoji removes all three characters.
 */
public class SmileUtils {
    private static final String KEY_LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Code points shown for the keys "[a]" to "[z]", in letter order.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F914, 0x1F62D,
            0x1F621, 0x1F631, 0x1F634, 0x1F637, 0x1F622, 0x1F605, 0x1F609, 0x1F44D, 0x1F44E,
            0x1F44F, 0x1F64F, 0x1F4AA, 0x1F44C, 0x2764, 0x1F494, 0x1F339, 0x1F389
    };
    private static final Pattern KEY_PATTERN = Pattern.compile("\\[.\\]");
    private static final Map<String, String> emoticons = new LinkedHashMap<>();

    static {
        for (int i = 0; i < KEY_LETTERS.length(); i++) {
            emoticons.put("[" + KEY_LETTERS.charAt(i) + "]", new String(Character.toChars(EMOJI_CODE_POINTS[i])));
        }
    }

    /**
     * Every emoji of the table, in key order, for the emoji menu.
     */
    public static IMEmojiIcon[] getData() {
        IMEmojiIcon[] icons = new IMEmojiIcon[emoticons.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : emoticons.entrySet()) {
            icons[i++] = new IMEmojiIcon(entry.getKey(), entry.getValue());
        }
        return icons;
    }

    public static boolean containsKey(String key) {
        return emoticons.containsKey(key);
    }

    /**
     * Returns the text with every known key drawn as its emoji. Unknown keys stay as typed.
     */
    public static CharSequence getSmiledText(Context context, String text) {
        Spannable spannable = new SpannableString(text);
        Matcher matcher = KEY_PATTERN.matcher(text);
        while (matcher.find()) {
            String emoji = emoticons.get(matcher.group());
            if (emoji != null) {
                spannable.setSpan(new EmojiSpan(emoji), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Draws one emoji character in place of the key it covers, in the text's own paint.
     */
    private static class EmojiSpan extends ReplacementSpan {
        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}

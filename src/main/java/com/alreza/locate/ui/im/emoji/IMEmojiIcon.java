package com.alreza.locate.ui.im.emoji;

/**
 * One emoji of the chat menu. emojiText is the key written into a message, such as "[a]";
 * emoji is the character shown for it.
 */
public class IMEmojiIcon {
    /**
     * NORMAL emoji are inserted into the text. BIG_EXPRESSION stands for a sticker that is sent as
     * a message of its own.
     */
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private String emojiText;
    private String emoji;
    private Type type;

    public IMEmojiIcon(String emojiText, String emoji) {
        this.emojiText = emojiText;
        this.emoji = emoji;
        this.type = Type.NORMAL;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getEmoji() {
        return emoji;
    }

    public Type getType() {
        return type;
    }
}

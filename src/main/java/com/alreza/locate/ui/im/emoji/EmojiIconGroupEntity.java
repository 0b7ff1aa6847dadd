package com.alreza.locate.ui.im.emoji;

import java.util.List;

/**
 * A set of emoji shown together in the emoji menu, with the drawable that stands for the set.
 */
public class EmojiIconGroupEntity {
    private int icon;
    private List<IMEmojiIcon> emojiconList;

    public EmojiIconGroupEntity(int icon, List<IMEmojiIcon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public List<IMEmojiIcon> getEmojiconList() {
        return emojiconList;
    }
}

/*
 * Stand-in for the Tencent XG push SDK: a pass-through message, its text and its custom
 * content (JSON).
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private String content;
    private String customContent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }
}

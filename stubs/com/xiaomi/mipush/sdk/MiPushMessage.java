/*
 * Stand-in for the Xiaomi MiPush SDK: a pushed message, its text and its extra key/values.
 */
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private String content;
    private Map<String, String> extra;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}

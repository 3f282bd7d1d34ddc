/*
 * Immutable holder for a push message's title, content and custom content. It is also the base
 * class of the notification results, which add their own fields.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * An in-app (text) push message.
 */
public class PushTextResult {
    private final String title;
    private final String content;
    private final String customContent;

    public PushTextResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}

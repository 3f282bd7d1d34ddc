package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Part of the Tencent TPNS stand-in (no registry serves TPNS): what every message and
 * notification result carries.
 */
abstract class XGPushBaseMessage implements Serializable {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushBaseMessage(String title, String content, String customContent) {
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}

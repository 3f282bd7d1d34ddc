/*
 * Holds the title, content and custom content that every push kind shares. The fields are
 * immutable, and toString prints all three under the concrete subclass's simple name.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * What every push message that XGReceiver hands on has. The kinds do not extend each other, as
 * the overseas SDK tells them apart by type.
 */
public abstract class XGPushMessage {
    private final String title;
    private final String content;
    private final String customContent;

    /**
     * The constructor is package-private, so only the message kinds in this package can build one.
     */
    XGPushMessage(String title, String content, String customContent) {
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
        // Null fields print as "null", for example "XGPushTextMessage[title=null, content=hi,
        // customContent=null]".
        return getClass().getSimpleName() + "[title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}

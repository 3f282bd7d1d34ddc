/*
 * Adds the notification's activity to the title, content and custom content held by
 * PushTextResult.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * A notification that was shown.
 */
public class PushNotifactionResult extends PushTextResult {
    private final String activity;

    public PushNotifactionResult(String title, String content, String customContent, String activity) {
        super(title, content, customContent);
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }
}

/*
 * Ties each fixed report event to the channel it belongs to. Every constant shown maps to the
 * Adjust channel, so isAdjust is true for all of them and isFaceebook is true for none.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The fixed events of HLSdk.reportData(EventReportType, ...). The value starts the key of the
 * event's token in the build info's third info.
 */
public enum EventReportType {
    ADJUST_REPORT_ENTERSERVER(EventReportChannel.ADJUST),
    ADJUST_REPORT_CURRENTLEVEL(EventReportChannel.ADJUST),
    ADJUST_REPORT_BEGINNERGUIDE(EventReportChannel.ADJUST),
    ADJUST_REPORT_TOPURCHASE(EventReportChannel.ADJUST);

    private final EventReportChannel channel;

    EventReportType(EventReportChannel channel) {
        this.channel = channel;
    }

    /**
     * The value is the constant's own name, for example ADJUST_REPORT_TOPURCHASE.
     */
    public String getValue() {
        return name();
    }

    public boolean isAdjust() {
        return channel == EventReportChannel.ADJUST;
    }

    public boolean isFaceebook() {
        return channel == EventReportChannel.FACEBOOK;
    }
}

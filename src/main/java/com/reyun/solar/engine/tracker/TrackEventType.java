/*
 * Event kinds. getName supplies the _type value in each event's JSON, and the constant itself is
 * the key the SpManager log count is read by.
 */
package com.reyun.solar.engine.tracker;

/**
 * 事件类型，typeName 是上报给接收端的类型名
 */
public enum TrackEventType {
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("app_install"),
    TRACK_EVENT_TYPE_APPLICATION_START("app_start"),
    TRACK_EVENT_TYPE_APPLICATION_START_SINGLE("app_start_single"),
    TRACK_EVENT_TYPE_APPLICATION_QUIT("app_quit"),
    TRACK_EVENT_TYPE_USER_SET("user_set"),
    TRACK_EVENT_TYPE_CUSTOM("custom"),
    TRACK_EVENT_TYPE_PAY("pay");

    private final String typeName;

    TrackEventType(String typeName) {
        this.typeName = typeName;
    }

    public String getName() {
        return typeName;
    }
}

/*
 * Immutable event handed to SolarEngineManager.track, which serializes it at once. The property
 * objects are kept by reference, not copied, so changes a caller makes to them before track runs
 * are sent. Null property objects are sent as empty ones.
 */
package com.reyun.solar.engine.tracker;

import org.json.JSONObject;

/**
 * 一条待上报的事件：类型、事件名、开发者传入的属性和SDK预置的属性（可为null）
 */
public final class TrackEvent {
    private final TrackEventType type;
    private final String eventName;
    private final JSONObject customProperties;
    private final JSONObject presetProperties;

    public TrackEvent(TrackEventType type, String eventName, JSONObject customProperties, JSONObject presetProperties) {
        this.type = type;
        this.eventName = eventName;
        this.customProperties = customProperties;
        this.presetProperties = presetProperties;
    }

    public TrackEventType getType() {
        return type;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public JSONObject getPresetProperties() {
        return presetProperties;
    }
}

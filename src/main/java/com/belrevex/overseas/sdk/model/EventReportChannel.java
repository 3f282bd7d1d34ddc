/*
 * Names the channels an event can be reported to, one constant each.
 */
package com.belrevex.overseas.sdk.model;

/**
 * Where an event is reported.
 */
public enum EventReportChannel {
    ADJUST,
    FACEBOOK,
    FIREBASE
}

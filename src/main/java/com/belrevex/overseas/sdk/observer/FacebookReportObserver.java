/*
 * Registers itself with the given subject when it is constructed. It then sends each event it
 * receives to Facebook through FacebookReflectUtil, passing the event name and its arguments
 * unchanged.
 */
package com.belrevex.overseas.sdk.observer;

import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.reflection.FacebookReflectUtil;

import java.util.TreeMap;

/**
 * Facebook app events: every event under its own name, with all its arguments.
 */
public class FacebookReportObserver extends AbstractObserver {

    public FacebookReportObserver(Subject subject) {
        // Registering from the constructor means the subject holds this observer as soon as it is
        // created.
        subject.addObserver(this);
    }

    @Override
    protected String getChannelName() {
        // FACEBOOK, the name used in failure logs and in token keys.
        return EventReportChannel.FACEBOOK.toString();
    }

    @Override
    protected boolean hasEventArg(String eventName, String keyName) {
        // Every argument is kept, with none filtered out.
        return true;
    }

    @Override
    protected String convertEventArgName(String eventArgName) {
        return eventArgName;
    }

    @Override
    protected void reportEvent(String token, TreeMap<String, String> eventArgMap) {
        FacebookReflectUtil.getInstance().logEvent(token, eventArgMap);
    }

    @Override
    protected boolean isSdkEvent(String eventName) {
        // Always false, so getToken never looks up a configured token and the event name is used
        // as given.
        return false;
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> argMap) {
    }
}

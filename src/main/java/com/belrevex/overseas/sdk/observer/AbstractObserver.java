/*
 * Gives every report channel one shared update path. It copies the arguments, lets the subclass
 * add its extras, filters and renames them, picks a token, and hands both to the subclass's
 * reportEvent. Subclasses supply only the channel-specific steps, and any exception on the way is
 * logged and swallowed.
 */
package com.belrevex.overseas.sdk.observer;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reports an event to one channel. Each event gets the channel's extra data, keeps only the
 * arguments the channel allows for it, under the channel's names, and goes out under its token.
 * The token of one of the channel's own events (isSdkEvent) is the build info's third info value
 * under "CHANNEL_EVENT" (for example ADJUST_LEVEL_UP); any other event, and an own event with no
 * such value, uses its converted name (for example Firebase's "2" becomes enter_server).
 */
public abstract class AbstractObserver {

    protected abstract String getChannelName();

    protected abstract boolean hasEventArg(String eventName, String keyName);

    protected abstract String convertEventArgName(String eventArgName);

    protected abstract void reportEvent(String token, TreeMap<String, String> eventArgMap);

    protected abstract boolean isSdkEvent(String eventName);

    protected abstract void putExtraData(String eventName, TreeMap<String, String> argMap);

    /**
     * A failure only drops this channel's report of the event; the caller's params stay as given.
     */
    public void update(String eventName, TreeMap<String, String> params) {
        try {
            // A null map becomes an empty one, so an event with no arguments is still reported.
            TreeMap<String, String> args = params == null ? new TreeMap<String, String>() : new TreeMap<>(params);
            putExtraData(eventName, args);
            TreeMap<String, String> eventArgs = new TreeMap<>();
            // Keys are checked under their original names and renamed afterwards. If two keys
            // convert to the same name, the one later in sorted key order wins.
            for (Map.Entry<String, String> arg : args.entrySet()) {
                if (hasEventArg(eventName, arg.getKey())) {
                    eventArgs.put(convertEventArgName(arg.getKey()), arg.getValue());
                }
            }
            reportEvent(getToken(eventName), eventArgs);
        } catch (Exception e) {
            LogUtil.e(getChannelName() + " report of " + eventName + " failed", e);
        }
    }

    private String getToken(String eventName) {
        // Without build info the lookup is skipped and the converted event name is used.
        if (isSdkEvent(eventName) && BuildPackageInfo.getInstance() != null) {
            Object token = BuildPackageInfo.getInstance().getThirdInfo().get(getChannelName() + "_" + eventName);
            if (token != null) {
                // A value of any type is turned into text with toString.
                return token.toString();
            }
        }
        // The event name goes through the same conversion as the argument names.
        return convertEventArgName(eventName);
    }
}

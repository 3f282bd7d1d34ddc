/*
 * Turns SDK events into Adjust events, with a per-event whitelist of argument keys and a renaming
 * table for key names. The constructor registers the observer with the subject. The overridden
 * hooks tell AbstractObserver which events belong to the SDK, which keys each event accepts, how
 * to rename them and how to add device and user data. reportEvent sends the result through
 * AdjustReflectUtil only when that wrapper has an instance.
 */
package com.belrevex.overseas.sdk.observer;

import OpenUDID.OpenUDID_manager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Adjust 数据上报
 */

public class AdjustReportObserver extends AbstractObserver {
    private Subject subject;


    public AdjustReportObserver(Subject subject) {
        this.subject = subject;
        subject.addObserver(this);
    }

    /**
     * Keys missing from this table keep their own names. For example, "LEVEL" becomes
     * "ADJUST_REPORT_LEVEL", while "DESCRIPTION" stays as it is.
     */
    private HashMap<String,String> eventArgNameMap = new HashMap<String, String>(){{
        put("LEVEL","ADJUST_REPORT_LEVEL");
        put("DEVICE_ID","bi_device_id");
        put("GPS_ADID","bi_gps_adid");
        put("UID","uid");
    }};

    /**
     * Lists the argument keys allowed for each known event. Only LEVEL_UP accepts "LEVEL", and
     * UNLOCKED_ACHIEVEMENT accepts only "DESCRIPTION".
     */
    private HashMap<String, List<String>> eventArgMap = new HashMap<String, List<String>>(){{
        put("OPEN_APP",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("COMPLETED_REGISTRATION",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("UPDATE_COMPLETED",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("ENTER_SERVER",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("CREATE_ROLE",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("COMPLETE_BEGINNER_GUIDE",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("TO_PURCHASE",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("LEVEL_UP",  new ArrayList<String>(){{add("LEVEL");add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("LOGIN",  new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
        put("UNLOCKED_ACHIEVEMENT", new ArrayList<String>(){{add("DESCRIPTION");}});
        put("FRIST_CHARGE", new ArrayList<String>(){{add("DEVICE_ID");add("GPS_ADID");add("UID");}});
    }};

    @Override
    protected boolean hasEventArg(String eventName, String keyName) {
        // An event missing from the whitelist accepts every key. A listed event accepts only its
        // own keys, so "LEVEL" returns true for LEVEL_UP and false for OPEN_APP.
        if(!eventArgMap.containsKey(eventName)) {
            return true;
        }
        if(eventArgMap.get(eventName).contains(keyName)) {
            return true;
        }
        return false;
    }

    @Override
    public String getChannelName() {
        return EventReportChannel.ADJUST.toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected String convertEventArgName(String eventArgName) {
        if(eventArgNameMap.containsKey(eventArgName)) {
            return eventArgNameMap.get(eventArgName);
        }
        return eventArgName;
    }

    @Override
    protected void reportEvent(String token, TreeMap<String, String> eventArgMap) {
        // If the Adjust wrapper has no instance, the event is dropped without any log.
        if(AdjustReflectUtil.getInstance() != null) {
            AdjustReflectUtil.getInstance().Adjust_trackEvent(token,eventArgMap);
        }
    }


    @Override
    protected boolean isSdkEvent(String eventName) {
        return eventArgMap.containsKey(eventName);
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> argMap) {
        String bi_device_id = null;
        String uid = null;
        // The device id is left null unless OpenUDID has finished initializing. The Google
        // advertising id is read from a static field on HLSdk.
        if(OpenUDID_manager.isInitialized()) {
            bi_device_id = OpenUDID_manager.getOpenUDID();
        }
        if (BelrevexChannelInfo.getInstance() != null) {
            // The uid is turned into a string from the current login session's user.
            uid = "" + BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
        }

        argMap.put("DEVICE_ID", bi_device_id);
        argMap.put("GPS_ADID", HLSdk.googleADID);
        argMap.put("UID",  uid);
    }
}

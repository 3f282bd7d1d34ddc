/*
 * Reports SDK events to Firebase Analytics through reflection, so the module works whether or not
 * Firebase is on the classpath. The constructor looks up FirebaseAnalytics.getInstance and
 * logEvent once and then registers with the subject. Static tables give each event's allowed
 * argument keys, rename keys and numeric event codes, and mark the keys that are sent as longs.
 * reportEvent builds a Bundle from the sorted argument map and calls logEvent. putExtraData adds
 * the current uid where the event accepts it.
 */
package com.belrevex.overseas.sdk.observer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * firebase 数据上报
 */
public class FirebaseReportObserver extends AbstractObserver {

    private final Subject subject;
    private final Context context;
    /**
     * Both reflective handles stay null when the Firebase class or its methods cannot be found.
     * reportEvent then builds the bundle and discards it.
     */
    private Object mFirebaseAnalytics;
    private Method logEvent;

    public FirebaseReportObserver(Context context, Subject subject){
        this.subject = subject;
        this.context = context;
        try {
            Class<?> aClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            mFirebaseAnalytics = aClass.getMethod("getInstance",Context.class).invoke(null,context);
            logEvent = aClass.getMethod("logEvent",String.class,Bundle.class);
        } catch (Exception e) {
            LogUtil.print("无Firebase模块");
        }
        subject.addObserver(this);
    }

    /**
     * Maps each event name or numeric code to the argument keys it may carry. Keys use their SDK
     * names, such as "ROLE_ID", and are renamed afterward by eventArgNameMap.
     */
    private static final HashMap<String, List<String>> eventArgMap = new HashMap<String, List<String>>() {{
        //解锁成就
        List<String> list = new ArrayList<>();
        list.add("achievement_id");
        put("unlock_achievement", list);

        //完成新手引导
        list = new ArrayList<>();
        list.add("uid");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("tutorial_complete", list);

        //开始新手引导
        list = new ArrayList<>();
        list.add("uid");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("tutorial_begin", list);

        //花费虚拟货币
        list = new ArrayList<>();
        list.add("item_name");
        list.add("virtual_currency_name");
        list.add("value");
        list.add("uid");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("spend_virtual_currency", list);

        //赚取虚拟货币
        list = new ArrayList<>();
        list.add("virtual_currency_name");
        list.add("value");
        list.add("uid");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("earn_virtual_currency", list);

        //选择内容
        list = new ArrayList<>();
        list.add("content_type");
        list.add("item_id");
        put("select_content", list);

        //传送排行榜分数
        list = new ArrayList<>();
        list.add("level");
        list.add("character");
        list.add("score");
        list.add("uid");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("post_score", list);

        list = new ArrayList<>();
        list.add("character");
        list.add("level");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("uid");
        put("4", list);

        //加入组队
        list = new ArrayList<>();
        list.add("group_id");
        list.add("uid");
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("join_group", list);

        //登录
        list = new ArrayList<>();
        list.add("method");
        list.add("uid");
        put("login", list);

        //进入服务器
        list = new ArrayList<>();
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ROLE_ID");
        put("2", list);

        //创建角色
        list = new ArrayList<>();
        list.add("ROLE_ID");
        list.add("ROLE_NAME");
        list.add("ZONE_ID");
        list.add("ZONE_NAME");
        put("4", list);

        //到购买
        list = new ArrayList<>();
        list.add("itemId");
        list.add("uid");
        put("8", list);

        // 打开购买
        list = new ArrayList<>();
        list.add("itemId");
        list.add("uid");
        put("open_purchase", list);
    }};

    /**
     * Renames SDK argument keys to Firebase parameter names and numeric event codes to Firebase
     * event names. For example, "ZONE_ID" becomes "server_id" and "8" becomes "to_purchase".
     */
    private static final HashMap<String, String> eventArgNameMap = new HashMap<String, String>() {{
        put("ZONE_ID", "server_id");
        put("ZONE_NAME", "server_name");
        put("ROLE_ID", "role_id");
        put("ROLE_NAME", "role_name");
        put("ROLE_LEVEL", "role_level");
        put("VIP", "vip");
        put("2", "enter_server");
        put("4", "create_role");
        put("5", "level_up");
        put("6", "choose_server");
        put("7", "choose_role");
        put("8", "to_purchase");
        put("9", "custom");
    }};

    /**
     * Values under these parameter names are sent as longs when they parse as numbers, and as
     * strings when they do not.
     */
    private static final List<String> longKey = new ArrayList<String>(){{
        add("level");
        add("score");
        add("value");
    }};

    @Override
    protected String getChannelName() {
        return EventReportChannel.FIREBASE.toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected boolean hasEventArg(String eventName, String keyName) {
        List<String> keys = eventArgMap.get(eventName);
        // Events missing from the table accept any key. For example, "uid" returns false for
        // "select_content" and true for "login".
        return keys == null || keys.contains(keyName);
    }

    @Override
    protected String convertEventArgName(String eventArgName) {
        // Names missing from the table are lowercased with the English locale, so "ITEM_ID"
        // becomes "item_id".
        return eventArgNameMap.containsKey(eventArgName)? eventArgNameMap.get(eventArgName) : eventArgName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected void reportEvent(String token, TreeMap<String, String> param) {
        Bundle bundle = new Bundle();
        if(param != null && !param.isEmpty())
            for(String key : param.keySet()){
                String value = param.get(key);
                // Null or empty values are left out of the bundle entirely.
                if(TextUtils.isEmpty(value)) continue;
                // For level_up, the role level is sent under "level", which makes it a long key. A
                // role_level of "12" therefore becomes putLong("level", 12).
                if("level_up".equals(token) && "role_level".equals(key)) key = "level";
                if(longKey.contains(key)) {
                    try {
                        // A value that is not a number, such as "abc" under "score", throws
                        // NumberFormatException. The exception is swallowed, and the value falls
                        // through to putString.
                        long l = Long.valueOf(value);
                        bundle.putLong(key,l);
                        continue;
                    }catch (Exception e){}
                }
                bundle.putString(key,value);
            }
        if(logEvent != null && mFirebaseAnalytics != null) {
            try {
                // Errors thrown by the reflective call are caught and logged, so a Firebase
                // failure never reaches the caller.
                logEvent.invoke(mFirebaseAnalytics, token, bundle);
            } catch (Exception e) {
                LogUtil.print("无Firebase模块");
            }
        }
    }

    @Override
    protected boolean isSdkEvent(String eventName) {
        return eventArgMap.containsKey(eventName);
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> argMap) {
        if (BelrevexChannelInfo.getInstance() != null) {
            Long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
            // The uid is added only when it is set, non-zero and accepted by hasEventArg. "login"
            // gets it because it lists "uid", "2" does not list it, and events missing from the
            // table accept any key.
            if(uid != null && uid != 0L && hasEventArg(eventName, "uid")) {
                argMap.put("uid", "" + uid);
            }
        }
    }
}

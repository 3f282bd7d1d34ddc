/*
 * Holds one account's data as the server sends it. Most fields have only getters, so this class
 * never changes them after they are set. It is Serializable so it can travel inside LoginInfo in
 * intents. isBindEmailOrPhone asks HLSdk which contact field counts for this package.
 */
package com.belrevex.overseas.sdk.model;

import android.app.Activity;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.HLSdk;

import java.io.Serializable;
import java.util.Map;

/**
 * An account as the account server gives it.
 */
public class User implements Serializable {
    private Long uid;
    private String username;
    private String email;
    private String phone;
    private String nikeName;
    /** the server's token for quick logins */
    private String accessToken;
    /** the third party the account logged in through, and its id there */
    private String channel;
    private String channelUid;
    /** a guest's recovery id and code */
    private String recovery_id;
    private String recovery_code;
    /** 0 bound, 1 the account is already bound, 2 the channel account is used, 3 a new account */
    private Integer bindChannelTag;
    /**
     * getExtendInfo returns this map itself, not a copy, so callers can change what the user
     * holds.
     */
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * The server gave this user a uid.
     */
    public boolean isLoginedUser() {
        // Both checks are needed. A null uid, or one of 0 or below, counts as not logged in: uid 0
        // gives false and uid 42 gives true.
        return uid != null && uid > 0;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The package binds a phone or an email (HLSdk.isPhone); whether this user has it bound.
     */
    public boolean isBindEmailOrPhone(Activity activity) {
        // The HLSdk flag picks the field. In a phone package, an account that has only an email
        // still counts as unbound.
        return !TextUtils.isEmpty(HLSdk.isPhone(activity) ? phone : email);
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getRecovery_id() {
        return recovery_id;
    }

    public String getRecovery_code() {
        return recovery_code;
    }

    public Integer getBindChannelTag() {
        return bindChannelTag;
    }

    public Map<String, Object> getExtendInfo() {
        // Returned as is, so null when the server sent no extended info.
        return extendInfo;
    }

    @Override
    public String toString() {
        // Leaves out the token, email, phone and recovery fields, so logging a user shows only
        // uid, username and channel.
        return "User{uid=" + uid + ", username=" + username + ", channel=" + channel + "}";
    }
}

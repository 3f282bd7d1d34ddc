/*
 * Login data that fastjson builds from the data of the validateSid answer. It is kept in
 * AbstractChannelInterfaceImpl.userLoginResponse and handed to the game.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

/**
 * The login that the game gets: the uid, the channel's uid and name, the token, the nickname and
 * the extend info.
 */
public class UserLoginResponse {
    /**
     * Boxed, so a missing uid stays null; saveCallbackInfo then sends the text "null".
     */
    private Long uid;
    private String channelUid;
    private String channel;
    private String accessToken;
    private String nickName;
    /**
     * Null when the answer carried no extendInfo.
     */
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }
}

package com.belrevex.overseas.sdk.model;

/**
 * The channel's settings that the account server gives at init, and the current login. One
 * shared instance, set by init; null before.
 */
public class BelrevexChannelInfo {
    private static BelrevexChannelInfo instance;

    private boolean debug;
    private boolean useAiHelp;
    private boolean useThirdPay;
    private String biGameId;
    private transient LoginInfo userLoginInfo;

    public static void init(BelrevexChannelInfo channelInfo) {
        instance = channelInfo;
    }

    public static BelrevexChannelInfo getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isUseAiHelp() {
        return useAiHelp;
    }

    public boolean isUseThirdPay() {
        return useThirdPay;
    }

    public String getBiGameId() {
        return biGameId;
    }

    public LoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public void setUserLoginInfo(LoginInfo userLoginInfo) {
        this.userLoginInfo = userLoginInfo;
    }
}

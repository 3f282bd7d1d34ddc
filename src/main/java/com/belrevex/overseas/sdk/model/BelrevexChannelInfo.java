/*
 * Holds the channel settings from the account server plus the current login, in one shared
 * instance. init stores the given object as it is, and getInstance returns null until then. The
 * two transient fields are runtime state set by the login flow, not server settings.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The channel's settings that the account server gives at init, and the current login. One
 * shared instance, set by init; null before.
 */
public class BelrevexChannelInfo {
    /**
     * Null until init; each call to init replaces it.
     */
    private static BelrevexChannelInfo instance;

    private boolean debug;
    private boolean useAiHelp;
    private boolean useThirdPay;
    private String biGameId;
    /** the login view (else the headless auto login), the float button, the login screens' brand */
    private boolean showLoginView;
    private boolean showFloatWindow;
    private int uitype;
    /** the third-party logins offered, and whether Facebook is asked for the email */
    private boolean showFBLogin;
    private boolean showGoogleLogin;
    private boolean showTwitterLogin;
    private boolean showVKLogin;
    /** the switch by recovery id and code */
    private boolean showYJM;
    private boolean facebookNeedEmail;
    /** the account that this device's guest was bound to, and its name and email (never null) */
    private String currentDeviceBindAccount;
    private User bindLoginInfo;
    /**
     * transient marks these two as runtime state rather than settings; serializers that honor the
     * modifier skip them.
     */
    private transient boolean clientShow;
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

    public boolean isShowLoginView() {
        return showLoginView;
    }

    public boolean isShowFloatWindow() {
        return showFloatWindow;
    }

    public int getUitype() {
        return uitype;
    }

    public boolean isShowFBLogin() {
        return showFBLogin;
    }

    public boolean isShowGoogleLogin() {
        return showGoogleLogin;
    }

    public boolean isShowTwitterLogin() {
        return showTwitterLogin;
    }

    public boolean isShowVKLogin() {
        return showVKLogin;
    }

    public boolean isShowYJM() {
        return showYJM;
    }

    public boolean isFacebookNeedEmail() {
        return facebookNeedEmail;
    }

    public String getCurrentDeviceBindAccount() {
        return currentDeviceBindAccount;
    }

    public User getBindLoginInfo() {
        return bindLoginInfo;
    }

    /** the float button was shown for this login */
    public boolean isClientShow() {
        return clientShow;
    }

    public void setClientShow(boolean clientShow) {
        this.clientShow = clientShow;
    }

    public LoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public void setUserLoginInfo(LoginInfo userLoginInfo) {
        // Replaces the whole current login; callers elsewhere read its User and password from
        // here.
        this.userLoginInfo = userLoginInfo;
    }
}

/*
 * Carries one login result from the sign-in code to the login module inside a broadcast intent,
 * which is why it is Serializable together with the User it holds.
 */
package com.belrevex.overseas.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One login: the user, how they logged in and the account they used.
 */
public class LoginInfo implements Serializable {
    /**
     * user, loginType and curAccount are fixed at construction; account and password can be set
     * afterwards.
     */
    private final User user;
    private final int loginType;
    private final String curAccount;
    private String account;
    private String password;

    public LoginInfo(User user, int loginType, String curAccount) {
        this.user = user;
        this.loginType = loginType;
        this.curAccount = curAccount;
    }

    public User getUser() {
        return user;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getCurAccount() {
        return curAccount;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** the user has a phone bound */
    public boolean isBindPhone() {
        // Reads the phone from user without a null check, so a LoginInfo built with a null user
        // throws here.
        return !TextUtils.isEmpty(user.getPhone());
    }

    /**
     * What the server did with a third-party login: the user's tag.
     */
    public Integer getBindChannelTag() {
        // Delegates to User, so this is null whenever the user's tag was never set.
        return user.getBindChannelTag();
    }
}

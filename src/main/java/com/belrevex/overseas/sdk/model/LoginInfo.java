package com.belrevex.overseas.sdk.model;

import java.io.Serializable;

/**
 * One login: the user, how they logged in and the account they used.
 */
public class LoginInfo implements Serializable {
    private final User user;
    private final int loginType;
    private final String curAccount;

    public LoginInfo(User user, int loginType, String curAccount) {
        this.user = user;
        this.loginType = loginType;
        this.curAccount = curAccount;
    }

    public User getUser() {
        return user;
    }
}

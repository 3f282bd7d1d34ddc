package com.belrevex.overseas.sdk.model;

import java.io.Serializable;

/**
 * An account as the account server gives it.
 */
public class User implements Serializable {
    private Long uid;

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
        return uid != null && uid > 0;
    }
}

/*
 * Receives login results and logout, with loginErrInfo carrying a code alongside the message.
 */
package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.User;

public interface LoginCallback {

    void onLoginSuccess(User user);

    void onLoginFailed(String msg);

    void loginErrInfo(String code, String msg);

    void onLogout();
}

/*
 * Login events handed to the game; the channel reaches it as loginCallback2.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

public interface LoginCallback {
    void onLoginSuccess(UserLoginResponse response);

    void onLoginFailed(String message);

    void onLogout(Object... objects);
}

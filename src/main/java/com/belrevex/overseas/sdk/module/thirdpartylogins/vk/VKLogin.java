/*
 * Starts the VK login by opening the nested SignInActivity. That activity initializes VK, asks for
 * the email scope and gets the outcome through VKAuthCallback. A token goes to signIn under
 * channel vk; a failure is reported as a login error and closes the activity.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collections;
import java.util.HashMap;

/**
 * The VK login (VK's app id is the integer resource com_vk_sdk_AppId), run by SignInActivity.
 */
public class VKLogin implements ThirdPartyLoginInter {

    @Override
    public void doLogin(Activity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }

    /** ends the VK session, so the next login asks again */
    public static void loginOut() {
        VK.logout();
    }

    /**
     * VK's sign-in (the user id and access token, with the email), then the server's login or bind.
     */
    public static class SignInActivity extends Activity implements VKAuthCallback {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Initialized on every start, before login needs it.
            VK.initialize(this);
            VK.login(this, Collections.singletonList(VKScope.EMAIL));
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // VK checks whether the result is its own and then calls onLogin or onLoginFailed on
            // this activity.
            VK.onActivityResult(requestCode, resultCode, data, this);
        }

        @Override
        public void onLogin(VKAccessToken token) {
            String email = token.getEmail() == null ? "" : token.getEmail();
            // The numeric user id becomes text. It also serves as the shown account when VK
            // returns no email.
            String channelUid = String.valueOf(token.getUserId());
            HashMap<String, Object> listData = new HashMap<String, Object>();
            listData.put("channel", "vk");
            listData.put("channelUid", channelUid);
            listData.put("sessionId", token.getAccessToken());
            // No name is taken from VK, so nickName is sent empty.
            listData.put("nickName", "");
            listData.put("email", email);
            ThirdPartyLoginInter.signIn(this, listData, LoginTypeConstants.vk, TextUtils.isEmpty(email) ? channelUid : email);
        }

        @Override
        public void onLoginFailed(int errorCode) {
            // A cancel is reported as cancel and any other code as Message:VK error followed by
            // the code; for example, code 5 gives Message:VK error 5.
            ThirdPartyLoginInter.reportInfo("vk", errorCode == AUTH_CANCELED ? "cancel" : "Message:VK error " + errorCode, true);
            // Only the failure path closes here; onLogin leaves finishing to signIn.
            finish();
        }
    }
}

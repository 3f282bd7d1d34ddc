/*
 * Runs as its own activity for a single Google sign-in. onCreate opens Google's sign-in screen at
 * once, and onActivityResult turns the chosen account into the map that signIn expects. On failure
 * it reports a login error and closes itself; on success, signIn closes it after the server
 * replies.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.util.HashMap;

/**
 * Google sign-in (the account's id and id token, for the server client id of the build info's
 * googleClientId), then the server's login or bind.
 */
public class SignInActivity extends Activity {
    /**
     * Marks this activity's sign-in result; results with any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the build info to be initialized before this activity starts, since its third
        // info is read without a check.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken((String) BuildPackageInfo.getInstance().getThirdInfo().get("googleClientId"))
                .requestEmail()
                .build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when the sign-in fails or is cancelled, which sends
            // control to the catch.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // A null email or name becomes an empty string, so the map and the saved data never
            // hold null for them.
            String email = account.getEmail() == null ? "" : account.getEmail();
            String name = account.getDisplayName() == null ? "" : account.getDisplayName();
            HashMap<String, Object> listData = new HashMap<String, Object>();
            listData.put("channel", "google");
            listData.put("channelUid", account.getId());
            listData.put("sessionId", account.getIdToken());
            listData.put("nickName", name);
            listData.put("email", email);
            // The shown account is the email, or the display name when there is no email. For
            // example, an account without an email is shown by its name.
            ThirdPartyLoginInter.signIn(this, listData, LoginTypeConstants.google, TextUtils.isEmpty(email) ? name : email);
        } catch (ApiException e) {
            // Only this path finishes here; on success, finishing is left to signIn.
            ThirdPartyLoginInter.reportInfo("google", "Message:" + e.getMessage(), true);
            finish();
        }
    }
}

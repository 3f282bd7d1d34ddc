package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A game Activity, the stub server in its first state and an HLSdk that was never started.
 */
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity activity;
    /** what the InitCallback got last: the ChannelInfo, or the failure's message */
    protected Object initResult;

    @Before
    public void startGame() {
        server = StubServer.get();
        server.reset();
        HLSdk.instance = null;
        HLSdk.initSuccess = false;
        BelrevexChannelInfo.init(null);
        LogUtil.setDebug(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** runs the main looper until done, for at most 10 s */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HLSdk.init as the game calls it; waits for the InitCallback */
    protected void init(boolean isGlobal, String initResponse) {
        initResult = null;
        HLSdk.init(activity, new InitCallback() {
            @Override
            public void onInitSuccess(ChannelInfo channelInfo) {
                initResult = channelInfo;
            }

            @Override
            public void onInitFail(String msg) {
                initResult = msg;
            }
        }, new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
            }

            @Override
            public void onLoginFailed(String msg) {
            }

            @Override
            public void loginErrInfo(String code, String msg) {
            }

            @Override
            public void onLogout() {
            }
        }, isGlobal, initResponse);
        idleUntil(() -> initResult != null);
    }

    /** a successful init of the global package */
    protected void initGlobal() {
        init(true, null);
        assertTrue(String.valueOf(initResult), HLSdk.initSuccess);
    }

    /** the login that the login module hands to the channel info */
    protected static User login(long uid) {
        User user = new User();
        user.setUid(uid);
        BelrevexChannelInfo.getInstance().setUserLoginInfo(new LoginInfo(user, 0, "player"));
        return user;
    }
}

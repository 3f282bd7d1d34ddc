package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.login.OverseaLoginImp;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.stub.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A game Activity, the stub server in its first state and an HLSdk that was never started.
 */
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity activity;
    /** what the InitCallback got last: the ChannelInfo, or the failure's message */
    protected Object initResult;
    /** what the LoginCallback got: "success <uid>", "failed <msg>", "err <code> <msg>", "logout" */
    protected final List<String> loginEvents = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = StubServer.get();
        server.reset();
        HLSdk.instance = null;
        HLSdk.initSuccess = false;
        // the login module and its receiver are static, loaded once by the game
        setStatic(HLSdk.class, "overseaLogin", null);
        setStatic(OverseaLoginImp.class, "imp", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        NewAccountManagerActivity.ac = null;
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
                loginEvents.add("success " + user.getUid());
            }

            @Override
            public void onLoginFailed(String msg) {
                loginEvents.add("failed " + msg);
            }

            @Override
            public void loginErrInfo(String code, String msg) {
                loginEvents.add("err " + code + " " + msg);
            }

            @Override
            public void onLogout() {
                loginEvents.add("logout");
            }
        }, isGlobal, initResponse);
        idleUntil(() -> initResult != null);
    }

    /** a successful init of the global package */
    protected void initGlobal() {
        init(true, null);
        assertTrue(String.valueOf(initResult), HLSdk.initSuccess);
    }

    /** init of the global package with these switches of the channel's settings on */
    protected void initGlobal(String... switches) {
        for (String name : switches) {
            server.products.get("1001").addProperty(name, true);
        }
        initGlobal();
    }

    /** HLSdk.login as the game calls it; the screen it opens, created */
    protected BaseContentActivity startLogin() {
        HLSdk.getApi().login(activity);
        return startNext(activity, BaseContentActivity.class);
    }

    /** the activity that `from` started last, created */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idleUntil(() -> true);
        return started;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** the Facebook app events created so far, as Facebook's SDK logs them */
    protected static List<JSONObject> facebookEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Created app event '")) {
                events.add(new JSONObject(item.msg.substring(19, item.msg.length() - 1)));
            }
        }
        return events;
    }

    /** the login that the login module hands to the channel info */
    protected static User login(long uid) {
        User user = new User();
        user.setUid(uid);
        BelrevexChannelInfo.getInstance().setUserLoginInfo(new LoginInfo(user, 0, "player"));
        return user;
    }
}

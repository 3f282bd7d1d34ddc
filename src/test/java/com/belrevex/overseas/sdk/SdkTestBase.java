/*
 * Base for the SDK's Robolectric tests. Before each test, startGame resets the stub server and the
 * SDK's static singletons, then builds a game Activity. The helpers then run the same calls a game
 * would make: init, login and the third-party sign-in answers. Because callbacks are posted to the
 * main looper, each helper ends with idleUntil until the callback it expects has landed.
 * initResult and loginEvents record what the game's callbacks received, and tests assert on them.
 */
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
import com.belrevex.overseas.sdk.pay.OverseaPayImp;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.stub.StubServer;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * A game Activity, the stub server in its first state and an HLSdk that was never started.
 */
public abstract class SdkTestBase {
    /**
     * The stub server is a single shared instance, so reset must run before any request of a new
     * test.
     */
    protected StubServer server;
    /**
     * The game Activity, already through its create, start and resume steps.
     */
    protected Activity activity;
    /** what the InitCallback got last: the ChannelInfo, or the failure's message */
    protected Object initResult;
    /** what the LoginCallback got: "success <uid>", "failed <msg>", "err <code> <msg>", "logout" */
    protected final List<String> loginEvents = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // The order matters: the server is reset first, then every static that a previous test's
        // init or login could have left set.
        server = StubServer.get();
        server.reset();
        HLSdk.instance = null;
        HLSdk.initSuccess = false;
        // the login and pay modules and the login's receiver are static, loaded once by the game
        setStatic(HLSdk.class, "overseaLogin", null);
        setStatic(OverseaLoginImp.class, "imp", null);
        setStatic(HLSdk.class, "overseaPay", null);
        setStatic(OverseaPayImp.class, "imp", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        NewAccountManagerActivity.ac = null;
        // The channel info is re-initialised with null, so no earlier login or channel stays in
        // it.
        BelrevexChannelInfo.init(null);
        if (FacebookSdk.isInitialized()) {
            // Facebook's login of an earlier test
            AccessToken.setCurrentAccessToken(null);
        }
        // Debug mode is static, and an earlier test's server settings may have turned it on.
        LogUtil.setDebug(false);
        // The SDK's requests need the INTERNET permission granted on the test application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** runs the main looper until done, for at most 10 s */
    protected static void idleUntil(BooleanSupplier done) {
        // The loop polls every 10 ms of real time so that background requests can finish and post
        // their results. A timeout does not fail the test; the caller's next assertion does.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted after the check, even when done was true from the
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HLSdk.init as the game calls it; waits for the InitCallback */
    protected void init(boolean isGlobal, String initResponse) {
        // initResult is cleared first so the wait below is for this call's result. loginEvents is
        // not cleared, so it keeps growing across inits within one test.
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
        // The message shows the callback's result, so a failed init reports its error text.
        assertTrue(String.valueOf(initResult), HLSdk.initSuccess);
    }

    /** init of the global package with these switches of the channel's settings on */
    protected void initGlobal(String... switches) {
        for (String name : switches) {
            // This throws if product 1001 is missing, as it is after products.clear().
            server.products.get("1001").addProperty(name, true);
        }
        initGlobal();
    }

    /** HLSdk.login as the game calls it; the screen it opens, created */
    protected BaseContentActivity startLogin() {
        // login starts an Activity instead of showing a view. startNext then creates that screen
        // so its fragments run.
        HLSdk.getApi().login(activity);
        return startNext(activity, BaseContentActivity.class);
    }

    /** the device's guest, logged in at once after init with these switches */
    protected StubServer.Account guestLogin(String... switches) {
        initGlobal(switches);
        startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        // This is the first account in the server's user map. A guest login that creates one user
        // makes that the new guest.
        return server.users.values().iterator().next();
    }

    /** the activity that `from` started last, created */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        T started = Robolectric.buildActivity(type, intent).setup().get();
        // A true condition makes this a single idle pass plus the final one, which runs what the
        // new screen posted while it was created.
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
                // The prefix "Created app event '" is 19 characters long. The substring starts
                // after it and drops the trailing quote, which leaves the event's JSON.
                events.add(new JSONObject(item.msg.substring(19, item.msg.length() - 1)));
            }
        }
        return events;
    }

    /** Facebook's answer to the login that SignInActivity started, as FacebookActivity gives it */
    protected static void facebookAnswers(Activity signIn, String result) throws Exception {
        // The pending request is read back from the intent the sign-in screen started, because
        // Facebook's result must be made from that same request.
        ShadowActivity.IntentForResult started = shadowOf(signIn).getNextStartedActivityForResult();
        Object request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The Result factory methods are not public, so they are reached through reflection.
        Class<?> results = Class.forName("com.facebook.login.LoginClient$Result");
        Class<?> requests = Class.forName("com.facebook.login.LoginClient$Request");
        Intent data = new Intent();
        if (result.equals("token")) {
            // The token expires one hour after now, so the login sees a token that is still valid.
            AccessToken token = new AccessToken("fb-token", "1234567890", "fb42", Collections.singleton("public_profile"),
                    null, null, null, new Date(System.currentTimeMillis() + 3600_000), null, null);
            Method create = results.getDeclaredMethod("createTokenResult", requests, AccessToken.class);
            create.setAccessible(true);
            data.putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) create.invoke(null, request, token));
        } else if (result.equals("cancel")) {
            Method create = results.getDeclaredMethod("createCancelResult", requests, String.class);
            create.setAccessible(true);
            data.putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) create.invoke(null, request, "cancelled"));
        }
        // "cancel" answers with RESULT_CANCELED and a cancel result. Any other value except
        // "token" answers RESULT_OK with an empty Intent.
        shadowOf(signIn).receiveResult(started.intent, result.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Google's answer to the sign-in that the Google SignInActivity started: the account g42, player@example.com */
    protected static void googleAnswers(Activity signIn) throws Exception {
        GoogleSignInAccount account = null;
        // Finds the static ten-argument factory that returns a GoogleSignInAccount. If there is
        // none, the account stays null and the answer carries a null extra.
        for (Method m : GoogleSignInAccount.class.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 10 && m.getReturnType() == GoogleSignInAccount.class) {
                account = (GoogleSignInAccount) m.invoke(null, "g42", "g-id-token", "player@example.com", "Player", null, null,
                        null, 9999999999L, "obf", new HashSet<>());
            }
        }
        ShadowActivity.IntentForResult started = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /** the login that the login module hands to the channel info */
    protected static User login(long uid) {
        User user = new User();
        user.setUid(uid);
        // This sets the login on the channel info directly, without the server or the login
        // screens, so reports can read the uid.
        BelrevexChannelInfo.getInstance().setUserLoginInfo(new LoginInfo(user, 0, "player"));
        return user;
    }
}

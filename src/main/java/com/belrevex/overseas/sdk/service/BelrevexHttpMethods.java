/*
 * Holds one Retrofit client for the account server and turns each server call into listener
 * callbacks. Every public method builds its Call from AccessApi and passes it to enqueue, which
 * unwraps the Result envelope into onNext with the data, or into onError with a BelrevexException.
 * An OkHttp interceptor adds AccessHttpService's headers to each request as it is sent, so the uid
 * and token stored by setUser apply to every later request. The static init must run before
 * getInstance, which returns null until then; sendBIData alone skips the envelope and posts to
 * another URL.
 */
package com.belrevex.overseas.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The account server's requests. Every request is a form POST that carries the common headers of
 * AccessHttpService; the server answers JSON {code, msg, data}, code 0 on success. Results reach
 * the listeners on the main thread.
 */
public class BelrevexHttpMethods {
    /**
     * Set only by the static init, and each init replaces it with a new client that reads the
     * build info again.
     */
    private static BelrevexHttpMethods instance;

    private final AccessApi api;

    /** The answer of every account server request. */
    static class Result<T> {
        int code;
        String msg;
        T data;
    }

    interface AccessApi {
        @POST("init")
        Call<Result<BelrevexChannelInfo>> init();

        @FormUrlEncoded
        @POST("activation")
        Call<Result<String>> sendActivation(@Field("type") int type, @Field("zoneId") String zoneId, @Field("serverId") String serverId);

        @POST("isSupportThirdPay")
        Call<Result<Boolean>> isSupportThirdPay();

        @FormUrlEncoded
        @POST("login")
        Call<Result<User>> login(@Field("account") String account, @Field("password") String password);

        @FormUrlEncoded
        @POST("trialLogin")
        Call<Result<User>> trialLogin(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("accessTokenLogin")
        Call<Result<User>> accessTokenLogin(@Field("uid") Long uid, @Field("channel") String channel,
                @Field("accessToken") String accessToken, @Field("nickName") String nickName);

        @FormUrlEncoded
        @POST("bindChannelOrLogin")
        Call<Result<User>> bindChannelOrLogin(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("channelLogin")
        Call<Result<User>> channelLogin(@Field("channel") String channel, @Field("channelUid") String channelUid,
                @Field("sessionId") String sessionId);

        @FormUrlEncoded
        @POST("repeatCodeAccount")
        Call<Result<User>> repeatCodeAccount(@Field("uid") Long uid, @Field("recoveryId") String recoveryId,
                @Field("recoveryCode") String recoveryCode);

        @FormUrlEncoded
        @POST("bindEmail")
        Call<Result<String>> bindEmail(@Field("email") String email);

        @FormUrlEncoded
        @POST("bindAccount")
        Call<Result<String>> bindAccount(@Field("account") String account, @Field("password") String password);

        @FormUrlEncoded
        @POST("changePassword")
        Call<Result<String>> changePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

        @FormUrlEncoded
        @POST("sandboxPassword")
        Call<Result<String>> sandboxPassword(@Field("password") String password);

        @POST("deleteAccount")
        Call<Result<String>> deleteAccount();

        @FormUrlEncoded
        @POST("googleVerify")
        Call<Result<String>> googleVerify(@Field("order") String order, @Field("purchaseData") String purchaseData,
                @Field("signature") String signature);

        /**
         * The answer's data is a map that OverseaPayImp reads for orderId and payUrl.
         */
        @FormUrlEncoded
        @POST("thirdPay")
        Call<Result<Map<String, String>>> thirdPay(@Field("itemId") String itemId, @Field("itemName") String itemName,
                @Field("amount") long amount, @Field("currency") String currency, @Field("extInfo") String extInfo,
                @Field("callbackUrl") String callbackUrl, @Field("payChannel") String payChannel, @Field("payType") String payType);

        @FormUrlEncoded
        @POST("thirdPayState")
        Call<Result<Boolean>> thirdPayState(@Field("orderId") String orderId);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> sendBIData(@Url String url, @FieldMap Map<String, String> params);
    }

    private BelrevexHttpMethods() {
        // The headers are read again for each request rather than when the client is built, so
        // later changes by setUser take effect without a new client; header() replaces a
        // same-named header already on the request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            for (Map.Entry<String, String> header : AccessHttpService.getHeaders().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return chain.proceed(request.build());
        }).build();
        // Retrofit posts every callback to the main looper, so enqueue's listeners and
        // sendBIData's callback run on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(BuildPackageInfo.getInstance().getAccessOpenApiUrl())
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AccessApi.class);
    }

    /**
     * Needs the build info; the global and the other builds talk to the server of the build info.
     */
    public static void init(boolean isGlobal) {
        instance = new BelrevexHttpMethods();
    }

    /**
     * Null until the static init has run.
     */
    public static BelrevexHttpMethods getInstance() {
        return instance;
    }

    /**
     * The channel's settings: parsed from initResponse when the channel framework already has
     * them, else asked of the server.
     */
    public void init(Activity activity, String initResponse, ObserverOnNextAndErrorListener<BelrevexChannelInfo> listener) {
        // A non-empty initResponse is parsed here and the listener is called at once on the
        // caller's thread, without the main-thread executor; a parse failure becomes
        // DATA_EXCEPTION.
        if (!TextUtils.isEmpty(initResponse)) {
            BelrevexChannelInfo channelInfo;
            try {
                channelInfo = new Gson().fromJson(initResponse, BelrevexChannelInfo.class);
            } catch (Exception e) {
                listener.onError(new BelrevexException(BelrevexException.DATA_EXCEPTION, e));
                return;
            }
            listener.onNext(channelInfo);
            return;
        }
        enqueue(api.init(), listener);
    }

    public void sendActivation(Context context, int type, String zoneId, String serverId, ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.sendActivation(type, zoneId, serverId), listener);
    }

    public void isSupportThirdPay(Context context, ObserverOnNextAndErrorListener<Boolean> listener) {
        enqueue(api.isSupportThirdPay(), listener);
    }

    /**
     * The logged-in user's uid and token go with every later request.
     */
    public void setUser(User user) {
        Map<String, String> access = new HashMap<>();
        // The uid is stored as text, so a uid of 10086 is sent as "10086".
        access.put("uid", String.valueOf(user.getUid()));
        access.put("token", user.getAccessToken());
        AccessHttpService.putAccessHeader(access);
    }

    /** an account's login with its password */
    public void login(Context context, String account, String password, ObserverOnNextAndErrorListener<User> listener) {
        enqueue(api.login(account, password), listener);
    }

    /** the device's guest (a new one on its first login); params may carry the captcha's randStr and ticket */
    public void trialLogin(Context context, Map<String, Object> params, ObserverOnNextAndErrorListener<User> listener) {
        enqueue(api.trialLogin(params), listener);
    }

    /** a quick login with the token of the user's last login */
    public void accessTokenLogin(Context context, Long uid, String channel, String accessToken, String nickName,
            ObserverOnNextAndErrorListener<User> listener) {
        enqueue(api.accessTokenLogin(uid, channel, accessToken, nickName), listener);
    }

    /**
     * A third party's account: logs its user in, or binds it to the logged-in user; params has
     * channel, channelUid, sessionId or (with isAuthorize) accessToken, email and nickName.
     */
    public void bindChannelOrLogin(Context context, Map<String, Object> params, ObserverOnNextAndErrorListener<User> listener) {
        enqueue(api.bindChannelOrLogin(params), listener);
    }

    /** the login of a third party's account from the login view */
    public void channelLogin(Context context, String channel, String channelUid, String sessionId,
            ObserverOnNextAndErrorListener<User> listener) {
        enqueue(api.channelLogin(channel, channelUid, sessionId), listener);
    }

    /** the login with a guest's recovery id and code; the user's extendInfo tells sameUid */
    public void repeatCodeAccount(Context context, Long uid, String recoveryId, String recoveryCode,
            ObserverOnNextAndErrorListener<User> listener) {
        enqueue(api.repeatCodeAccount(uid, recoveryId, recoveryCode), listener);
    }

    /** binds the email to the logged-in user; the answer is the bound email */
    public void bindEmail(Context context, String email, ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.bindEmail(email), listener);
    }

    /** gives the logged-in user (a guest or a third party's) an account name and password */
    public void bindAccount(Context context, String account, String password, ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.bindAccount(account, password), listener);
    }

    public void changePassword(Context context, String oldPassword, String newPassword, ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.changePassword(oldPassword, newPassword), listener);
    }

    /** checks the package's sandbox password; the answer is the sandbox flag of the orders */
    public void sandboxPassword(Context context, String password, ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.sandboxPassword(password), listener);
    }

    /** deletes the logged-in user's account */
    public void deleteAccount(Context context, ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.deleteAccount(), listener);
    }

    /** the order (OrderInfo as JSON) that the Google Play purchase paid: the server verifies and delivers it */
    public void googleVerify(Context context, String order, String purchaseData, String signature,
            ObserverOnNextAndErrorListener<String> listener) {
        enqueue(api.googleVerify(order, purchaseData, signature), listener);
    }

    /** a third party's payment of the goods: the answer has its orderId and the payUrl of its page */
    public void thirdPay(Context context, GoodsInfo goods, String payChannel, String payType,
            ObserverOnNextAndErrorListener<Map<String, String>> listener) {
        // Each field comes straight from the goods; amount is sent as the long the goods hold,
        // with no unit conversion here.
        enqueue(api.thirdPay(goods.getItemId(), goods.getItemName(), goods.getItemAmount(), goods.getCurrencyCode(),
                goods.getExtInfo(), goods.getCallbackUrl(), payChannel, payType), listener);
    }

    /** whether the third party's order is paid */
    public void thirdPayState(Context context, String orderId, ObserverOnNextAndErrorListener<Boolean> listener) {
        enqueue(api.thirdPayState(orderId), listener);
    }

    /**
     * Posts the params to the BI server; the callback gets its plain answer.
     */
    public void sendBIData(Context context, Map<String, String> params, Callback<ResponseBody> callback) {
        // This form also carries the interceptor's headers, and the callback receives the raw body
        // on the main thread whatever that body contains.
        api.sendBIData(BuildPackageInfo.getInstance().getBiUrl(), params).enqueue(callback);
    }

    private static <T> void enqueue(Call<Result<T>> call, final ObserverOnNextAndErrorListener<T> listener) {
        call.enqueue(new Callback<Result<T>>() {
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                // Retrofit gives a null body for a non-2xx status, so an HTTP error becomes
                // NETWORK_EXCEPTION with a message of the form "HTTP 502 " followed by the request
                // URL.
                Result<T> result = response.body();
                if (result == null) {
                    listener.onError(new BelrevexException(BelrevexException.NETWORK_EXCEPTION,
                            new IOException("HTTP " + response.code() + " " + call.request().url())));
                } else if (result.code != 0) {
                    listener.onError(new BelrevexException(result.code, new Exception(result.msg)));
                } else {
                    // Only code 0 reaches onNext, with data as parsed, which may be null.
                    listener.onNext(result.data);
                }
            }

            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                LogUtil.e("request failed: " + call.request().url(), t);
                // An IOException such as no connection or a timeout becomes NETWORK_EXCEPTION; any
                // other throwable, such as an answer that could not be converted, becomes
                // DATA_EXCEPTION.
                listener.onError(new BelrevexException(t instanceof IOException
                        ? BelrevexException.NETWORK_EXCEPTION : BelrevexException.DATA_EXCEPTION, t));
            }
        });
    }
}

/*
 * Runs one SeRequest over OkHttp, either blocking or queued, and hands the outcome back as an
 * SeResponse. The constructor stores the request and builds a client whose connect and read
 * timeouts both come from it. For each load, createRequest turns the stored URL, method, content
 * type and body into an OkHttp request. syncLoad returns the response or throws on a non-2xx
 * status, while asyncLoad passes success and failure to HttpUtils along with a request rebuilt
 * from the call's URL.
 */
package com.reyun.solar.engine.net;

import android.text.TextUtils;

import com.reyun.solar.engine.Global;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 使用Ohtt3实现的网络请求库
 */
public final class Okhttp3Loader implements IHttpLoader {
    private static final String TAG = "OkHttp3Loader";
    private OkHttpClient mOkHttpClient;
    private SeRequest mRequest;

    public Okhttp3Loader(SeRequest mRequest) {
        this.mRequest = mRequest;
        initClient();
        Global.getInstance().getLogger().logError(TAG, "OkHttp3Loader -------- init");
    }

    private void initClient() {
        // Each loader builds its own client, so the timeout of the request given to the
        // constructor applies to both connecting and reading, while write and call timeouts keep
        // OkHttp's defaults.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(mRequest.getTimeOutMillseconds(), TimeUnit.MILLISECONDS).readTimeout(mRequest.getTimeOutMillseconds(), TimeUnit.MILLISECONDS).build();
    }

    @Override
    public SeResponse syncLoad() throws IOException {
        Request request = createRequest();
        Response response = mOkHttpClient.newCall(request).execute();
        // isSuccessful is true only for codes 200 through 299; for any other code the body is
        // closed first, releasing the connection, before the exception carrying the message and
        // code is thrown.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new SeResponseException(response.message(), response.code(), true);
        }
        ResponseBody body = response.body();

        // string() reads the whole body into memory and consumes it, so it can't be read a second
        // time.
        String result = body.string();
        body.close();

        return SeResponse.create(response.code(), response.message(), result);

    }

    @Override
    public void asyncLoad(final SeCallBack callBack) {
        Request request = createRequest();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped; the callback only sees a generic failed response
                // paired with a request that holds just the URL.
                HttpUtils.processResponseFailed(createSeRequest(call), SeResponse.createOkHttpFalied(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpUtils.processResponseAsync(createSeRequest(call), createAdhocResponse(response), callBack);
            }
        });
    }

    private Request createRequest() {
        String url = mRequest.getUrl();
        String content_type = mRequest.getContentType();
        String method = mRequest.getMethod();
        String body = mRequest.getBody();

        // Only POST gets a request body, an empty one when its body is empty. Every other method is
        // sent with a null body.
        boolean isHasBody = method.equals("POST");

        RequestBody requestBody = null;
        if (isHasBody)
            requestBody = RequestBody.create(MediaType.parse(content_type), TextUtils.isEmpty(body) ? "" : body);

        return new Request.Builder().url(url).method(method, requestBody).build();
    }

    private SeRequest createSeRequest(Call call) {
        String url = call.request().url().toString();
        return SeRequest.create().url(url);
    }


    private SeResponse createAdhocResponse(Response response) throws IOException {
        String result = response.body().string();
        return SeResponse.create(response.code(), response.message(), result);
    }
}

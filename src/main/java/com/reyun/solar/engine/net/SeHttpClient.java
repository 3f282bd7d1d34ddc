/*
 * Singleton that queues each request on one worker thread. Requests therefore go out one at a time
 * in enqueue order, and callbacks arrive on that thread. The worker loads with Okhttp3Loader and
 * turns an IOException into a failure response. A real response goes to HttpUtils, which sends it
 * to success or failure by status code.
 */
package com.reyun.solar.engine.net;

import com.reyun.solar.engine.Global;
import com.reyun.solar.engine.http.internal.NamedRunnable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上依次发送请求，回调也在该线程上
 */
public final class SeHttpClient {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SeHttpClient() {
    }

    private static final class ClassHolder {
        private static final SeHttpClient INSTANCE = new SeHttpClient();
    }

    public static SeHttpClient getInstance() {
        return ClassHolder.INSTANCE;
    }

    public void enqueue(final SeRequest request, final SeCallBack callBack) {
        executor.execute(new NamedRunnable("SolarEngine %s", request.getUrl()) {
            @Override
            protected void execute() {
                SeResponse response;
                try {
                    response = new Okhttp3Loader(request).syncLoad();
                } catch (IOException e) {
                    Global.getInstance().getLogger().logError(e);
                    // A SeResponseException keeps the server's status code and message with an
                    // empty body. Any other IOException becomes the -1 no-response failure.
                    HttpUtils.processResponseFailed(request, e instanceof SeResponseException
                            ? SeResponse.create(((SeResponseException) e).getCode(), e.getMessage(), "") : SeResponse.createOkHttpFalied(), callBack);
                    return;
                }
                HttpUtils.processResponseAsync(request, response, callBack);
            }
        });
    }
}

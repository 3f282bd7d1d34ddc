/*
 * Builds one HTTP request through a fluent chain of setters, then runs it on a shared background
 * pool and delivers the outcome on the main thread. executeOnHttpTaskExecutor may show a dialog,
 * calls request() on a worker thread, and posts the status and text back to the response callback.
 * The setters only fill fields, so they must all be called before execution. The same form string
 * becomes either the query string of a GET or the body of a POST.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the framework's servers with its headers (AccessHttpService), form fields in, run
 * on a background thread; the answer goes to the AsyncHttpResponse on the main thread.
 */
public class HttpTask {
    /**
     * A cached pool is shared by every task: it starts threads as needed and reuses idle ones, so
     * requests never wait behind each other.
     */
    private static final ExecutorService HTTP_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Used for both the connect timeout and the read timeout, so one request can block for up to
     * about 15 seconds in each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Activity activity;
    private final AsyncHttpResponse response;
    private String url;
    private boolean post;
    /**
     * Starts empty so that a task with no params sends no query string and an empty POST body.
     */
    private String form = "";
    private boolean showProgressDialog;

    public HttpTask(Activity activity, AsyncHttpResponse response) {
        this.activity = activity;
        this.response = response;
    }

    public HttpTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpTask setPost(boolean post) {
        this.post = post;
        return this;
    }

    /**
     * Each call replaces any earlier form. Entries with a null value are dropped, and keys and
     * values are URL-encoded as UTF-8. For example, {a="1 2", b=null} gives "a=1+2".
     */
    public HttpTask setParams(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // The "&" goes only before the second and later pairs, so the form never
                    // starts with a separator.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // The encoding name is fixed, so this checked exception is rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
        this.form = form.toString();
        return this;
    }

    /**
     * A progress dialog on the activity while the request runs.
     */
    public HttpTask setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    public void executeOnHttpTaskExecutor() {
        // The dialog is created on the calling thread, so this method must be called from the main
        // thread when showProgressDialog is set. It is indeterminate and has no title or message.
        final ProgressDialog dialog = showProgressDialog && activity != null ? ProgressDialog.show(activity, null, null, true) : null;
        HTTP_TASK_EXECUTOR.execute(() -> {
            int type;
            String msg;
            try {
                // Type 1 marks success with the body as msg. Type 0 marks any exception with its
                // message, which becomes "null" when there is none.
                msg = request();
                type = 1;
            } catch (Exception e) {
                LogUtil.e(url + " failed", e);
                msg = String.valueOf(e.getMessage());
                type = 0;
            }
            final int answerType = type;
            final String answer = msg;
            // The callback and the dialog dismissal run on the main looper, so the response may
            // touch views.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (response != null) {
                    response.getMsg(answerType, answer);
                }
            });
        });
    }

    private String request() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(post || form.isEmpty() ? url : url + "?" + form).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // The shared headers are applied first, so the POST Content-Type set below overrides any
        // header with the same name.
        for (Map.Entry<String, String> header : AccessHttpService.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only 200 counts as success. Any other status, including other 2xx codes, throws and
        // reaches the callback as type 0.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

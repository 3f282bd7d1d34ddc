/*
 * Shows a captcha web page inside a dialog and passes whatever string the page's script reports
 * back to a MessageCallback. The WebView has JavaScript enabled and a bridge object named captcha.
 * Each call the page makes to its onResult is posted to the activity's UI thread and handed on
 * unparsed.
 */
package com.belrevex.overseas.sdk.service.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;

/**
 * The captcha that the server asks for before another login: its page (the build info's
 * captchaUrl) in a WebView; the page hands its result {"ret":..,"randstr":..,"ticket":..} to
 * captcha.onResult, and it reaches the callback on the main thread.
 */
public class TencentVerificationCode extends Dialog {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public TencentVerificationCode(final Activity activity, final MessageCallback callback) {
        super(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the bridge exists when the page's scripts first run; the
        // page reaches it as the global object captcha.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onResult(final String result) {
                // Bridge methods are invoked on a WebView background thread, not the UI thread, so
                // the callback is re-posted to the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Always reports code 0 and success true, and the raw result string goes
                        // to the callback for it to parse. Every call the page makes triggers
                        // another process call.
                        callback.process(0, true, result);
                    }
                });
            }
        }, "captcha");
        webView.loadUrl(BuildPackageInfo.getInstance().getCaptchaUrl());
        setContentView(webView);
    }
}

/*
 * Answers FastSdk.onCreate. onInitFail also comes when no channel class could be created.
 */
package com.belrevex.open.fastaccess.channel;

public interface InitCallback {
    void onInitSuccess(String message);

    void onInitFail(String message);
}

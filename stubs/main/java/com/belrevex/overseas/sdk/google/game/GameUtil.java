package com.belrevex.overseas.sdk.google.game;

import android.app.Activity;

import com.belrevex.overseas.sdk.service.AbsObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.service.BelrevexException;

/**
 * Stand-in for the Google Play Games player lookup: Play Games is not served here, so there is
 * never a signed-in player, and the listener gets that error.
 */
public class GameUtil {
    public static void getGamePlayer(Activity activity, AbsObserverOnNextAndErrorListener2<String> listener) {
        listener.onError(new BelrevexException(BelrevexException.DATA_EXCEPTION,
                new Throwable("no signed-in Google Play Games player")));
    }
}

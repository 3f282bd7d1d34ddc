/*
 * Tests Facebook sharing through HLSdk, using the activity and initGlobal inherited from
 * SdkTestBase. Each share is started as an activity for result, and its outcome comes back to the
 * callback through HLSdk.getApi().onActivityResult, which records it as a string in results. The
 * link test builds Facebook's result intent itself, while the photo and video tests let
 * FacebookActivity handle the started intent and return whatever result it sets.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest extends SdkTestBase {
    /**
     * outcomes in the order they arrive: "success <postId>", "cancel" or "error <msg>".
     */
    private final List<String> results = new ArrayList<>();
    private final FacebookShareCallback callback = new FacebookShareCallback() {
        @Override
        public void onSuccess(String postId) {
            results.add("success " + postId);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onError(String msg) {
            results.add("error " + msg);
        }
    };

    /** Facebook's activity handles the started Intent; its result goes back through HLSdk */
    private void finishShare(ShadowActivity.IntentForResult started) {
        // setup runs FacebookActivity through its lifecycle so it handles the intent and sets its
        // result; passing on the original request code lets HLSdk match the result to the share.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        ShadowActivity shadow = shadowOf(facebook);
        HLSdk.getApi().onActivityResult(activity, started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void linkGoesToTheFeedDialogAndItsPostComesBack() {
        initGlobal();
        FaceBookShare share = new FaceBookShare();
        share.setUrl("https://example.com/game");
        share.setHashTag("#game");
        HLSdk.getApi().FacebookShareLink(share, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // the link and hashtag travel in the "params" bundle inside the method arguments of the
        // protocol intent.
        Bundle params = NativeProtocol.getMethodArgumentsFromIntent(started.intent).getBundle("params");
        assertEquals("https://example.com/game", params.getString("link"));
        assertEquals("#game", params.getString("hashtag"));

        Bundle post = new Bundle();
        post.putString("post_id", "p1");
        // a result intent built as Facebook would send it, carrying post_id p1, without running
        // FacebookActivity.
        HLSdk.getApi().onActivityResult(activity, started.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(started.intent, post, null));
        assertEquals(List.of("success p1"), results);
    }

    @Test
    public void photosAndVideosNeedTheFacebookAppAndSayWhy() {
        initGlobal();
        FaceBookShare image = new FaceBookShare();
        image.andPhotos(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        HLSdk.getApi().FacebookShareImage(image, callback);
        finishShare(shadowOf(activity).getNextStartedActivityForResult());
        FaceBookShare video = new FaceBookShare();
        video.setUri(Uri.parse("content://com.belrevex.ufc.ggsea.file.global/video.mp4"));
        HLSdk.getApi().FacebookShareVideo(video, callback);
        finishShare(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, results.size());
        // both shares fail with a message that starts "Unable to show"; passing the message as the
        // assertion text shows it in full when a check fails.
        assertTrue(results.get(0), results.get(0).startsWith("error Unable to show"));
        assertTrue(results.get(1), results.get(1).startsWith("error Unable to show"));
    }
}

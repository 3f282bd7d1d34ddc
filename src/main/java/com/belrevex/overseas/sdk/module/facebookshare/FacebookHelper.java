/*
 * Builds share content from a FaceBookShare and shows it in a ShareDialog bound to the activity
 * last passed to getInstance. All dialogs register on one CallbackManager, so the host activity
 * must forward its results here. Failures thrown while showing the dialog go to the same
 * callback's onError.
 */
package com.belrevex.overseas.sdk.module.facebookshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares through Facebook's share dialog; the result reaches the callback once the dialog's
 * activity result comes back through onActivityResult.
 */
public class FacebookHelper {
    private static FacebookHelper instance;

    /**
     * One manager for the helper's whole lifetime; each call to show registers a new dialog on it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity activity;

    /**
     * Each call replaces the stored activity, so later shares use the newest one. The helper keeps
     * that activity referenced until the next call.
     */
    public static synchronized FacebookHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        instance.activity = activity;
        return instance;
    }

    public void shareLink(FaceBookShare share, FacebookShareCallback callback) {
        ShareLinkContent.Builder content = new ShareLinkContent.Builder();
        // An empty or null url leaves the content url unset instead of parsing an empty string.
        if (!TextUtils.isEmpty(share.getUrl())) {
            content.setContentUrl(Uri.parse(share.getUrl()));
        }
        show(content.setShareHashtag(hashtag(share)).build(), callback);
    }

    public void shareImage(FaceBookShare share, FacebookShareCallback callback) {
        SharePhotoContent.Builder content = new SharePhotoContent.Builder();
        // Each bitmap becomes one photo, in list order. An empty list builds content with no
        // photos.
        for (Bitmap photo : share.getPhotos()) {
            content.addPhoto(new SharePhoto.Builder().setBitmap(photo).build());
        }
        show(content.setShareHashtag(hashtag(share)).build(), callback);
    }

    public void shareVideo(FaceBookShare share, FacebookShareCallback callback) {
        ShareVideoContent.Builder content = new ShareVideoContent.Builder()
                .setVideo(new ShareVideo.Builder().setLocalUrl(share.getUri()).build());
        // Only the first photo is used, as the video's preview; any other photos are ignored.
        if (!share.getPhotos().isEmpty()) {
            content.setPreviewPhoto(new SharePhoto.Builder().setBitmap(share.getPhotos().get(0)).build());
        }
        show(content.setShareHashtag(hashtag(share)).build(), callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built even when the hashtag is null, so every share carries a hashtag object.
     */
    private static ShareHashtag hashtag(FaceBookShare share) {
        return new ShareHashtag.Builder().setHashtag(share.getHashTag()).build();
    }

    private void show(ShareContent<?, ?> content, final FacebookShareCallback callback) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error.getMessage());
            }
        });
        // Exceptions thrown while showing the dialog become onError, so the caller hears of a
        // failure either way.
        try {
            dialog.show(content);
        } catch (RuntimeException e) {
            callback.onError(e.getMessage());
        }
    }
}

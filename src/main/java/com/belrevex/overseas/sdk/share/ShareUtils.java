/*
 * Builds and launches a system share chooser from values collected by its Builder. The Builder
 * gathers the activity, MIME type, chooser title, text, and either a single file URI or a list of
 * URIs. build moves them into final fields, and shareBySystem turns them into one send intent.
 */
package com.belrevex.overseas.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shares through the system's share sheet: text, one file or several images.
 */
public class ShareUtils {
    private final Activity activity;
    private final String contentType;
    private final String shareTitle;
    private final String shareTextContent;
    private final Uri shareFileUri;
    private final ArrayList<Uri> shareUriList;

    private ShareUtils(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        shareTitle = builder.shareTitle;
        shareTextContent = builder.shareTextContent;
        shareFileUri = builder.shareFileUri;
        // The list reference is kept, not copied, so later changes the caller makes to that list
        // appear in what gets shared.
        shareUriList = builder.shareUriList;
    }

    public void shareBySystem() {
        Intent intent;
        // A non-null URI list wins: the multiple-send intent carries only the list, and any text
        // or single file set on the builder is ignored.
        if (shareUriList != null) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUriList);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            // A single send may carry both a file stream and text; either one left unset is simply
            // not added.
            if (shareFileUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            }
            if (shareTextContent != null) {
                intent.putExtra(Intent.EXTRA_TEXT, shareTextContent);
            }
        }
        intent.setType(contentType);
        // Lets the app picked in the chooser read the content URIs handed over as streams.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * Every setter returns the builder for chaining; anything not set stays null when build runs.
     */
    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String shareTitle;
        private String shareTextContent;
        private Uri shareFileUri;
        private ArrayList<Uri> shareUriList;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public Builder setShareTextContent(String shareTextContent) {
            this.shareTextContent = shareTextContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setShareUriList(ArrayList<Uri> shareUriList) {
            this.shareUriList = shareUriList;
            return this;
        }

        public ShareUtils build() {
            return new ShareUtils(this);
        }
    }
}

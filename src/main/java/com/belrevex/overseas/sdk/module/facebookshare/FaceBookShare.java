/*
 * Gathers the content for one Facebook share and passes it to FacebookHelper. The helper reads the
 * link and hashtag for a link post, the photo list for a photo post, and the Uri plus the first
 * photo for a video.
 */
package com.belrevex.overseas.sdk.module.facebookshare;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What to share on Facebook: a link, photos or a video, with an optional hashtag.
 */
public class FaceBookShare {
    private String url;
    private String hashTag;
    /**
     * Starts empty and is never replaced, so the helpers can loop over it or call isEmpty without
     * a null check.
     */
    private List<Bitmap> photos = new ArrayList<>();
    private Uri uri;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    /**
     * Returns the live list, so adding to it changes the share.
     */
    public List<Bitmap> getPhotos() {
        return photos;
    }

    public void andPhotos(Bitmap photo) {
        photos.add(photo);
    }

    /**
     * The video's content Uri.
     */
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

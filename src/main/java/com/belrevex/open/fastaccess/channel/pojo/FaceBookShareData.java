/*
 * Mutable container for a Facebook share's content, passed whole to the channel's facebookShare.
 */
package com.belrevex.open.fastaccess.channel.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game shares on Facebook: a link, a hashtag, image paths (bitMap) and a video path.
 */
public class FaceBookShareData {
    private String url;
    private String hashTag;
    /**
     * Starts empty and is never replaced. getBitMap returns this same list, so changes made
     * through it show here, and addBitMap keeps the paths in insertion order.
     */
    private List<String> bitMap = new ArrayList<>();
    private String videoPath;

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

    public List<String> getBitMap() {
        return bitMap;
    }

    public void addBitMap(String path) {
        bitMap.add(path);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}

/*
 * Which kind of content a Facebook share carries.
 */
package com.belrevex.open.fastaccess.channel.callback;

public enum FacebookShareType {
    IMAGE, LINK, VIDEO
}

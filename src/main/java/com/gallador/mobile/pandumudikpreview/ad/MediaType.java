/*
 * Kinds of ad media item: image or video.
 */
package com.gallador.mobile.pandumudikpreview.ad;

public enum MediaType {

    Image ,Video
}

/*
 * One ad media item; AdView reads only its URL.
 */
package com.gallador.mobile.pandumudikpreview.ad;

public interface Media {

    String getId();
    String getUrl();
    MediaType getMediaType();
    int getPosition();

}

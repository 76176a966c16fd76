/*
 * Ad read by AdView: its direct link opens on click and its media list supplies image URLs.
 */
package com.gallador.mobile.pandumudikpreview.ad;

import java.util.ArrayList;

public interface Ad {

    String getId();
    String getTitle();
    String getType();
    String getDirectLink();
    String getPublisher();
    String getStartDate();
    String getEndDate();
    String getCreatedTime();
    String getUpdatedTime();
    ArrayList<Media> getMedia();


}

/*
 * Reports clicks on an item's content or overflow control, by position.
 */
package com.gallador.mobile.pandumudikpreview.util;

public interface ArchiveInfoListener {
    void onContentClick(int position);
    void onOverFlowClick(int position);
}

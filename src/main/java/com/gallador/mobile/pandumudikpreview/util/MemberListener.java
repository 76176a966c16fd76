/*
 * Callbacks for the track, add and delete actions on an item identified by its position.
 */
package com.gallador.mobile.pandumudikpreview.util;

public interface MemberListener {
    void onTrackClick(int position);
    void onAddClick(int position);
    void onDeleteClick(int position);
}

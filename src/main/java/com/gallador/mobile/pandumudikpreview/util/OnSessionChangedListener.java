/*
 * Callbacks for when a session is created and when it closes.
 */
package com.gallador.mobile.pandumudikpreview.util;

public interface OnSessionChangedListener {
    void onSessionCreated();
    void onClose();
}

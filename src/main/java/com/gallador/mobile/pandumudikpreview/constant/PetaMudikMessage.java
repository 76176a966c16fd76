package com.gallador.mobile.pandumudikpreview.constant;

/**
 * Message codes (Message.what) that helper threads send to their screens.
 */
public final class PetaMudikMessage {

    private PetaMudikMessage() {
    }

    /**
     * A news list view's rows, read from the temp tables (msg.obj is an ArrayList of
     * Information): one code per view.
     */
    public interface ViewTimelineMessage {
        int MESSAGE_VIEW_BERITA = 4;
        int MESSAGE_VIEW_BERBAGI_INFO = 5;
        int MESSAGE_VIEW_TWITTER = 6;
        int MESSAGE_VIEW_PETAMUDIK = 7;
    }
}

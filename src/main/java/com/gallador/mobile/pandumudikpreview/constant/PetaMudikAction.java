package com.gallador.mobile.pandumudikpreview.constant;

/**
 * Action strings that pick what a screen shows.
 */
public final class PetaMudikAction {

    private PetaMudikAction() {
    }

    /**
     * The news list views (ViewBeritaListFragment's KEY_ACTION argument, the action of
     * HelperViewMoreBeritaThread). Note: no ".mobile" in these strings.
     */
    public interface ViewTimelineAction {
        String ACTION_VIEW_BERITA = "com.gallador.pandumudikpreview.VIEW_BERITA";
        String ACTION_VIEW_PETAMUDIK = "com.gallador.pandumudikpreview.VIEW_PETAMUDIK";
        String ACTION_VIEW_TWITTER = "com.gallador.pandumudikpreview.VIEW_TWITTER";
        String ACTION_VIEW_BERBAGI_INFO = "com.gallador.pandumudikpreview.VIEW_BERBAGI_INFO";
    }
}

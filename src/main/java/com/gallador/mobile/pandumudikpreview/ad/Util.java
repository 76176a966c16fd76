/*
 * Opens an ad link in a Chrome Custom Tab that shows the page title, hides its URL bar on scroll
 * and uses the given color for its toolbar.
 */
package com.gallador.mobile.pandumudikpreview.ad;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;

public class Util {

    public static void openAd(@NonNull Context context, int tabColorId, @NonNull String urlRedirect) {
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

        customTabsIntentBuilder.setShowTitle(true);
        customTabsIntentBuilder.enableUrlBarHiding();
        customTabsIntentBuilder.setToolbarColor(tabColorId);

        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        customTabsIntent.launchUrl(context, Uri.parse(urlRedirect));
    }
}

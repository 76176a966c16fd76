package com.gallador.mobile.pandumudikpreview.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.api.util.IpGenerator;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.Commercial;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad of a menu banner position (B1 to B4, G1 to G2) that is active now, over the commercial
 * rows the start-up fetch stored: Commercial.getCommercialInfo gives its id and title and
 * Commercial.getCommercial(.., Banner.Menu) its banner image, its only media. The other members
 * of Ad have nothing to read there and return null.
 */
public class MenuAd implements Ad {

    private static final String[] POSITIONS = {
            Commercial.B1, Commercial.B2, Commercial.B3, Commercial.B4, Commercial.G1, Commercial.G2};

    private final String id;
    private final String title;
    private final String position;
    private final String directLink;
    private final ArrayList<Media> media = new ArrayList<Media>();

    private MenuAd(Context context, List<String> info, String bannerUrl, String position) {
        this.id = info.get(0);
        this.title = info.get(1);
        this.position = position;
        this.directLink = new IpGenerator(context).getIp() + context.getString(R.string.url_menu_ad) + id;
        media.add(new Banner(id, bannerUrl));
    }

    /**
     * Puts an AdView into the container for each menu position that has an ad active now (a banner
     * of "no-image.png" marks the position empty, as in Commercial.showCommercial). A tap opens the
     * ad's page (AdView) and counts the click on the Menu banner with the position as its type.
     */
    public static void place(final Context context, ViewGroup container) {
        for (String position : POSITIONS) {
            List<String> info = Commercial.getCommercialInfo(context, position);
            String bannerUrl = Commercial.getCommercial(context, position, Commercial.Banner.Menu);
            if (info.isEmpty() || bannerUrl == null || bannerUrl.contains("no-image.png")) {
                continue;
            }
            final MenuAd menuAd = new MenuAd(context, info, bannerUrl, position);
            AdView adView = (AdView) LayoutInflater.from(context).inflate(R.layout.item_menu_ad, container, false);
            adView.setContentDescription(menuAd.getTitle());
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the count alone: AdView opens the page itself
                    Commercial.handleCountClickOnCommercial(context, menuAd.getId(), Commercial.Banner.Menu,
                            Session.getInstance(context.getApplicationContext()).getDeviceId(), menuAd.getType());
                }
            });
            ArrayList<Ad> ads = new ArrayList<Ad>();
            ads.add(menuAd);
            adView.setAds(ads);
            container.addView(adView);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The position, lower-cased as the other banners' clicks send it (db.model.Commercial). */
    @Override
    public String getType() {
        return position.toLowerCase();
    }

    @Override
    public String getDirectLink() {
        return directLink;
    }

    @Override
    public String getPublisher() {
        return null;
    }

    @Override
    public String getStartDate() {
        return null;
    }

    @Override
    public String getEndDate() {
        return null;
    }

    @Override
    public String getCreatedTime() {
        return null;
    }

    @Override
    public String getUpdatedTime() {
        return null;
    }

    @Override
    public ArrayList<Media> getMedia() {
        return media;
    }

    /** The banner image of a menu ad. */
    static class Banner implements Media {

        private final String id;
        private final String url;

        Banner(String id, String url) {
            this.id = id;
            this.url = url;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public MediaType getMediaType() {
            return MediaType.Image;
        }

        @Override
        public int getPosition() {
            return 0;
        }
    }
}

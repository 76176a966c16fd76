/*
 * Inflates the splash layout and hands its banner ImageView, together with an image fetcher, to
 * Commercial.showCommercial to show the stored splash ad.
 */
package com.gallador.mobile.pandumudikpreview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallador.mobile.pandumudikpreview.util.Commercial;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

/**
 * The splash artwork, with the splash banner of the ads stored by the previous run (position S1).
 */
public class SplashFragment extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * No arguments are set, so this is the same as calling the constructor.
     */
    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        ImageView banner = (ImageView) rootView.findViewById(R.id.imageview_splash_commercial);
        // A new fetcher is made each time the view is built, tied to this fragment's manager.
        ImageFetcher imageFetcher = Commercial.instanceImageFetcher(getActivity(), 0, getFragmentManager());
        Commercial.showCommercial(getActivity(), banner, imageFetcher, Commercial.S1, Commercial.Banner.Splash);
        return rootView;
    }
}

/*
 * Shows a spinner of names read from BaganContract and, for the selected name, loads an image
 * whose URL joins the server address from IpGenerator with the stored path, using the Volley image
 * loader. Tapping the image opens ImageZoomActivity with the selected name once one has been
 * chosen. When the local list is empty the user is offered a reload that starts
 * BaganIntentService; a receiver for NEW_BAGAN then rereads the list, swaps in a new adapter and
 * hides the progress bar. ImageFetcher is paused, flushed and closed across onResume, onPause and
 * onDestroy.
 */
package com.gallador.mobile.pandumudikpreview.menubagan.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.ImageZoomActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.services.BaganIntentService;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

public class BaganFragment extends Fragment {

    /**
     * Broadcast action the receiver listens for; an intent carrying it with the default category
     * triggers a reload of the list.
     */
    public static final String NEW_BAGAN = "com.gallador.mobile.pandumudikpreview.BaganActivity.NEW_BAGAN";

    /**
     * Holds the current list; the receiver replaces this object rather than changing its contents.
     */
    private ArrayAdapter<String> adapterBagan;

    /**
     * The hosting activity, taken when the view is created.
     */
    private Context mContext;
    private SQLiteDatabase db;
    private BaganContract baganContract;
    private ProgressBar loadingBar;
    private ImageView lagendaBagan;
    /**
     * Created and registered once per fragment instance, even when the view is rebuilt.
     */
    private BaganUpdateReceiver receiver;
    private NetworkImageView myCustomView;
    private ImageFetcher mImageFetcher;

    /**
     * Null until the spinner reports a selection, which the image tap treats as still loading; an
     * empty string makes the tap do nothing.
     */
    String baganName;

    public static BaganFragment newInstance(Context context) {

        return new BaganFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bagan_fragment_layout, container, false);
        mContext = getActivity();

        // The fetcher is only used for its cache and pause calls; the picture itself is loaded
        // through the NetworkImageView.
        mImageFetcher = new ImageFetcher(mContext, 150, 150);
        mImageFetcher.setLoadingImage(R.drawable.content_picture);
        myCustomView = (NetworkImageView) rootView.findViewById(R.id.imageview_bagan);
        // The same placeholder shows while loading, on error and before any selection.
        myCustomView.setDefaultImageResId(R.drawable.content_picture);
        myCustomView.setErrorImageResId(R.drawable.content_picture);

        myCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (baganName == null) {
                    Snackbar.make(rootView, "Mohon tunggu sebentar, permintaan Anda sedang diproses.", Snackbar.LENGTH_LONG).show();
                } else if (!baganName.equals("")) {
                    Intent i = new Intent(mContext, ImageZoomActivity.class);
                    i.putExtra("image", baganName);
                    startActivity(i);
                }
            }
        });

        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBarFetchBagan);

        final AppCompatSpinner spinnerBagan = (AppCompatSpinner) rootView.findViewById(R.id.spinner_bagan);

        db = DatabaseHelper.getInstance(mContext, RegisterTable.getInstance().getContracts()).getWritableDatabase();

        baganContract = new BaganContract();

        // Read from the local database each time the view is built; an empty array disables the
        // spinner and brings up the reload prompt.
        final String[] listBagan = baganContract.getListBagan(db);

        if (listBagan.length == 0) {
            spinnerBagan.setEnabled(false);

            // Not cancelable and with only a Yes button, so closing it always starts a fetch; the
            // progress bar then stays visible until the receiver hides it.
            AlertDialog.Builder ad = new AlertDialog
                    .Builder(mContext, R.style.DialogWindowTitle)
                    .setIcon(R.mipmap.ic_toolbar_petamudik)
                    .setMessage("Data gagal di muat, muat ulang?")
                    .setCancelable(false)
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            loadingBar.setVisibility(View.VISIBLE);
                            BaganIntentService.startActionFetch(mContext);
                        }
                    });
            ad.show();
        }

        adapterBagan = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, listBagan);
        spinnerBagan.setAdapter(adapterBagan);

        spinnerBagan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Read from the current adapter, which is replaced when new data arrives
                baganName = adapterBagan.getItem(i);
                setBaganImage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lagendaBagan = (ImageView) rootView.findViewById(R.id.lagenda_bagan);
        lagendaBagan.setVisibility(View.GONE);

        // Registered once on the activity with the default category; unregistered in onDestroy.
        if (receiver == null) {
            receiver = new BaganUpdateReceiver();
            IntentFilter intentFilter0 = new IntentFilter(NEW_BAGAN);
            intentFilter0.addCategory(Intent.CATEGORY_DEFAULT);
            mContext.registerReceiver(receiver, intentFilter0);
        }

        return rootView;
    }

    private void setBaganImage() {

        // The fetcher cache is cleared on every selection, before the new URL is set.
        mImageFetcher.clearCache();

        // The stored path for the selected name is appended to the server's address.
        String resource = new IpGenerator(mContext).getIp() + "/" + baganContract.getBaganImage(db, baganName);
        // NetworkImageView loads through Volley's ImageLoader, showing the default image until the
        // download ends and the error image if it fails.
        myCustomView.setImageUrl(resource, VolleyUtil.getInstance(mContext).getImageLoader());
        System.out.println("RESOURCE DI BAGAN" + resource);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when no view was created, since the fetcher is made in onCreateView.
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            // Leaving the screen flags pending fetcher work to end early and writes its cache out;
            // onResume clears the early-exit flag again.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }

        // Unregisters from the activity the receiver was registered on in onCreateView.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Runs on each NEW_BAGAN broadcast, rereading the names from the database and building a fresh
     * adapter.
     */
    public class BaganUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String[] listBagan = baganContract.getListBagan(db);

            adapterBagan = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, listBagan);
            // The view may already be gone when the broadcast arrives, so the spinner is updated
            // only while it exists; its enabled state follows whether any names were read.
            View rootView = getView();
            if (rootView != null) {
                AppCompatSpinner spinnerBagan = (AppCompatSpinner) rootView.findViewById(R.id.spinner_bagan);
                spinnerBagan.setAdapter(adapterBagan);
                spinnerBagan.setEnabled(listBagan.length > 0);
            }
            adapterBagan.notifyDataSetChanged();
            // Hidden on every broadcast, including one that brings an empty list.
            loadingBar.setVisibility(View.GONE);
        }
    }
}

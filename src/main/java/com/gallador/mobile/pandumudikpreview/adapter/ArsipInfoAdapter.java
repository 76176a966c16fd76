/*
 * Binds a user's archived information posts into a RecyclerView, showing the text, relative report
 * time, publication status and an optional media preview. Tapping the preview reports the position
 * to ArchiveInfoListener, and each item's menu button opens a popup with edit, delete and share.
 * Edit and delete go through the hosting context, which must be an Activity that also implements
 * Handler.Callback. Edit starts EditPostActivity for a result; delete first calls the server and
 * then hands local removal to a background helper, which answers to that callback. Share offers
 * only apps whose package is listed in MenuItemBeritaAdapter.OTHER_MEDIA.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.model.Information;
import com.gallador.mobile.pandumudikpreview.EditPostActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.ArchiveInfoListener;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperInformationMediaThread;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArsipInfoAdapter extends RecyclerView.Adapter<ArsipInfoAdapter.ViewHolder> {

    /**
     * Backing list, read directly by position; the caller changes it and then notifies the
     * adapter.
     */
    ArrayList<Information> dataInfo;
    Context context;
    /**
     * Receives taps on a post's media preview, identified by adapter position.
     */
    private ArchiveInfoListener archiveInfoListener = null;

    private static final String TAG = ArsipInfoAdapter.class.getSimpleName();

    public ArsipInfoAdapter(ArrayList<Information> dataSet, Context context, ArchiveInfoListener l) {
        dataInfo = dataSet;
        this.context = context;
        archiveInfoListener = l;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Create a new View
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_arsip_info, parent, false);

        // The holder looks its views up once; onBindViewHolder only refills them, because
        // RecyclerView reuses holders across positions.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Information information = dataInfo.get(position);

        String content = information.getContents();
        String timestamp = information.getReportedTime();
        int status = information.getPublished();
        // Report time is stored in seconds, so "120" becomes 120000 ms before formatting; a value
        // that does not parse as a long throws here.
        String date = CustomDateUtils.getRelativeDate(Long.parseLong(timestamp)*1000);
        int mediaType = information.getMediaType();
        String mediaUrl = information.getMediaUrl();
        String mediaUrlThumb = information.getMediaUrlThumb();

        // Holders are recycled, so both branches set the visibility of the preview and the play
        // icon; skipping either would let a previous item's media show on a post that has none.
        if (mediaUrl != null && !mediaUrl.equals(""))
        {
            holder.mImageViewContent.setVisibility(View.VISIBLE);

            // relative paths are prefixed with the server address
            try{new URL(mediaUrl);}
            catch (MalformedURLException e)
            {
                // Reached when java.net.URL rejects the string, for example one with no scheme.
                // Here a separator is added: "media/a.jpg" becomes the server address plus
                // "/media/a.jpg", while a value with a scheme such as http is kept as it is.
                mediaUrl = new IpGenerator(context).getIp()
                        + "/" + mediaUrl;
            }
            // The thumbnail is resolved the same way even when the media type will not use it.
            try{new URL(mediaUrlThumb);}
            catch (MalformedURLException e)
            {
                mediaUrlThumb =  new IpGenerator(context).getIp()
                        + "/" + mediaUrlThumb;
            }

            // The preview click is wired only when media exists, because the preview is hidden
            // otherwise.
            holder.mImageViewContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    archiveInfoListener.onContentClick(position);
                }
            });

            Log.d(TAG, "onBindViewHolder: url=" + mediaUrl);
            Log.d(TAG, "onBindViewHolder: urlthumb=" + mediaUrlThumb);
            Log.d(TAG, "onBindViewHolder: mediaType=" + mediaType);


            // The placeholder shows while the image loads and also stays in place if loading
            // fails.
            holder.mImageViewContent.setDefaultImageResId(R.drawable.content_picture);

            holder.mImageViewContent.setErrorImageResId(R.drawable.content_picture);
            // Media type 2 loads the thumbnail and shows the play icon over it; every other type
            // loads the full media URL with no icon. Both go through the image loader from
            // VolleyUtil.
            holder.mImageViewContent
                    .setImageUrl(
                            mediaType == 2 ? mediaUrlThumb : mediaUrl,
                            VolleyUtil.getInstance(context.getApplicationContext()).getImageLoader()
                    );

            if (mediaType==2)
            {
                holder.mImageViewPlayer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mImageViewPlayer.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.mImageViewContent.setVisibility(View.GONE);
            holder.mImageViewPlayer.setVisibility(View.GONE);
        }
        Log.d(TAG, "onBindViewHolder: url=" + mediaUrl);
        Log.d(TAG, "onBindViewHolder: urlthumb=" + mediaUrlThumb);
        Log.d(TAG, "onBindViewHolder: mediaType=" + mediaType);

        holder.mTextViewContent.setText(content);
        holder.mTextViewTimestamp.setText(date);
        // Each bind replaces the holder's listener so the menu acts on the current position; the
        // content-area and image callbacks do nothing.
        holder.setListener(new ViewHolder.IMyViewHolderClicks() {
            @Override
            public void onViewContentClicked(View caller) {
            }
            @Override
            public void onImageButtonMoreClicked(ImageButton caller) {
                showPopup(caller, position);
            }

            @Override
            public void onImageViewClicked(ImageView callerImage) {
            }
        });

        // Published values 0, 1 and 2 map to menunggu_persetujuan, diterbitkan and ditolak; any
        // other value sets empty text so a recycled holder drops its old label.
        switch (status)
        {
            case 0:
                holder.mTextViewStatus.setText(R.string.menunggu_persetujuan);
                break;
            case 1:
                holder.mTextViewStatus.setText(R.string.diterbitkan);
                break;
            case 2:
                holder.mTextViewStatus.setText(R.string.ditolak);
                break;
            default:
                holder.mTextViewStatus.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return dataInfo.size();
    }

    /**
     * Caches one post row's views and routes clicks on the menu button and on the content area to
     * the IMyViewHolderClicks given for the current bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextViewContent;
        public TextView mTextViewTimestamp;
        public TextView mTextViewStatus;
        public NetworkImageView mImageViewContent;
        public ImageButton mImageButtonMore;
        public ImageView mImageViewPlayer;

        public View mViewContent;
        /**
         * Root view of the row, used for every view lookup.
         */
        public View mV ;

        public IMyViewHolderClicks mListener;

        public ViewHolder(View v)
        {
            super(v);
            mV=v;
            mTextViewContent = (TextView) mV.findViewById(R.id.textview_arsip_konten);
            mTextViewTimestamp = (TextView) mV.findViewById(R.id.textview_arsip_timestamp);
            mTextViewStatus = (TextView) mV.findViewById(R.id.textview_arsip_status);
            mImageViewContent = (NetworkImageView) mV.findViewById(R.id.imageview_arsip_media);
            mImageButtonMore = (ImageButton) mV.findViewById(R.id.imagebutton_arsip_more);
            mImageViewPlayer = (ImageView) mV.findViewById(R.id.imageViewPlayer);

            mViewContent = mV.findViewById(R.id.layout_arsip_konten);
        }

        /**
         * View holder's interface, for listen click on some item
         */
        public interface IMyViewHolderClicks {
            public void onViewContentClicked(View caller);
            public void onImageViewClicked(ImageView caller);
            public void onImageButtonMoreClicked(ImageButton caller);
        }

        /**
         * Click listeners are attached only here, so no click reaches onClick before a listener
         * exists. Calling it again swaps the target, because each view holds a single
         * OnClickListener.
         */
        public void setListener(IMyViewHolderClicks listener){
            this.mListener = listener;
            mImageButtonMore.setOnClickListener(this);
            mViewContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Clicks are told apart by view id; any other id is ignored.
            if(view.getId() == mImageButtonMore.getId())
            {
                mListener.onImageButtonMoreClicked((ImageButton) view);
            }
            else if (view.getId() == mViewContent.getId())
            {
                mListener.onViewContentClicked(view);
            }
        }
    }

    /**
     * The menu is built fresh on each tap, so its enabled states follow the post's current
     * published flag.
     */
    public void showPopup(View v, final int position) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_arsip_info_konten, popup.getMenu());

        // For a published post, the second and third entries of menu_arsip_info_konten, counted by
        // position, are disabled, and the rest stay usable.
        if (dataInfo.get(position).getPublished()==1)
        {
            popup.getMenu().getItem(1).setEnabled(false);
            popup.getMenu().getItem(2).setEnabled(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled = false;
                switch(menuItem.getItemId()) {
                    // The cast requires the adapter to be built with an Activity as its context.
                    case R.id.action_arsip_info_edit :
                        // ArsipInfoActivity reloads the list on RESULT_OK of its REQUEST_UPDATE (1).
                        ((Activity) context).startActivityForResult(new Intent(context, EditPostActivity.class)
                                .putExtra("content", dataInfo.get(position).getContents())
                                .putExtra("info_id", dataInfo.get(position).getInfoId()), 1);
                        handled=true;
                        break;
                    case R.id.action_arsip_info_delete :
                        deletePost(dataInfo.get(position).getInfoId());
                        handled=true;
                        break;
                    case R.id.action_arsip_info_share :
                        shareToOther(context, dataInfo.get(position));
                        handled=true;
                        break;
                    default :
                        break;
                }
                return handled;
            }
        });

        popup.show();
    }

    /**
     * Asks the server to delete the post (ARCHIVE_DELETE). Once it has, the local rows go too
     * (DELETE_ARSIP_INFO), answered to ArsipInfoActivity, which reloads the list.
     */
    private void deletePost(final String infoId) {
        // The post id travels as the single AddParams entry.
        HashMap<String, String> params = new HashMap<>();
        params.put("AddParams", infoId);
        VolleyUtil.getInstance(context.getApplicationContext()).addToRequestQueue(ApiRequest.instance(context,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only a true "status" triggers local removal; false leaves the row in
                            // place, and a missing key or a body that is not JSON is printed and
                            // dropped.
                            if (new JSONObject(response).getBoolean("status")) {
                                // The cast requires the context to implement Handler.Callback,
                                // which receives the helper's result.
                                HelperInformationMediaThread deleteRow = new HelperInformationMediaThread(context,
                                        (Handler.Callback) context, "com.gallador.mobile.pandumudikpreview.DELETE_ARSIP_INFO");
                                deleteRow.setInfoId(infoId);
                                deleteRow.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null, ApiRequest.APILIST.ARCHIVE_DELETE, params));
    }

    /**
     * Uses the context passed as a parameter, not the adapter's field.
     */
    public void shareToOther(Context context, Information information) {
        final List<Intent> targetedShareIntents =  new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // All activities that accept plain-text sends are found first, then narrowed to the
        // allowed packages.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        final List<String> otherMedia = Arrays.asList(MenuItemBeritaAdapter.OTHER_MEDIA);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;

                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                // Each allowed app gets its own intent with the post text and a fixed package, so
                // the chooser lists only those apps.
                if (otherMedia.contains(packageName)) {
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, information.getContents());
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                // The first targeted intent becomes the chooser's main target and the rest go in
                // EXTRA_INITIAL_INTENTS. With no matching app, no chooser opens and the tap does
                // nothing.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Bagikan ke");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        }
    }

}

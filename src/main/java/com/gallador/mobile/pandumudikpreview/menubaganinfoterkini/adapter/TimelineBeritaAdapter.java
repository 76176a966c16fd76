/*
 * Adapter for a news timeline list that inflates one card layout per row and wraps it in an inner
 * holder that looks up the card's avatar, media, text, icon and comment-count views once. The
 * constructor stores a context and a listener whose callbacks take an emoticon name, a category, a
 * location, or a view plus a news item to share; the adapter itself never invokes them.
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.adapter.BeritaTimelineAdapter;
import com.gallador.mobile.pandumudikpreview.constant.Category;

/**
 * The generic type is the base RecyclerView.ViewHolder, so binding must cast back to the inner
 * ViewHolder; the cast holds because onCreateViewHolder only ever returns that class.
 */
public class TimelineBeritaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnInteractionAdapterListener mListener;

    /**
     * Implemented by the host screen so row widgets can hand taps back to it.
     */
    public interface OnInteractionAdapterListener {
        void showEmoticon(String emoticonName);
        void showCategory(Category category);
        void showLocation(String location);
        void shareContent(View view, BeritaTimelineAdapter.News news);
    }

    public TimelineBeritaAdapter(Context mContext, OnInteractionAdapterListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // RecyclerView to add the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_timeline_berita, parent, false);
        // The holder is an inner, non-static class, so each holder keeps a reference to this
        // adapter.
        return new TimelineBeritaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
    }

    @Override
    public int getItemCount() {
        // With a count of zero, RecyclerView requests no rows, so neither onCreateViewHolder nor
        // onBindViewHolder runs.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView imageViewAvatar;
        public CardView cardViewMedia;
        public ImageView imageViewMedia;
        public ImageView imageViewMediaPlayer;
        public TextView textViewUsername;
        public TextView textViewBody;
        public TextView textViewTimestamp;
        public ImageView imageCategory;
        public ImageView imageLocation;
        public ImageView imageEmoticon;
        public TextView textViewJumlahKomen; // for put number of comment
        public ImageView imageJumlahKomen; // for show comment image
        public View menu;

        /**
         * Each lookup runs once per holder rather than on every bind; an id whose view has a
         * different type fails here with a ClassCastException.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageViewAvatar = (NetworkImageView) itemView.findViewById(R.id.imageview_avatar_timeline_berita);
            cardViewMedia = (CardView) itemView.findViewById(R.id.cardview_media_timeline_berita);
            imageViewMedia = (ImageView) itemView.findViewById(R.id.imageview_media_timeline_berita);
            imageViewMediaPlayer = (ImageView) itemView.findViewById(R.id.imageview_media_timeline_berita_player);
            textViewUsername = (TextView) itemView.findViewById(R.id.textview_username_timeline_berita);
            textViewBody = (TextView) itemView.findViewById(R.id.textview_body_timeline_berita);
            textViewTimestamp = (TextView) itemView.findViewById(R.id.textview_timestamp_timeline_berita);
            imageCategory = (ImageView) itemView.findViewById(R.id.imageCategory);
            imageLocation = (ImageView) itemView.findViewById(R.id.imageLocation);
            imageEmoticon = (ImageView) itemView.findViewById(R.id.imageEmoticon);
            textViewJumlahKomen = (TextView) itemView.findViewById(R.id.TVJumlahKomen);
            imageJumlahKomen = (ImageView) itemView.findViewById(R.id.imageJumlahKomen);
            // Kept as a plain View, so the expand control may be any widget type.
            menu = itemView.findViewById(R.id.buttonExpandedMenu);

        }
    }
}

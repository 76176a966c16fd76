/*
 * Binds a list of Komentar comments to RecyclerView rows that show the author's name, the comment
 * text, the time and a profile picture. The adapter holds the caller's list directly, so
 * clearAdapter empties that same list before refreshing the view. Pictures are loaded from the
 * comment's URL through SmartImageView.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallador.db.model.Komentar;
import com.gallador.mobile.pandumudikpreview.DetailBeritaActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class KomenAdapter extends RecyclerView.Adapter<KomenAdapter.ViewHolder> {

    private DetailBeritaActivity.OnListFragmentInteractionListener mListener;
    private ArrayList<Komentar> listKomentar = new ArrayList<>();

    public KomenAdapter(ArrayList<Komentar> listKomentar) {
        // Stores the given list without copying it; later changes the caller makes to it appear
        // only after a notify call.
        this.listKomentar = listKomentar;
    }

    /**
     * Because the list is shared, this also empties the caller's list, and the view then redraws
     * with zero rows.
     */
    public void clearAdapter() {
        listKomentar.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_list_komentar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Replaces the empty Komentar that the holder's constructor created with the comment at
        // this position.
        holder.item = listKomentar.get(position);

        holder.tvUserNameComment.setText(holder.item.getOwnerKomentar());
        holder.tvIsiKomen.setText(holder.item.getIsiKomentar());
        holder.tvWaktuKomen.setText(holder.item.getWaktuKomentar());

        String profpic = holder.item.getOwnerProfPic();
        // A null or empty URL skips the load and puts the placeholder back in place of the picture
        // a recycled row showed last.
        if(profpic != null && !profpic.equals("")) {
            holder.imUserKomenPicture.setImageUrl(profpic);
        } else {
            holder.imUserKomenPicture.setImageResource(R.mipmap.ic_person_grey600_48dp);
        }
    }

    @Override
    public int getItemCount() {
        return listKomentar.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView tvUserNameComment;
        public TextView tvIsiKomen;
        public TextView tvWaktuKomen;
        public SmartImageView imUserKomenPicture;
        public Komentar item;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Starts with an empty Komentar so that item is not null before the first bind.
            item = new Komentar();

            tvUserNameComment = (TextView) view.findViewById(R.id.account_username);
            tvIsiKomen = (TextView) view.findViewById(R.id.account_comment);
            tvWaktuKomen = (TextView) view.findViewById(R.id.account_time_comment);
            imUserKomenPicture = (SmartImageView) view.findViewById(R.id.account_comment_picture);
        }
    }
}

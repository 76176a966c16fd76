/*
 * Builds one list row per group member, showing name, status label, avatar and the time of that
 * member's last known location. The delete button stays visible only when the viewer moderates the
 * group and the member does not. Rows keep no data of their own: delete taps and row taps report
 * only the list position to the MemberListener, which must resolve it against the same members
 * list given here. The tracking list is searched on every row by user id, so the caller must
 * update both lists before notifying the adapter.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallador.api.util.IpGenerator;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.model.RombonganTracking;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.MemberListener;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class AdapterDetailRombongan extends BaseAdapter {
	
	private ArrayList<RombonganMember> members;
	/**
	 * True when the viewing user moderates the group; only then can delete buttons stay visible.
	 */
	boolean isModerator;
	ArrayList<RombonganTracking> rombonganTrackings;
	FragmentManager fragmentManager;
	
	private Activity activity;
	
	ProgressDialog progressDialog;
	
	private MemberListener mMemberListener = null;
	
	public AdapterDetailRombongan(FragmentManager fragmentManager, ArrayList<RombonganTracking> rombonganTrackings, ArrayList<RombonganMember> members, Activity activity, boolean isModerator, MemberListener l) {
		
		this.activity = activity;
		this.members = members;
		this.isModerator = isModerator;
		this.mMemberListener = l;
		
		this.rombonganTrackings = rombonganTrackings;
		this.fragmentManager = fragmentManager;
		progressDialog = new ProgressDialog(activity);
	}

	@Override
	public int getCount() {
		return members.size();
	}
	/**
	 * Location label of the row built most recently; getView reassigns it on every call.
	 */
	TextView time;

	@Override
	public RombonganMember getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated on each call, so hiding one row's delete button never carries over
		// to another row.
		View row = inflater.inflate(R.layout.list_detail_rombongan,
				parent, false);
		
		System.out.println("JUMLAHrombonganTRACKINGS: "+rombonganTrackings.size());
		
		time = (TextView) row.findViewById(R.id.textLocation);
		
		SmartImageView imageViewAvatar = (SmartImageView) row.findViewById(R.id.imageViewAvatarMember);
		ImageButton deleteMember = (ImageButton) row.findViewById(R.id.imageButtonDeleteMember);
		deleteMember.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mMemberListener.onDeleteClick(position);				
			}		
		});
		
		row.setClickable(true);
		row.setFocusable(true);

		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mMemberListener.onTrackClick(position);
				
			}
		});
		
		TextView memberName = (TextView) row.findViewById(R.id.textViewMemberName);
		TextView memberStatus = (TextView) row.findViewById(R.id.textViewStatusMember);

		int status = members.get(position).getStatus();
		String statusString = "";
		
		// Statuses -2, -1 and 0 map to the status_member_keluar, status_member_rejected and
		// status_member_pending strings; 1 and any other value leave the label empty.
		switch (status) {
		case -2:
			statusString = activity.getString(R.string.status_member_keluar);
			break;
		case -1:
			statusString = activity.getString(R.string.status_member_rejected);
			break;
		case  0:
			statusString = activity.getString(R.string.status_member_pending);
			break;
		case  1:
			statusString = "";
			break;
		}
		
		// A moderator member gets the literal label "moderator" in place of any status and never
		// shows a delete button.
		if (members.get(position).getIsModerator() == 1) {
			statusString = "moderator";
			deleteMember.setVisibility(View.GONE);
		}
		
		if(isModerator == false) {
			deleteMember.setVisibility(View.GONE);
		}
		
		memberStatus.setText(statusString);
		memberName.setText(members.get(position).getName());
		
		String profpic = members.get(position).getProfPic();
		
		// A null or empty path keeps the layout's default avatar. The server address has no trailing
		// slash, so the stored path must begin with '/'.
		if(profpic != null && !profpic.equals("")) {
			imageViewAvatar.setImageUrl(new IpGenerator(activity).getIp()+profpic);
		}
		
		try {
		// Every tracking record whose user id equals the member's overwrites the label, so the
		// last match in list order wins; with no match the label keeps the layout's text. Times
		// are seconds: "1500" becomes 1500000 ms before formatting.
		for(RombonganTracking item : rombonganTrackings) {
			if(members.get(position).getUserId().equals(item.getUserId())) {
				time.setText("Lokasi Terakhir "+CustomDateUtils.getRelativeDate(Long.parseLong(item.getTrackingTime())*1000));
			}
		}
		} catch (Exception e) {
			// A time that fails to parse, or a member with a null user id, ends the search and
			// leaves only the prefix with no time.
			time.setText("Lokasi Terakhir");
		}
		
		return row;
	}
	
	
}

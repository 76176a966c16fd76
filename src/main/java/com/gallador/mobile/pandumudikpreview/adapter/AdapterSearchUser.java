/*
 * Lists users found by a search, each with a name, an avatar and an add button. Add taps reach the
 * MemberListener as a list position only, so the listener must index the same users list. A user's
 * group status decides whether the button stays usable: users already invited or added get a
 * disabled grey button with the matching label.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.api.util.IpGenerator;
import com.gallador.db.model.UserAvatar;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.MemberListener;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class AdapterSearchUser extends BaseAdapter {

	private ArrayList<UserAvatar> users;

	private Activity activity;
	
	ProgressDialog progressDialog;
	
	private MemberListener mMemberListener = null;
	
	public AdapterSearchUser(ArrayList<UserAvatar> users, Activity activity, MemberListener l) {
		this.users = users;
		this.activity = activity;
		this.mMemberListener = l;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public UserAvatar getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// Each call inflates a new row, so a button disabled for one user never stays disabled on
		// another user's row.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view1 = inflater.inflate(R.layout.list_result_search_user, viewGroup, false);
		
		TextView textViewName = (TextView) view1
				.findViewById(R.id.textViewNameSearchUser);
		SmartImageView imageViewAvatar = (SmartImageView) view1
				.findViewById(R.id.imageViewAvatarSearchUser);
		Button buttonAddMember = (Button) view1
				.findViewById(R.id.buttonAddMember);

		// The captured index i is what the listener receives; it is the adapter position at the
		// time this row was built.
		buttonAddMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMemberListener.onAddClick(i);

			}
		});
		UserAvatar user = users.get(i);
		//get user_id, user_name, status rombongan, profile picture
		user.getUserId();
		String userName = user.getName();
		String statusRombongan = user.getStatusRombongan();
		String urlProfPic = user.getProfPic();
		
		textViewName.setText(userName);
		// The profile path is appended directly to the server address, so it must carry its own
		// leading separator.
		imageViewAvatar.setImageUrl(new IpGenerator(activity).getIp()+urlProfPic);
		
		//cek status rombongan, kalau diundang beri tulisan diundang dan buttonAddMember enable false,
		//begitu jg ketika ditambahkan
		
		switch (statusRombongan) {
		case "0": //diundang
			buttonAddMember.setText(R.string.diundang);
			buttonAddMember.setEnabled(false);
			buttonAddMember.setTextColor(activity.getResources().getColor(R.color.white));
			buttonAddMember.setBackgroundColor(activity.getResources().getColor(R.color.abu_tua));
			break;
		case "1": //ditambahkan
			buttonAddMember.setText(R.string.ditambah);
			buttonAddMember.setEnabled(false);
			buttonAddMember.setTextColor(activity.getResources().getColor(R.color.white));
			buttonAddMember.setBackgroundColor(activity.getResources().getColor(R.color.abu_tua));
			break;
		// Any other status keeps the button enabled with its layout text.
		default:
			break;
		}
		
		return view1;
	}
}

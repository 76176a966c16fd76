/*
 * Binds chat messages to list rows. The local user's messages go on the right and other users'
 * messages go on the left, with an optional shared-info card under the text. Rows are appended
 * through add, which records each message in this class's own list; getCount and getItem read that
 * list, so it decides what the list shows. getView looks up the row's views and fills them from
 * the message's field map. It also wires a broadcast on the info button and a copy dialog on long
 * press.
 */
package com.gallador.mobile.chat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.message.ChatMessage;
import com.gallador.mobile.chat.message.Message;
import com.gallador.mobile.chat.message.Messages;
import com.gallador.mobile.chat.util.CustomDate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatArrayAdapter extends ArrayAdapter {

	public static final  String IP_PROTOCOL = "http://203.0.113.10:7324/";	
	//Action Filter
	public static final String NOTIF_DETAIL = "com.gallador.mobile.pandumudikpreview.ReceiveDetailBeritaFromChat";
	
	/**
	 * These view fields hold only the row currently being bound, and each getView call overwrites
	 * them, so listeners must capture what they need as locals or finals instead of reading these
	 * fields later.
	 */
	private TextView chatText;
	private TextView chatUsername, chatIdUser;
	private TextView chatDate;
	private LinearLayout singleMessageContainer;
	private Button linkBerita;
	private NetworkImageView imageBerita;
	private TextView infoTitle, infoAddress ;	
	private CardView infoContent;
	private boolean shareContent;
	private ArrayList<ChatMessage> chatMessageList = new ArrayList<>();	

	private Messages mMessages;
	private Activity activity;
    private ColorGenerator mGenerator;
	
	/**
	 * The activity is kept because the copy dialog needs a window-bearing context and image URLs
	 * are built from it, while the base adapter and the inflater use the application context.
	 */
	public ChatArrayAdapter(Activity activity, int textViewResourceId, Messages mMessages_) {
		super(activity.getApplicationContext(), textViewResourceId);
		this.activity = activity ;
		this.mMessages = mMessages_;
        mGenerator = ColorGenerator.MATERIAL;
	}
	
	/**
	 * Writes to both this class's list and the base adapter's list; only the former is read by
	 * getCount and getItem, so calls through the base add(Object) do not add a visible row.
	 */
	public void add(ChatMessage object) {
		chatMessageList.add(object);
		super.add(object);
	}
	
	public int getCount() {
		return this.chatMessageList.size();
	}

	public ChatMessage getItem(int index) {
		return this.chatMessageList.get(index);
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// A recycled row is reused when the list offers one and a new one is inflated only when
		// none exists; views are looked up again every time because no holder is stored on the
		// row.
		View row = convertView;
		
		if (row == null) {
			
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_adapter, parent, false);
		}
		
		singleMessageContainer = (LinearLayout) row.findViewById(R.id.singleMessageContainer);
		infoContent = (CardView) row.findViewById(R.id.shareInfoLayout);
		// These layout params are edited in place below, so gravity and margins set for one
		// message stay on a recycled row until overwritten, which is why both branches set them.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) singleMessageContainer.getLayoutParams();
		chatText = (TextView) row.findViewById(R.id.singleMessage);
		chatUsername = (TextView) row.findViewById(R.id.userName);
		chatDate = (TextView) row.findViewById(R.id.date);
		linkBerita = (Button) row.findViewById(R.id.linkBerita);
		imageBerita = (NetworkImageView) row.findViewById(R.id.imageInfo);
		imageBerita.setErrorImageResId(R.drawable.content_picture);
		imageBerita.setDefaultImageResId(R.drawable.content_picture);
		infoTitle = (TextView) row.findViewById(R.id.judulInfo);
		infoAddress = (TextView) row.findViewById(R.id.lokasiInfo);
		
		HashMap<Message.Field, Object> message = new HashMap<>();
		
		ChatMessage chatMessageObj = getItem(position);

		message = chatMessageObj.getParams();

		// The Account entry must be a UserAccount; the new instance is replaced at once by the
		// map's value.
		UserAccount acc = new UserAccount();

		acc = (UserAccount)message.get(Message.Field.Account);

		try {
			// Messages from others show the sender name, a per-Id color and a relative time, with
			// a 50 px right margin. Own messages show a fixed label in red, the delivery state
			// text and a 50 px left margin.
			if(!chatMessageObj.isMe) {
				layoutParams.gravity = Gravity.LEFT;
				layoutParams.setMargins(0, 0, 50, 0);		
				chatUsername.setText((String) acc.getParams().get(Account.Field.Username));
                // ColorGenerator picks from its palette by the key's hash, so the same Id keeps
                // the same color across rows.
                chatUsername.setTextColor(mGenerator.getColor((String) acc.getParams().get(Account.Field.Id)));
				// Time must be a decimal number string accepted by Long.parseLong; only
				// NullPointerException is caught below.
				chatDate.setText(CustomDate.getRelativeDate(Long.parseLong((String) message.get(Message.Field.Time))));
				singleMessageContainer.setBackgroundResource(R.drawable.layout_bg_selector);
			}

			else {
				layoutParams.gravity = Gravity.RIGHT;
				layoutParams.setMargins(50, 0, 0, 0);
				chatUsername.setText("Saya");
                chatUsername.setTextColor(Color.parseColor("#ff0000"));
				// The State entry may be a String from the server or a State enum set locally;
				// toString gives lowercase text either way, e.g. Terkirim shows as "terkirim".
				chatDate.setText(message.get(Message.Field.State).toString());			
				singleMessageContainer.setBackgroundResource(R.drawable.layout_bg_selector_send);
			}


			// An empty ShareInfo string hides the card. A missing entry throws
			// NullPointerException, which the outer catch takes, skipping the remaining binding
			// steps, including the message text.
			if (!message.get(Message.Field.ShareInfo).equals("")) {
				infoContent.setVisibility(View.VISIBLE);

				final JSONObject jsonInfo;
				try {
					jsonInfo = new JSONObject(message.get(Message.Field.ShareInfo).toString());
					infoTitle.setText(jsonInfo.getString("info_title").toString());	

					String address = jsonInfo.getString("info_address");
					// The literal text "null" is treated like an empty address, so the card shows
					// no location line.
					if (address == null || address.equals("null") || address.equals("")) {
						infoAddress.setText("");
					}	
					else {
						infoAddress.setText(jsonInfo.getString("info_address").toString());	
					}	

					// Image errors are caught separately, so a bad image entry only hides the
					// image while title and address stay shown.
					try {
						String image = jsonInfo.getString("info_image");
						if (image == null || image.equals("null") || image.equals("")) {				
							imageBerita.setVisibility(View.GONE);
						}				
						else {
							imageBerita.setVisibility(View.VISIBLE);
							// Paths containing "upload/" are taken as relative and get the server
							// address prefixed. For example, "upload/a.jpg" becomes
							// "http://<server>/upload/a.jpg". Anything else is used as a full URL.
							if (image.contains("upload/")) {
								imageBerita.setImageUrl(new IpGenerator(activity).getIp() + "/" + image, VolleyUtil.getInstance(activity.getApplicationContext()).getImageLoader());
							}

							else {
								imageBerita.setImageUrl(image, VolleyUtil.getInstance(activity.getApplicationContext()).getImageLoader());
							}
						}			
					} catch (Exception e) {
						imageBerita.setVisibility(View.GONE);
					}


					// The listener captures this row's parsed info; a new listener replaces it
					// whenever the row is bound again with shared info.
					linkBerita.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent2 = new Intent();
							intent2.setAction(NOTIF_DETAIL);
							// A missing info_id still sends the broadcast, only without the infoID
							// extra.
							try {
								intent2.putExtra("infoID", jsonInfo.getString("info_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							getContext().sendBroadcast(intent2);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else {
				infoContent.setVisibility(View.GONE);
			}
			
			chatText.setText((String) message.get(Message.Field.Message));
		} 
		catch (NullPointerException e) {
			e.printStackTrace();
		}

		//copy clipboard
		singleMessageContainer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_adapter_message);
				Button dialogButton = (Button) dialog.findViewById(R.id.dg_btn_copy);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						copyTextToClipboard(activity, getItem(position).getParams().get(Message.Field.Message).toString());
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
		});

		return row;
	}

	public void copyTextToClipboard(Context cn, String txtView) {
		// Below API 11 only the older text ClipboardManager exists; from 11 on, the content
		// ClipboardManager takes a plain-text ClipData.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) cn
					.getSystemService(Context.CLIPBOARD_SERVICE);		
			clipboard.setText(txtView);
		} 
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) cn
					.getSystemService(Context.CLIPBOARD_SERVICE);		
			ClipData clip = ClipData.newPlainText("text label", txtView);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Empties only this class's list, which getCount reads, then asks the list to redraw with zero
	 * rows; the base adapter's own list is left as it is.
	 */
	public void clearAdapter() {
		chatMessageList.clear();
		notifyDataSetChanged();
	}	
}

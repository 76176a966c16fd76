/*
 * Chat screen for one group whose id arrives as the "id_rombongan" argument. onCreateView builds
 * the list adapter, opens the shared SQLite database and rebuilds the list from stored messages.
 * If an information id is passed, it then sends one "INFO TERKINI" message at once. Each send is
 * shown locally, handed to SendMessageIntentService and stored in the database. Incoming chats
 * come by local broadcast, received only between onResume and onPause. A separate global receiver,
 * registered from onStart to onStop, shows a toast when loading details fails.
 */
package com.gallador.mobile.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.adapter.ChatArrayAdapter;
import com.gallador.mobile.chat.message.ChatMessage;
import com.gallador.mobile.chat.message.Message;
import com.gallador.mobile.chat.message.MessageConverter;
import com.gallador.mobile.chat.message.Messages;
import com.gallador.mobile.chat.model.DummyMessage;
import com.gallador.mobile.chat.service.SendMessageIntentService;
import com.gallador.mobile.chat.util.CustomDate;
import com.gallador.mobile.chat.util.SessionChat;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityFragment extends Fragment {
	private View mainView;

	private EditText mChatText;

	private ImageView mButtonSend;
	private ImageButton mButtonAddImage;
	private ListView mListView;

	/**
	 * The group id. It is the topic for every database read, insert and delete, the filter for
	 * incoming messages and the target of each send.
	 */
	private String deviceTujuan;
	private String informationID;

	private BroadcastReceiver mIncomingMessage;
	private UserAccount myUserAccount;
	private String myUsername;
	private String myDeviceID;

	private Intent pictureActionIntent = null;

	protected static final int REQUEST_CAMERA = 0;
	protected static final int GALLERY_PICTURE = 1;
	private ChatArrayAdapter mChatArrayAdapter;
	private ChatMessage mChatMessage;
	private DummyMessage dummyMessage;
	private MessageUserContract messageUserContract;
	private SQLiteDatabase db;

	private MessageConverter mMesssageConverter;

	/**
	 * True marks a message as this device's own, judged by comparing the account Id with
	 * myDeviceID; it is set before each ChatMessage is built.
	 */
	private boolean side;
	private static final String TAG = MainActivityFragment.class
			.getSimpleName();
	/**
	 * Set only by the automatic info send in onCreateView and reset at the end of every send, so
	 * only that one message carries informationDetail.
	 */
	boolean shareInfo = false;
	private String informationDetail = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called and the delete-chat item would not
		// appear.
		setHasOptionsMenu(true);
	}

	private DetailFailureReceiver detailFailure;

	@Override
	public void onStart() {
		super.onStart();
		// A fresh receiver is created on each start and unregistered in onStop. It listens on the
		// global context for the failDetail action with the DEFAULT category.
		detailFailure = new DetailFailureReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.gallador.mobile.pandumudikpreview.chat.MainActivityFragment.failDetail");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		getContext().registerReceiver(detailFailure, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		getContext().unregisterReceiver(detailFailure);
	}

	@SuppressLint("Instantiatable")
	public class DetailFailureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "Gagal Memuat Berita, Periksa Koneksi Anda",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = (ViewGroup) inflater.inflate(R.layout.fragment_main_chat,
				null, false);

		mMesssageConverter = new MessageConverter();
		dummyMessage = new DummyMessage();
		messageUserContract = new MessageUserContract();
		// Must run before initWidget, which registers an observer on the adapter created here;
		// both need mainView to be inflated first.
		setListViewMessage();
		initWidget();

		Bundle bundle = getArguments();

		// When opened from UserListFragment, which sets only ID_MOBILE and USERNAME_MOBILE,
		// deviceTujuan and informationID are both null.
		deviceTujuan = bundle.getString("id_rombongan");
		informationID = bundle.getString("INFORMATION_ID");

		myUsername = bundle.getString("USERNAME_MOBILE");

		// No display name yet (a phone login stores none until the profile has loaded) or an
		// empty one is shown as "Unknown".
		if (myUsername == null || myUsername.isEmpty()) {
			myUsername = "Unknown";
		}

		getActivity().getSharedPreferences(
				getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE);
		myDeviceID = SessionChat.getIdMobile(getContext());
		// DatabaseHelper is shared through getInstance with the contracts from RegisterTable. db
		// must be set before initChatFromDB runs below.
		RegisterTable registerTable = RegisterTable.getInstance();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity(),
				registerTable.getContracts());
		db = dbHelper.getWritableDatabase();

		Log.d(TAG, "onCreateView: MY DEVICE ID IS" + myDeviceID);

		// The receiver is only created here; onResume registers it.
		mIncomingMessage = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "incomingCHAT");

				String sMessage = intent.getStringExtra(getString(R.string.incoming_message_content_key));
				String from = intent.getStringExtra(getString(R.string.incoming_message_from_key));
				Log.d(TAG, "incoming CHAT FROm " + from);

				Log.d(TAG, "incoming CHAT content " + sMessage);
				try {
					HashMap<Message.Field, Object> message = new HashMap<Message.Field, Object>();
					JSONObject jsonMessage;
					jsonMessage = new JSONObject(sMessage);
					message = MessageConverter.convertFromJson(jsonMessage);
					// Messages for another group are dropped.
					if (!message.get(Message.Field.IdRombongan).equals(
							deviceTujuan)) {

					} else {
						UserAccount messageAccount = (UserAccount) message
								.get(Message.Field.Account);

						// own messages are reloaded from the database, others are appended
						if (messageAccount.getParams().get(Account.Field.Id)
								.equals(myDeviceID)) {
							side = true;
							// sendChatMessageCustom has already added this message to the list and
							// inserted it into db. Rebuilding from the table shows it once;
							// appending would show it twice.
							initChatFromDB();
						} else {
							side = false;
							ChatMessage mChatMessage = new ChatMessage(side,
									message);
							// This receiver writes nothing to db, so the message appears in the
							// list only.
							updateListMessage(mChatMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// Stored history is loaded before any automatic info send, so the shared info message
		// appears after it.
		initChatFromDB();
		mainView.setFocusableInTouchMode(true);
		mainView.requestFocus();
		try {

			// An empty INFORMATION_ID means a plain chat. Otherwise the shared info is sent at
			// once with the text "INFO TERKINI", but not again when the view is re-created from
			// saved state (e.g. after a rotation). A null ID throws into the catch below, and
			// nothing is sent.
			if (informationID.equals("") || savedInstanceState != null) {

			} else {
				// sendChatMessageCustom reads mChatText, so this text becomes both the Message and
				// Media of the info message.
				mChatText.setText("INFO TERKINI");

				shareInfo = true;

				System.out.println("INI GAMBAR PAS SHARE DI CHAT "
						+ bundle.getString("infoImage"));
				String title = bundle.getString("infoTitle");
				String address = bundle.getString("infoAddress");
				String image = bundle.getString("infoImage");

				System.out.println("INI GAMBAR PAS SHARE DI CHAT "
						+ bundle.getString("infoImage") + " content " + title
						+ " " + address);
				// Null, empty and the literal text "null" all become "", and the same is done for
				// address and image.
				if (title == null || title.equals("null") || title.equals("")) {
					title = "";
				}
				if (address == null || address.equals("null")
						|| address.equals("")) {
					address = "";
				}

				try {
					if (image == null || image.equals("null")
							|| image.equals("")) {
						image = "";
					}
				} catch (Exception e) {
					image = "";
				}

				System.out.println("INI GAMBAR PAS DIKIRIM PERTAMA" + image
						+ title + address);

				// The JSON detail built from these four values goes into the ShareInfo field of
				// the next send.
				informationDetail = mMesssageConverter.convertInfoToJson(
						informationID, title, address, image);

				sendChatMessageCustom();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mainView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_chat, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// On confirmation, every stored message of the group is deleted and the list is rebuilt
		// from the now empty table; the negative button does nothing.
		if (id == R.id.action_hapus_chat) {
			new AlertDialog.Builder(getActivity(), R.style.Dialog)
					.setTitle("Hapus Chat")
					.setMessage(
							"Apakah anda yakin untuk menghapus seluruh pesan dalam rombongan")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									MessageUserContract messageUserContract = new MessageUserContract();

									System.out.println("topik DIDELETE "+deviceTujuan);
									messageUserContract.deleteByTopic(db, deviceTujuan);

									initChatFromDB();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
								}
							}).show();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears the adapter, then re-adds each stored message of the group in cursor order. The
	 * message_text column holds the message JSON, which is parsed back into a map. A JSONException
	 * stops the loop at that row and keeps the rows already added. The cursor is closed in every
	 * case.
	 */
	private void initChatFromDB() {

		Cursor cursor = (Cursor) messageUserContract.getMessageByTopic(db,
				deviceTujuan);
		try {
			mChatArrayAdapter.clearAdapter();
			// On an empty result the list simply stays cleared.
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {

					JSONObject jsonMessage = new JSONObject(
							cursor.getString(cursor
									.getColumnIndex("message_text")));
					System.out.println("DARI INIT DATABASE CHAT "
							+ jsonMessage.toString());
					HashMap<Message.Field, Object> hashMessageDB = new MessageConverter()
							.convertFromJson(jsonMessage);
					UserAccount dbMessageUser = (UserAccount) hashMessageDB
							.get(Message.Field.Account);

					if (dbMessageUser.getParams().get(Account.Field.Id)
							.equals(myDeviceID)) {
						side = true;

					} else {
						side = false;
					}
					ChatMessage mChatMessage = new ChatMessage(side,
							hashMessageDB);
					updateListMessage(mChatMessage);

					// Without this step the cursor never reaches after-last and the loop never
					// ends.
					cursor.moveToNext();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

	}

	private void initWidget() {
		mButtonSend = (ImageView) mainView.findViewById(R.id.btnSend);
		mChatText = (EditText) mainView.findViewById(R.id.chatText);
		mChatText.requestFocus();
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only empty text is ignored; text of spaces alone is still sent.
				if (!mChatText.getText().toString().equals("")) {
					try {
						sendChatMessageCustom();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// After every change the adapter reports, the list jumps to the last row so the newest
		// message stays visible.
		mChatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				mListView.setSelection(mChatArrayAdapter.getCount() - 1);
			}
		});
	}

	private void setListViewMessage() {
		// The adapter starts on an empty Messages list; the transcript mode also scrolls to items
		// added later.
		mChatArrayAdapter = new ChatArrayAdapter(getActivity(),
				R.layout.chat_adapter, new Messages());
		mListView = (ListView) mainView.findViewById(R.id.listViewChat);
		mListView.setAdapter(mChatArrayAdapter);
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	public void updateListMessage(ChatMessage message) {
		mChatArrayAdapter.add(message);
	}

	/**
	 * Builds the message map for this device. Name and Username both hold myUsername and the other
	 * account fields are empty. The message is shown as the device's own before it is converted.
	 * The same JSON string goes to SendMessageIntentService and into db under message_id and the
	 * group. Always returns true. A JSONException from conversion reaches the caller after the
	 * message is already in the list, but before it is sent or stored.
	 */
	private boolean sendChatMessageCustom() throws JSONException {
		String currentDateandTime = CustomDate.createNewTimestampFromDate();

		HashMap<Account.Field, Object> account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, myDeviceID);
		account.put(Account.Field.Name, myUsername);
		account.put(Account.Field.Username, myUsername);
		account.put(Account.Field.First_Name, "");
		account.put(Account.Field.Last_Name, "");
		account.put(Account.Field.Gcm_Id, "");
		account.put(Account.Field.Profile_Picture, "");

		// The device id followed by a 36-character random UUID, so each send gets its own id even
		// with the same text.
		String message_id = myDeviceID + UUID.randomUUID().toString();
		HashMap<Message.Field, Object> message = new HashMap<Message.Field, Object>();
		message.put(Message.Field.Id, message_id);
		message.put(Message.Field.Account, new UserAccount(account));
		// The text is read here, before mChatText is cleared further down.
		message.put(Message.Field.Message, mChatText.getText().toString());
		message.put(Message.Field.Media, mChatText.getText().toString());
		message.put(Message.Field.Time, currentDateandTime);
		message.put(Message.Field.State, Message.State.Mengirim);
		message.put(Message.Field.IdRombongan, deviceTujuan);
		if (shareInfo) {
			message.put(Message.Field.ShareInfo, informationDetail);
		} else {
			message.put(Message.Field.ShareInfo, "");
		}

		this.updateListMessage(new ChatMessage(true, message));

		String messageJSON = mMesssageConverter.convertToJson(message)
				.toString();

		SendMessageIntentService.startActionSendMessage(getActivity(),
				messageJSON, deviceTujuan);

		mChatText.setText("");

		// SQLITE INSERT MESSAGE

		messageUserContract.insert(db, message_id, deviceTujuan, messageJSON);

		mChatText.setEnabled(true);

		shareInfo = false;
		return true;
	}

	/**
	 * Below API 11 the older text ClipboardManager is used; from 11 on, a ClipData labelled "text
	 * label" is set as the primary clip.
	 */
	public void copyTextToClipboard(Context context, String txtView) {
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(context.CLIPBOARD_SERVICE);
			clipboard.setText(txtView);

		} else {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("text label", txtView);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Offers camera or gallery. The choice starts an activity with request code REQUEST_CAMERA or
	 * GALLERY_PICTURE.
	 */
	private void selectImage() {
		final CharSequence[] items = { "Take Photo", "Choose from Library" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.Dialog);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (items[item].equals("Choose from Library")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							GALLERY_PICTURE);
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Incoming chats are received only while the fragment is resumed. The action name comes
		// from a string resource and must match the sender's.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mIncomingMessage,
				new IntentFilter(getString(R.string.incoming_message_action)));
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause, matching the registration in onResume.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mIncomingMessage);
		super.onPause();
	}
}

/*
 * Lists user accounts, seeded through DummyMessage into the shared database, in a UserListAdapter.
 * A tap opens MainActivityFragment for that account in frameLayout1 on the back stack. A long
 * press opens a dialog whose button deletes stored messages by the account's Id.
 */
package com.gallador.mobile.chat.activity;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.adapter.UserListAdapter;
import com.gallador.mobile.chat.model.DummyMessage;

import java.util.ArrayList;

public class UserListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View mainView;
	private ListView mUserListView;
	private UserListAdapter mUserListAdapter;
	/**
	 * The account of the most recent long-pressed row, read later by the dialog's clear button.
	 */
	private UserAccount mUserAccount;
	private SQLiteDatabase db;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = (ViewGroup) inflater.inflate(R.layout.fragment_user_list,
				null, false);
		
		// The adapter must exist before initDummyAccount adds accounts to it.
		setListViewMessage();
		initDummyAccount();
		
		return mainView;
	}
	
	
	
	/**
	 * Opens the shared database, calls initListUserDummyDB and then setListUserDummyDB on it, and
	 * adds each account from getListUserDummy to the adapter in list order.
	 */
	private void initDummyAccount() {
		DummyMessage dummyMessage = new DummyMessage();
		RegisterTable registerTable = RegisterTable.getInstance();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity(),
				registerTable.getContracts());
		db = dbHelper.getWritableDatabase();

		
		dummyMessage.initListUserDummyDB(db);
		dummyMessage.setListUserDummyDB(db);
		ArrayList<UserAccount> listUserDummy = new ArrayList<>();
		listUserDummy=dummyMessage.getListUserDummy();
		for (int i = 0; i < listUserDummy.size(); i++) {
			this.updateListUserAccount(listUserDummy.get(i));
		}
		
	}

	private void setListViewMessage() {
		// The adapter is built with the application context rather than the activity.
		mUserListAdapter = new UserListAdapter(getActivity()
				.getApplicationContext(),
				R.layout.account_adapter);
		mUserListView= (ListView) mainView.findViewById(R.id.list_account1);
		mUserListView.setAdapter(mUserListAdapter);
		mUserListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mUserListView.setOnItemClickListener(this);
		mUserListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				UserListAdapter userListAdapter = (UserListAdapter)adapterView.getAdapter();
				mUserAccount = userListAdapter.getItem(i);

				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_clear_message);

				Button dialogButton = (Button) dialog.findViewById(R.id.dg_btn_clear);

				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MessageUserContract messageUserContract = new MessageUserContract();
						// The cast requires the Id entry to be a String; the user list is not
						// refreshed after the delete.
						messageUserContract.deleteById(db, (String) mUserAccount.getParams().get(Account.Field.Id));
						dialog.dismiss();
					}
				});

				dialog.show();
				// Returning true consumes the long press, so onItemClick does not also fire.
				return true;
			}
		});
	}

	public void updateListUserAccount(UserAccount userAccount) {
		mUserListAdapter.add(userAccount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserAccount userList = mUserListAdapter.getItem(position);

		Fragment userListFragment = new MainActivityFragment();

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.enter, R.anim.exit,
				R.anim.enter_out, R.anim.exit_out);

		Bundle bundle = new Bundle();

		// MainActivityFragment reads USERNAME_MOBILE but not ID_MOBILE. It takes its group from
		// id_rombongan, which is not set here.
		bundle.putString("ID_MOBILE", (String) userList.getParams().get(Account.Field.Id));
		bundle.putString("USERNAME_MOBILE", (String) userList.getParams().get(Account.Field.Username));
		userListFragment.setArguments(bundle);
		// Replacing the fragment and adding the transaction to the back stack lets Back return to
		// this list. The four animations are enter, exit, pop-enter and pop-exit, in that order.
		ft.replace(R.id.frameLayout1, userListFragment)
				.addToBackStack("USER_LIST_FRAGMENT").commit();
	}
}

/*
 * Shows user accounts in a list, one row per account with its username and Gcm_Id. Accounts added
 * through add are kept in this class's list, which getCount and getItem read. getView reuses
 * recycled rows and fills them from each account's field map.
 */
package com.gallador.mobile.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter {
    private ImageView imUserProfilePic ;
    private TextView tvUserName, tvUserDeviceID ;
    private UserAccount mUserAccount;
    private ArrayList<UserAccount> userAccountArrayList = new ArrayList<>();

    public UserListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * As in the chat adapter, this stores the account in both lists, but only this class's list
     * drives the row count.
     */
    public void add(UserAccount object) {
        userAccountArrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return this.userAccountArrayList.size();
    }

    public UserAccount getItem(int index) {
        return this.userAccountArrayList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when no recycled row is given; the view fields are reassigned on every
        // call and hold just the row being bound.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.account_adapter, parent, false);
        }

        imUserProfilePic = (ImageView) row.findViewById(R.id.account_profile_picture);
        tvUserName = (TextView) row.findViewById(R.id.account_username);
        tvUserDeviceID = (TextView) row.findViewById(R.id.account_device_id);

        UserAccount userAccountOBJ = getItem(position);
        // Both values are cast to String, so the account map must hold Strings or null for these
        // keys.
        tvUserName.setText((String) userAccountOBJ.getParams().get(Account.Field.Username));
        tvUserDeviceID.setText((String) userAccountOBJ.getParams().get(Account.Field.Gcm_Id));

        return row;
    }
}

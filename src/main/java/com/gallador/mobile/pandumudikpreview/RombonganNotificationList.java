/*
 * Shows the group ("rombongan") notifications stored in the local SQLite database and lets the
 * user act on them. The writable database and the adapter created in onCreate are shared by every
 * handler, and each change to the table is followed by refreshData("rombongan") so the list
 * matches the stored rows. Tapping an item marks it read, broadcasts a comment's subject, or opens
 * an accept/reject dialog for a group invitation. The answer is posted with Volley, and on
 * acceptance a worker thread subscribes the device to the group's GCM topic.
 */
package com.gallador.mobile.pandumudikpreview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.NotificationContract;
import com.gallador.db.model.Notification;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.adapter.NotificationAdapter;
import com.google.android.gms.gcm.GcmPubSub;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RombonganNotificationList extends AppCompatActivity {

    /**
     * Writable handle opened in onCreate; the delete and setIsRead calls below depend on onCreate
     * having run first.
     */
    private SQLiteDatabase db;
    private NotificationAdapter adapter;
    ListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);

        db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts()).getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Notifikasi");

        // The "rombongan" key filters which notifications the adapter loads; every refreshData
        // call passes the same key so the list reloads the same set.
        adapter = new NotificationAdapter(getApplicationContext(), "rombongan");

        myListView = (ListView) findViewById(R.id.list_rombongan);
        myListView.setAdapter(adapter);
        TextView emptyTV = (TextView) findViewById(R.id.empty_notif_tv);
        emptyTV.setText(emptyTV.getText());
        // The empty view is shown in place of the list whenever the adapter has no rows, for
        // example right after deleting everything.
        myListView.setEmptyView(emptyTV);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The click position indexes straight into the adapter, so it stays valid only
                // while the adapter's data is unchanged between display and tap.
                onListItemClick(position);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notifikasi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the screen; the delete action only opens a confirmation dialog, and nothing
        // is removed unless the positive button is pressed.
        switch (id){
            case android.R.id.home :
                finish();
                break;

            case R.id.action_hapus_notif :

                new AlertDialog.Builder(this, R.style.Dialog)
                        .setTitle("Hapus Chat")
                        .setMessage("Apakah anda yakin untuk menghapus seluruh notifikasi")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotificationContract notificationContract = new NotificationContract();
                                // Removes the group notifications from the table, then reloads the
                                // adapter so the list and the empty view reflect the now-empty
                                // set.
                                notificationContract.deleteNotifRombongan(db);
                                adapter.refreshData("rombongan");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.ic_delete_blue_24dp)
                        .show();
                break;

        }

        // Both handled items still fall through to the superclass, so the return value comes from
        // there rather than from this switch.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses an action by notification type. "rombongan_komentar" broadcasts and marks read
     * whatever its read state. An unread "rombongan_request" opens the invitation dialog. Any
     * other unread type is just marked read. Items already read and not comments only trigger the
     * refresh at the end.
     */
    protected void onListItemClick(int position) {
        final Notification myNotification = (Notification) adapter.getItem(position);
        System.out.println("NOTIF TYPE TRY " + myNotification.getNotifType());
        if (myNotification.getNotifType().equals("rombongan_komentar")) {

            Intent  i = new Intent(getBaseContext(), DetailBeritaActivity.class);
            System.out.println("ID BERITA BWAT NOTIF " + myNotification.getNotifSubject());

            Intent mIntent = new Intent();
            mIntent.setAction("com.gallador.mobile.pandumudikpreview.ReceiveDetailBeritaFromChat");

            try {
                // The notification subject travels as the "infoID" extra of the broadcast; any
                // receiver registered for this action gets it.
                mIntent.putExtra("infoID", myNotification.getNotifSubject());
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendBroadcast(mIntent);

            NotificationContract notificationContract = new NotificationContract();
            notificationContract.setIsRead(db, myNotification.getNotifId());

        } else if (!myNotification.isRead()) {
            if (myNotification.getNotifType().equals("rombongan_request")) {

                // The neutral button has no listener, so it only closes the dialog and leaves the
                // notification unread, letting the user tap it again later.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog)
                        .setIcon(R.mipmap.ic_toolbar_petamudik)
                        .setMessage("Terima Ajakan?")
                        .setPositiveButton("Terima", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                responseInvitationVolley("accept", myNotification);
                            }
                        })
                        .setNegativeButton("Tolak", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                responseInvitationVolley("reject", myNotification);
                            }
                        })
                        .setNeutralButton("Abaikan dahulu", null);
                builder.show();

            } else {

                NotificationContract notificationContract = new NotificationContract();
                notificationContract.setIsRead(db, myNotification.getNotifId());

            }
        }

        // Runs as soon as the dialog is shown, before the user picks; the request path refreshes
        // again after a successful answer.
        adapter.refreshData("rombongan");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent mIntent = new Intent();
        // Announces the NEW_NOTIF action when the screen is destroyed, so any receiver for it can
        // recount after read or delete changes made here.
        mIntent.setAction("com.gallador.mobile.pandumudikpreview.GCMIntentService.NEW_NOTIF");
        sendBroadcast(mIntent);
    }

    /**
     * Runs the GCM topic subscription on its own thread because GcmPubSub.subscribe performs
     * blocking network I/O.
     */
    private class SetRombonganHelper extends Thread {

        Context context;
        String rombonganIDHelper;

        public SetRombonganHelper(Context context, String rombonganIDHelper) {
            this.context = context;
            this.rombonganIDHelper = rombonganIDHelper;
        }

        @Override
        public void run() {

            GcmPubSub pubSub = GcmPubSub.getInstance(context);

            try {
                String token = SessionChat.getTokenMobile(context);
                // Topic is a fixed prefix plus the group id, e.g. id "12" gives
                // "/topics/rombonganPETAMUDIK12"; an IOException is only printed and the
                // subscription is not retried.
                pubSub.subscribe(token, "/topics/rombonganPETAMUDIK" + rombonganIDHelper, null);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the user's answer to an invitation. The body carries the group id taken from the
     * notification content, the session user id, and a status string. The progress dialog is shown
     * before the request is queued and is dismissed by whichever listener runs.
     */
    private void responseInvitationVolley(final String mode, final Notification myNotification) {

        String userId = Session.getInstance(getApplicationContext()).getUserId();
        int response = 1;
        // Any mode other than "reject" counts as acceptance, giving status "1"; "reject" gives
        // "-1".
        if (mode.equals("reject")) response = -1;

        final JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("group_id", myNotification.getNotifContent());
            paramObject.put("user_id", userId);
            paramObject.put("status", "" + response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.Dialog);
        progressDialog.setIndeterminate(true);

        Response.Listener<JSONObject> mRequestArchiveResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response;
                    // The server's boolean "status" decides success; a missing field throws
                    // JSONException, which is only printed.
                    if (Boolean.valueOf(jsonObject.getBoolean("status"))) {

                        if (mode.equals("reject")) {

                            showAlert("Proses penolakan rombongan berhasil!");

                        } else {

                            showAlert("Anda telah tergabung dalam rombongan!");
                            // Only acceptance subscribes to the topic, using the same notification
                            // content that was sent as group_id.
                            SetRombonganHelper SetHelper = new SetRombonganHelper(getApplicationContext(), myNotification.getNotifContent());
                            SetHelper.start();

                        }

                        NotificationContract notificationContract = new NotificationContract();
                        // Marked read only on success, so after a "false" status or a network
                        // error the invitation stays unread and can be answered again.
                        notificationContract.setIsRead(db, myNotification.getNotifId());

                        adapter.refreshData("rombongan");

                    } else {

                        showAlert("Proses gagal, silahkan coba lagi.");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, pausing one second before closing
                    // the progress dialog.
                    try {
                        Thread thread = new Thread();
                        thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }
        };

        Response.ErrorListener mRequestArchiveError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure the dialog closes and the notification is left untouched.
                progressDialog.dismiss();
                showAlert("Proses gagal, silahkan cek koneksi Anda.");
            }
        };

        progressDialog.show();

        ApiRequest mRequestArchiveRequest = new ApiRequest(
                new BaseApiRequest.PrepareRequest() {
                    @Override
                    public String getUrl() {
                        // The URL is built when Volley asks for it: the generated host base plus
                        // the member-status endpoint path from string resources.
                        IpGenerator ig = new IpGenerator(RombonganNotificationList.this);
                        return ig.getIp() + getString(R.string.api_post_rombongan_member_stat);
                    }

                    @Override
                    public JSONObject getJsonRequest() {
                        return paramObject;
                    }

                    @Override
                    public Response.Listener<JSONObject> getListener() {
                        return mRequestArchiveResponse;
                    }

                    @Override
                    public Response.ErrorListener getErrorListener() {
                        return mRequestArchiveError;
                    }

                    @Override
                    public Object getTag() {
                        return com.gallador.api.volley.ApiRequest.APILIST.ROMBONGAN_MEMBER_STAT;
                    }
                }
        );

        // Only queues the request; results arrive later through the two listeners defined above.
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mRequestArchiveRequest);

    }

    private void showAlert(String string) {
        // Attached to the activity's content root, so the Snackbar needs this activity's view to
        // still exist.
        Snackbar.make(this.findViewById(android.R.id.content), string, Snackbar.LENGTH_LONG).show();
    }

}

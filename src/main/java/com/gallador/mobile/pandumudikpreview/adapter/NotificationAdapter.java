/*
 * Loads the notifications once in the constructor and again on each refreshData call, through
 * NotificationContract over the shared writable database, and binds each one to a recycled row.
 * getView sets the subject, message and time and styles the row by its read flag.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.NotificationContract;
import com.gallador.db.model.Notification;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.R;

import java.util.ArrayList;

/**
 * Lists the stored notifications of one kind, newest first. The kind "rombongan" takes every type
 * starting with it (rombongan_request, rombongan_accept, rombongan_komentar, ...); any other kind is
 * matched as it is. Unread rows are tinted and bold.
 */
public class NotificationAdapter extends BaseAdapter {

    private final Context mContext;
    private final SQLiteDatabase db;
    private final NotificationContract notificationContract = new NotificationContract();
    /**
     * Filled only by refreshData; the list object itself is never replaced.
     */
    private final ArrayList<Notification> notifications = new ArrayList<Notification>();

    public NotificationAdapter(Context context, String type) {
        mContext = context;
        // Kept for later refreshData calls.
        db = DatabaseHelper.getInstance(context, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        refreshData(type);
    }

    /**
     * Reads the notifications of this kind again and redraws the list.
     */
    public void refreshData(String type) {
        // Cleared first, so a refresh replaces the rows rather than appending to them.
        notifications.clear();
        // type must not be null, since equals is called on it.
        if (type.equals("rombongan")) {
            notifications.addAll(notificationContract.getRombonganNotification(db));
        } else {
            notifications.addAll(notificationContract.getNotificationByType(db, type));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a refresh reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused and fully rebound below.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.list_notification, parent, false);
        }
        Notification notification = notifications.get(position);

        TextView subject = (TextView) row.findViewById(R.id.notif_subject);
        TextView message = (TextView) row.findViewById(R.id.notif_message);
        TextView time = (TextView) row.findViewById(R.id.notif_time);
        subject.setText(notification.getNotifSubject());
        message.setText(notification.getNotifMessage());
        time.setText(notification.getNotifTime());

        boolean unread = !notification.isRead();
        // Both styles are set every time because a recycled row may still carry the last one: a
        // read notification drawn into an unread row's view gets normal text and colour 0, which
        // is transparent.
        subject.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        row.setBackgroundColor(unread ? mContext.getResources().getColor(R.color.notif_unread) : 0);
        return row;
    }
}

/*
 * Turns an incoming group chat message into a system notification for a logged-in user; tapping it
 * opens TabRombongan on the group from the "idRombongan" extra, with the "tab" extra set to "1".
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.TabRombongan;

public class MessageChatReceiver extends BroadcastReceiver {
    public static final String NOTIF_CHAT = "com.gallador.mobile.pandumudikpreview.ReceiveFromChat";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Messages that arrive while no user is logged in produce no notification.
        if(Session.getInstance(context).isLogin()){
            Intent mIntent;
            mIntent = new Intent(context.getApplicationContext(), TabRombongan.class);
            System.out.println("ID ROMBONGAN BWAT NOTIF = "+intent.getStringExtra("idRombongan"));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("idRombongan", intent.getStringExtra("idRombongan"));
            mIntent.putExtra("tab", "1");
            mIntent.putExtra("information", "");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
            // replaced by those of the newest message.
            PendingIntent pendingIntent= PendingIntent.getActivity(context.getApplicationContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_toolbar_petamudik)
                    .setContentTitle(intent.getStringExtra("Pengirim"))
                    .setContentText(intent.getStringExtra("IsiMessage"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each new message replace the previous notification instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}

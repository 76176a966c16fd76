package com.gallador.mobile.pandumudikpreview.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gallador.login.session.Session;

/**
 * gcmCode ->
 * [0] = points
 * [1] = invitation
 * [2] = accepted invitation
 * [3] = rejected invitation
 * [4] = new added member
 * [5] = member removed
 * [7] = new locationRequest
 * [8] = response locationRequest (give location)
 * [12] = e-voucher
 * [101] = komentar masuk
 * code status send to gcm
 */
public class GcmIntentService extends BroadcastReceiver {
    public static final String NEW_NOTIF = "com.gallador.mobile.pandumudikpreview.GCMIntentService.NEW_NOTIF";
    private NotificationControl notificationControl;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationControl = new NotificationControl(context);
        getMessage(context, intent.getExtras());
    }

    private void getMessage(Context context, Bundle bundle) {
        try {
            int code = Integer.parseInt(bundle.getString("code"));
            Log.e("GCM receiver", "get message FROM GCM service APP " + code);
            if (Session.getInstance(context).isLogin()) {
                switch (code) {
                    case 0:
                        notificationControl.updatePoin(bundle);
                        break;
                    case 1:
                        notificationControl.receiveInvitation(bundle);
                        break;
                    case 2:
                        //someone accept from invited group
                        notificationControl.responseInvitation(bundle, code);
                        break;
                    case 3:
                        notificationControl.responseInvitation(bundle, code);
                        break;
                    case 4:
                        notificationControl.addNewMember(bundle);
                        break;
                    case 5:
                        notificationControl.removeMember(bundle);
                        break;
                    case 6:
                        notificationControl.deleteRombongan(bundle);
                        break;
                    case 9:
                        notificationControl.kicked(bundle);
                        break;
                    case 10:
                        notificationControl.someoneKicked(bundle);
                        break;
                    case 12:
                        notificationControl.receiveVoucher(bundle);
                        break;
                    case 22:
                        notificationControl.receiveMessage(bundle);
                        break;
                    case 99:
                        notificationControl.bannedUser(bundle);
                        break;
                    case 101:
                        notificationControl.komentarMasuk(bundle);
                        System.out.println("ADA KOMENTAR MASUK");
                        System.out.println(bundle.toString());
                        break;
                    default:
                        break;
                }
            }
            switch (code) {
                case 7:
                    notificationControl.requestLocation(bundle);
                    break;
                case 8:
                    //someone send current location
                    notificationControl.responseLocation(bundle);
                    break;
                case 98:
                    notificationControl.updateContent(bundle);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("GCM receiver", "failed to process message", e);
        }
    }
}

/*
 * Dispatches incoming push messages to NotificationControl according to the integer in the
 * message's "code" extra. Most codes are acted on only while Session reports a logged-in user. A
 * second switch handles location request, location response and content update codes whether or
 * not anyone is logged in. Any exception raised while parsing or handling is caught and logged, so
 * a bad message is dropped without reaching the caller.
 */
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
    /**
     * Replaced on every onReceive, so no handler state carries over between messages.
     */
    private NotificationControl notificationControl;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationControl = new NotificationControl(context);
        getMessage(context, intent.getExtras());
    }

    private void getMessage(Context context, Bundle bundle) {
        try {
            // A null bundle, a missing "code" or a non-numeric value throws here, and the catch at
            // the end drops the message.
            int code = Integer.parseInt(bundle.getString("code"));
            Log.e("GCM receiver", "get message FROM GCM service APP " + code);
            // Without a login, every code in this switch is ignored; only the switch below can
            // still act.
            if (Session.getInstance(context).isLogin()) {
                switch (code) {
                    case NotificationControl.UPDATE_POIN:
                        notificationControl.updatePoin(bundle);
                        break;
                    case NotificationControl.REQUEST_ROMBONGAN:
                        notificationControl.receiveInvitation(bundle);
                        break;
                    case NotificationControl.ACCEPT_ROMBONGAN:
                        //someone accept from invited group
                        notificationControl.responseInvitation(bundle, code);
                        break;
                    // Accept and decline share responseInvitation, which receives the code to tell
                    // them apart.
                    case NotificationControl.DECLINE_ROMBONGAN:
                        notificationControl.responseInvitation(bundle, code);
                        break;
                    case NotificationControl.NEW_MEMBER:
                        notificationControl.addNewMember(bundle);
                        break;
                    case NotificationControl.EXIT_ROMBONGAN:
                        notificationControl.removeMember(bundle);
                        break;
                    case NotificationControl.DELETE_ROMBONGAN:
                        notificationControl.deleteRombongan(bundle);
                        break;
                    case NotificationControl.DELETED_FROM_ROMBONGAN:
                        notificationControl.kicked(bundle);
                        break;
                    case NotificationControl.DELETED_FROM_ROMBONGAN_2:
                        notificationControl.someoneKicked(bundle);
                        break;
                    case NotificationControl.EVOUCHER:
                        notificationControl.receiveVoucher(bundle);
                        break;
                    case NotificationControl.MESSAGE:
                        notificationControl.receiveMessage(bundle);
                        break;
                    case NotificationControl.BANNED:
                        notificationControl.bannedUser(bundle);
                        break;
                    case NotificationControl.KOMEN_DITERIMA:
                        notificationControl.komentarMasuk(bundle);
                        System.out.println("ADA KOMENTAR MASUK");
                        System.out.println(bundle.toString());
                        break;
                    default:
                        break;
                }
            }
            // Runs after the first switch for every code, independent of login state.
            switch (code) {
                case NotificationControl.REQUEST_LOCATION:
                    notificationControl.requestLocation(bundle);
                    break;
                case NotificationControl.RESPONSE_LOCATION:
                    //someone send current location
                    notificationControl.responseLocation(bundle);
                    break;
                case NotificationControl.CONTENT_UPDATE:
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

/*
 * Shows one Notification in a titleless, non-dimming dialog. The constructor only stores the
 * notification. onCreate then inflates dialog_detail_message, finds the four text views, and fills
 * them with the sender, subject, message and a relative time.
 */
package com.gallador.mobile.pandumudikpreview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallador.db.model.Notification;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;

public class MessageDialog extends Dialog {

    private TextView senderTV, subjectTV, contentTV, timeTV;
    private Notification notif;

    public MessageDialog(Context context, Notification notif) {
        super(context);
        this.notif = notif;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to be called before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setContentView(R.layout.dialog_detail_message);

        senderTV = (TextView) findViewById(R.id.message_sender_TV);
        subjectTV = (TextView) findViewById(R.id.message_subject_TV);
        contentTV = (TextView) findViewById(R.id.message_content_TV);
        // ScrollingMovementMethod lets a long message scroll inside its TextView instead of being
        // cut off.
        contentTV.setMovementMethod(new ScrollingMovementMethod());
        timeTV = (TextView) findViewById(R.id.message_time_TV);

        senderTV.setText(notif.getNotifSender());
        subjectTV.setText(notif.getNotifSubject());
        contentTV.setText(notif.getNotifMessage());
        // notifTime holds whole seconds as a string, multiplied into milliseconds for
        // getRelativeDate. For example, "120" becomes 120000 ms. A null or non-numeric value makes
        // parseLong throw when the dialog is created.
        String date = CustomDateUtils.getRelativeDate(Long.parseLong(notif.getNotifTime()) * 1000L);
        timeTV.setText(date);


    }
}

/*
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm can't be had here: see README).
 * A push arrives as a started intent: its extras reach onMessageReceived on a worker thread, "from" as the sender.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    /** The extra that names the sender or topic ("/topics/...") of a message. */
    public static final String EXTRA_FROM = "from";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        final Bundle data = extras == null ? new Bundle() : new Bundle(extras);
        final String from = data.getString(EXTRA_FROM);
        data.remove(EXTRA_FROM);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** Called on a worker thread for each message. */
    public void onMessageReceived(String from, Bundle data) {
    }
}

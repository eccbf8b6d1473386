// Stand-in for Google Play services' GcmListenerService: no push channel exists here, so a
// message is whatever intent starts the service; its "from" extra and other extras are handed to
// onMessageReceived on the calling thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** String extra: the sender of the message. */
    public static final String EXTRA_FROM = "from";

    /**
     * Passes the intent's sender and its extras (without "from") to onMessageReceived, then
     * stops this start of the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                String from = data.getString(EXTRA_FROM);
                data.remove(EXTRA_FROM);
                onMessageReceived(from, data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called for each message; does nothing unless overridden. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

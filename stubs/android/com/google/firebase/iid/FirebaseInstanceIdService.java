// Stand-in for Firebase's FirebaseInstanceIdService: a Service told of token refreshes through
// onTokenRefresh; here a refresh is any start of the service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token may have changed; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    /** Each start counts as a token refresh; the service then stops this start. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

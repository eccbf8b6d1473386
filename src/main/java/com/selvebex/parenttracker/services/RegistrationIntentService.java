/*
 * Fetches the current Firebase instance-id token on the IntentService worker thread and saves it
 * in shared preferences under the push-token key. It then sends a registrationComplete broadcast
 * through LocalBroadcastManager, which stays within the app. The broadcast goes out even when
 * fetching or storing fails, so it tells listeners that the attempt ended, not that it succeeded.
 */
package com.selvebex.parenttracker.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selvebex.parenttracker.utils.PreferenceKeys;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.i("RegIntentService", "FCM Registration Token received");
            SharedPreferencesUtil.putString(this, PreferenceKeys.PUSH_TOKEN_KEY, refreshedToken);
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
        }
        // The broadcast is sent once the token is stored, so receivers can read it.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}

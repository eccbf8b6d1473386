/*
 * On each token refresh, fetches the current Firebase instance-id token and saves it in shared
 * preferences under the push-token key. A failure is logged at debug level and leaves the stored
 * value in place. The token itself is not written to the log.
 */
package com.selvebex.parenttracker.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selvebex.parenttracker.utils.PreferenceKeys;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

public class ParentInstanceIDListenerService extends FirebaseInstanceIdService {

    String logTag = "ParentFBInstIdService";

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.i(logTag, "FCM Registration Token received");
            SharedPreferencesUtil.putString(this, PreferenceKeys.PUSH_TOKEN_KEY, refreshedToken);
        } catch (Exception e) {
            Log.d(logTag, "Failed to complete token refresh", e);
        }
    }
}

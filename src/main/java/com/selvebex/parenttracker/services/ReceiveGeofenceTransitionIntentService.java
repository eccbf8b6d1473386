/*
 * Handles geofence events that Play services location delivers through an intent. onHandleIntent
 * runs on the IntentService worker thread and parses the event. For an enter transition, it logs
 * the transition and the request ids of the fences that fired, then posts a runnable to handler.
 * Exits and other transitions are logged as errors. An event that reports an error is logged and
 * dropped.
 */
package com.selvebex.parenttracker.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class ReceiveGeofenceTransitionIntentService extends IntentService {

    private Handler handler;
    /**
     * The field initializer runs at construction, so the tag is the simple name of the runtime
     * class.
     */
    private final String logTag = getClass().getSimpleName();

    public ReceiveGeofenceTransitionIntentService() {
        super("ReceiveGeofenceTransitionsIntentService");
    }

    /**
     * Only enter and exit have names; dwell and any other code get the unknown label.
     */
    private String getTransitionName(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "Transition Entered";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "Transition Exited";
            default:
                return "Unknown Transition";
        }
    }

    private String formatTransitionMessage(int transitionType, List<Geofence> triggeredGeofences) {
        String transitionName = getTransitionName(transitionType);

        ArrayList<String> triggeredFenceList = new ArrayList<>();
        for (Geofence fence : triggeredGeofences)
            triggeredFenceList.add(fence.getRequestId());
        // Example: entering fences with ids a and b gives "Transition Entered: a, b".
        return transitionName + ": " + TextUtils.join(", ", triggeredFenceList);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so posts go to the main looper
        // rather than to the worker thread that calls onHandleIntent.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event.hasError()) {
                Log.e(logTag, "Error on geofence");
                return;
            }
            int transition = event.getGeofenceTransition();
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // final so that the runnable posted below can capture the list.
                final List<Geofence> triggeredGeofences = event.getTriggeringGeofences();
                String message = formatTransitionMessage(transition, triggeredGeofences);
                Log.i(logTag, message);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        for (Geofence geofence : triggeredGeofences) {
                        }
                    }
                });
            } else {
                Log.e(logTag, "Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

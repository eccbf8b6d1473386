// Stand-in for Google Play services' GeofencingEvent: reads a geofence transition from plain
// intent extras (named by the EXTRA_ constants below, so a test can build such an intent).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingEvent {

    /** boolean: true when the event reports an error. */
    public static final String EXTRA_HAS_ERROR = "com.google.android.gms.location.EXTRA_HAS_ERROR";
    /** int: one of the Geofence.GEOFENCE_TRANSITION_ values. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    /** ArrayList&lt;String&gt;: the request ids of the triggering fences. */
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";

    private final boolean error;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(boolean error, int transition, List<Geofence> triggeringGeofences) {
        this.error = error;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * Reads the event; null for a null intent. A missing transition reads as -1, missing ids as
     * no fences.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null)
            return null;
        List<Geofence> fences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null)
            for (final String id : ids)
                fences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }
                });
        return new GeofencingEvent(intent.getBooleanExtra(EXTRA_HAS_ERROR, false),
                intent.getIntExtra(EXTRA_TRANSITION, -1), Collections.unmodifiableList(fences));
    }

    public boolean hasError() {
        return error;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}

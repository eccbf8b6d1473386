/*
 * Callback for the active trips response, which ActiveTripsTask may deliver as null.
 */
package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.ActiveTripsResponse;

public interface ActiveTripsListener {
    void onActiveTripsLoaded(ActiveTripsResponse response);
}

/*
 * Callback with separate paths for a loaded schedule and for an error message, which may be null.
 */
package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.ScheduleResponse;

public interface ScheduleListener {
    void onScheduleLoaded(ScheduleResponse scheduleResponse);
    void onError(String errorMessage);
}

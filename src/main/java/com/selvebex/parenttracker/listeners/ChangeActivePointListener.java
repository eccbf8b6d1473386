/*
 * Callback for the result of changing an active point; the result is null when the request threw.
 */
package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.ChangeActivePoint;

public interface ChangeActivePointListener {
    void onActivePointChanged(ChangeActivePoint changeActivePoint);
}

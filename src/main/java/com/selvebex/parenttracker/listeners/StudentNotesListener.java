/*
 * Callback with separate paths for loaded student notes and for an error message that may be null.
 */
package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.StudentNotesResponse;

public interface StudentNotesListener {
    void onNotesLoaded(StudentNotesResponse studentNotesResponse);
    void onError(String errorMessage);
}

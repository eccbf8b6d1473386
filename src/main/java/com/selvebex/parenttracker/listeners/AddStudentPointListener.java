/*
 * Callback for an add-point response, possibly null, along with the student id the request used.
 */
package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.AddStudentPointResponse;

public interface AddStudentPointListener {
    void onStudentPointAdded(AddStudentPointResponse response, String studentId);
}

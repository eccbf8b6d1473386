/*
 * Loads a student's notes in the background and reports them through a StudentNotesListener on the
 * main thread.
 */
package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.StudentNotesListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.StudentNotesResponse;

public class StudentNotesTask extends AsyncTask<String, Void, StudentNotesResponse> {

    private StudentNotesListener listener;
    public StudentNotesTask(StudentNotesListener listener) {
        this.listener = listener;
    }

    @Override
    protected StudentNotesResponse doInBackground(String... params) {
        return loadStudentNotes(params);
    }

    protected StudentNotesResponse loadStudentNotes(String... params) {
        try {
            // Params must be token then student id.
            String token = params[0];
            String studentId = params[1];

            DataAccessManager manager = new DataAccessManager();
            // Fewer than two params, or any failure from the manager, is caught and turned into a
            // null response.
            return manager.getStudentNotes(token, studentId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(StudentNotesResponse response) {
        deliverResult(response);
    }

    protected void deliverResult(StudentNotesResponse response) {
        // Only a status equal to "success", ignoring case, counts as loaded. A null response gives
        // onError a null message, and a rejected one gives it the response's message; the listener
        // must be non-null.
        if (response == null || !"success".equalsIgnoreCase(response.getStatus())) {
            listener.onError(response == null ? null : response.getMessage());
        } else {
            listener.onNotesLoaded(response);
        }
    }
}

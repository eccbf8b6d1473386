/*
 * Sends one add-point request for a student in the background and reports the response, together
 * with the student id, to a listener on the main thread. isAdd is fixed at construction and
 * forwarded to the manager. studentId is captured during the background work so the listener can
 * tell which student the result belongs to.
 */
package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.AddStudentPointListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.AddStudentPointResponse;

public class AddStudentPointTask extends AsyncTask<String, Void, AddStudentPointResponse> {

    private boolean isAdd;
    private AddStudentPointListener listener;
    /**
     * Set in addStudentPoint and read in deliverResult; stays null if params has fewer than two
     * entries.
     */
    private String studentId;

    public AddStudentPointTask(boolean isAdd, AddStudentPointListener listener) {
        this.isAdd = isAdd;
        this.listener = listener;
    }

    @Override
    protected AddStudentPointResponse doInBackground(String... params) {
        return addStudentPoint(params);
    }

    protected AddStudentPointResponse addStudentPoint(String... params) {
        try {
            // Params must be token, student id, title, type code, latitude and longitude, in that
            // order.
            String token = params[0];
            studentId = params[1];
            String title = params[2];
            String typeCode = params[3];
            String latitude = params[4];
            String longitude = params[5];

            DataAccessManager manager = new DataAccessManager();
            return manager.addStudentPoint(token, studentId, title, typeCode, latitude, longitude, isAdd);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions, including too few params, become a null response that is still passed to
            // the listener.
            return null;
        }
    }

    @Override
    protected void onPostExecute(AddStudentPointResponse addStudentPointResponse) {
        deliverResult(addStudentPointResponse);
    }

    protected void deliverResult(AddStudentPointResponse response) {
        if (listener != null) {
            listener.onStudentPointAdded(response, studentId);
        }
    }
}

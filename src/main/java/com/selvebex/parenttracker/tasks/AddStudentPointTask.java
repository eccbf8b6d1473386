package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.AddStudentPointListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.AddStudentPointResponse;

/**
 * isAdd is passed through to the data manager with the point data.
 */
public class AddStudentPointTask extends AsyncTask<String, Void, AddStudentPointResponse> {

    private boolean isAdd;
    private AddStudentPointListener listener;
    /**
     * Saved during the background call so the listener learns which student the result belongs to.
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
            // Params must be corporation id, student id, x, y, phone and description, in that
            // order.
            String corporation_Id = params[0];
            studentId = params[1];
            String x = params[2];
            String y = params[3];
            String phone = params[4];
            String description = params[5];

            DataAccessManager manager = new DataAccessManager();
            return manager.addStudentPoint(corporation_Id, studentId, x, y, phone, description, isAdd);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure gives null, which is still passed to the listener.
            return null;
        }
    }

    @Override
    protected void onPostExecute(AddStudentPointResponse addStudentPointResponse) {
        deliverResult(addStudentPointResponse);
    }

    protected void deliverResult(AddStudentPointResponse response) {
        if (listener != null) {
            // studentId is null if the params array was too short to read it.
            listener.onStudentPointAdded(response, studentId);
        }
    }
}

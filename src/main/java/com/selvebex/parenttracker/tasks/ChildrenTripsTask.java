/*
 * Loads a parent's children trips in the background and reports them through a StudentsListener on
 * the main thread. The response leads to one of two outcomes: the student list when isSuccess is
 * true, or onError with the response's message otherwise.
 */
package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.StudentsListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.ChildrenTripsResponse;

public class ChildrenTripsTask extends AsyncTask<String, Void, ChildrenTripsResponse> {
    private StudentsListener listener;

    public ChildrenTripsTask(StudentsListener listener) {
        this.listener = listener;
    }

    @Override
    protected ChildrenTripsResponse doInBackground(String... params) {
        return loadChildrenTrips(params);
    }

    protected ChildrenTripsResponse loadChildrenTrips(String... params) {
        try {
            // Params must be token, parent id and user id, in that order.
            String token = params[0];
            String parentId = params[1];
            String userId = params[2];

            DataAccessManager manager = new DataAccessManager();
            return manager.getChildrenTrips(token, parentId, userId);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fewer than three params, or any failure in the manager, throws inside the try and
            // becomes null.
            return null;
        }
    }

    protected void deliverResult(ChildrenTripsResponse response) {
        // A null response, from an exception or an empty result, calls onError with null.
        if (response == null) {
            listener.onError(null);
            return;
        }
        // Only the student list is passed on and the rest of the response is dropped; the listener
        // must be non-null because it is called directly.
        if (response.isSuccess()) {
            listener.onStudentsLoaded(response.getStudents());
        } else {
            listener.onError(response.getMessage());
        }
    }

    @Override
    protected void onPostExecute(ChildrenTripsResponse childrenTripsResponse) {
        deliverResult(childrenTripsResponse);
    }
}

package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.ActiveTripsListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.ActiveTripsResponse;

/**
 * Params must be corporation id, phone and student id, in that order.
 */
public class ActiveTripsTask extends AsyncTask<String, Void, ActiveTripsResponse> {
    private ActiveTripsListener listener;

    public ActiveTripsTask(ActiveTripsListener listener) {
        this.listener = listener;
    }

    @Override
    protected ActiveTripsResponse doInBackground(String... params) {
        return loadActiveTrips(params);
    }

    protected ActiveTripsResponse loadActiveTrips(String... params) {
        try {
            String corporationId = params[0];
            String phone = params[1];
            String studentId = params[2];

            DataAccessManager manager = new DataAccessManager();
            return manager.getActiveTrips(corporationId, phone, studentId);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Missing params or a failed request both give null, which still reaches the listener.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ActiveTripsResponse response) {
        deliverResult(response);
    }

    protected void deliverResult(ActiveTripsResponse response) {
        // A null listener simply drops the result.
        if (listener != null) {
            listener.onActiveTripsLoaded(response);
        }
    }
}

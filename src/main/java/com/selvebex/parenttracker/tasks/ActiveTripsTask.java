/*
 * Fetches a parent's active trips in the background and hands the response to a listener on the
 * main thread. doInBackground delegates to loadActiveTrips, and onPostExecute delegates to
 * deliverResult.
 */
package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.ActiveTripsListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.ActiveTripsResponse;

/**
 * Params must be token, parent id and user id, in that order.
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

    /**
     * Fewer than three params, or any failure in the manager, throws inside the try, so the task
     * yields null instead of crashing.
     */
    protected ActiveTripsResponse loadActiveTrips(String... params) {
        try {
            String token = params[0];
            String parentId = params[1];
            String userId = params[2];

            DataAccessManager manager = new DataAccessManager();
            return manager.getActiveTrips(token, parentId, userId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ActiveTripsResponse response) {
        deliverResult(response);
    }

    protected void deliverResult(ActiveTripsResponse response) {
        // A null listener drops the result, but a null response is still delivered to a listener
        // that is set.
        if (listener != null) {
            listener.onActiveTripsLoaded(response);
        }
    }
}

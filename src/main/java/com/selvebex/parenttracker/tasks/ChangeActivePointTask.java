/*
 * Asks the manager in the background to change an active point and passes the result to a listener
 * on the main thread. isActive is fixed at construction and sent along with the five string
 * params.
 */
package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.ChangeActivePointListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.ChangeActivePoint;

public class ChangeActivePointTask extends AsyncTask<String, Void, ChangeActivePoint> {

    private boolean isActive;
    private ChangeActivePointListener listener;

    public ChangeActivePointTask(boolean isActive, ChangeActivePointListener listener) {
        this.isActive = isActive;
        this.listener = listener;
    }

    @Override
    protected ChangeActivePoint doInBackground(String... params) {
        return changeActivePoint(params);
    }

    protected ChangeActivePoint changeActivePoint(String... params) {
        try {
            // Params must be token, point id, sub point id, start and end, in that order.
            String token = params[0];
            String pointId = params[1];
            String subPointId = params[2];
            String start = params[3];
            String end = params[4];

            DataAccessManager manager = new DataAccessManager();
            return manager.changeActivePoint(isActive, token, pointId, subPointId, start, end);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including one caused by fewer than five params, yields null, and the
            // listener receives that null as is.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChangeActivePoint changeActivePoint) {
        deliverResult(changeActivePoint);
    }

    protected void deliverResult(ChangeActivePoint response) {
        // The listener is called without a null check, so the constructor must be given a non-null
        // one.
        listener.onActivePointChanged(response);
    }
}

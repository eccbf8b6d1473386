package com.selvebex.parenttracker.models;

import java.util.ArrayList;

/**
 * Response holder for an active trips request; trips may be null or empty when none is running.
 */
public class ActiveTripsResponse {

    private String status;
    /**
     * There is no message field, so the reason for a refusal is not kept here.
     */
    private ArrayList<ActiveTrip> trips;

    public ArrayList<ActiveTrip> getTrips() {
        return trips;
    }

    /**
     * True when the status is "success" in any case; a missing status is not a success.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }
}

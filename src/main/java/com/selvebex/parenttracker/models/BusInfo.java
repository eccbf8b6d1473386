package com.selvebex.parenttracker.models;

/**
 * Payload of a "bus-location" tracker event; unlike SubPoint the coordinates are numbers.
 */
public class BusInfo {

    /**
     * A key absent from the event leaves that coordinate at 0.0.
     */
    private double latitude, longitude;
    private String busNumber;

    public String getBusNumber() {
        return busNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

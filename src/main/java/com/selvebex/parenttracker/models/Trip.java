/*
 * Holds one trip as three strings: an id, a name and a type, set through the constructor or the
 * setters. It is Serializable, but Student leaves its Trip list out of the parcel, so trips are
 * not carried when a Student is parceled.
 */
package com.selvebex.parenttracker.models;

import java.io.Serializable;

public class Trip implements Serializable {

    private String trip_id, name, type;

    public Trip(String trip_id, String name, String type) {
        this.trip_id = trip_id;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}

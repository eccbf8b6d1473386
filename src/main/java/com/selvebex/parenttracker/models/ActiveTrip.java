package com.selvebex.parenttracker.models;

import com.selvebex.parenttracker.enums.MapPointType;

import java.util.ArrayList;

/**
 * A trip running now: the buses serving it and the ids of the sub points it passes.
 */
public class ActiveTrip {

    private MapPointType type;
    /**
     * Field names are the JSON keys Gson fills them from; renaming a field stops it being filled.
     */
    private ArrayList<String> bus_id, subPoint_ids;

    public ArrayList<String> getBus_id() {
        return bus_id;
    }

    public ArrayList<String> getSubPoint_ids() {
        return subPoint_ids;
    }

    public MapPointType getType() {
        return type;
    }
}

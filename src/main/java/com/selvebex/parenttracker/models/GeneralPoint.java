package com.selvebex.parenttracker.models;

import java.util.ArrayList;

/**
 * A student's set of pickup and drop sub points. The sub points do not carry this id themselves;
 * callers copy it into SubPoint.pointId when they need it.
 */
public class GeneralPoint {

    /**
     * The point id that changeActivePoint takes as pointId.
     */
    private String id;
    /**
     * The owning student's id is the first entry.
     */
    private ArrayList<String> student_id;
    /**
     * null when the answer has no points key; callers must check before iterating.
     */
    private ArrayList<SubPoint> points;

    public String getId() {
        return id;
    }

    public ArrayList<SubPoint> getPoints() {
        return points;
    }

    public ArrayList<String> getStudent_id() {
        return student_id;
    }
}

package com.selvebex.parenttracker.models;

import java.util.ArrayList;

/**
 * Response holder for a children request; its students carry their point and trips.
 */
public class ChildrenTripsResponse {

    /**
     * message carries the server's reason when status is "fail".
     */
    private String status, message;
    /**
     * null when the answer has no students key.
     */
    private ArrayList<Student> students;

    public String getMessage() {
        return message;
    }

    public ArrayList<Student> getStudents() {
        return students;
    }

    /**
     * True when the status is "success" in any case; a missing status is not a success.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }
}

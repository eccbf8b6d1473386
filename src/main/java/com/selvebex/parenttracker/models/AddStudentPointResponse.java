package com.selvebex.parenttracker.models;

/**
 * Response holder for adding a student point; point is the student's whole GeneralPoint after the
 * add.
 */
public class AddStudentPointResponse {

    /**
     * Returned raw: callers compare it themselves, with no case folding here.
     */
    private String status;
    private GeneralPoint point;

    public GeneralPoint getPoint() {
        return point;
    }

    public String getStatus() {
        return status;
    }
}

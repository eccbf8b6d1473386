package com.selvebex.parenttracker.models;

/**
 * Response holder for adding a student point; point is the student's whole GeneralPoint after the
 * add.
 */
public class AddStudentPointResponse {

    private String status, message;
    private GeneralPoint point;

    public String getMessage() {
        return message;
    }

    public GeneralPoint getPoint() {
        return point;
    }

    public String getStatus() {
        return status;
    }
}

package com.selvebex.parenttracker.models;

/**
 * Response holder for changing a sub point's active period; point is the whole GeneralPoint after
 * the change.
 */
public class ChangeActivePoint {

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

package com.selvebex.parenttracker.models;

/**
 * Response holder for changing a sub point's active period; point is the whole GeneralPoint after
 * the change.
 */
public class ChangeActivePoint {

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

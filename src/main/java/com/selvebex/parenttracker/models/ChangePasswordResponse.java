package com.selvebex.parenttracker.models;

/**
 * Response holder for a password change.
 */
public class ChangePasswordResponse {

    /**
     * Only status is kept. Gson skips the rest of the answer, message included.
     */
    private String status;

    /**
     * True when the status is "success" in any case; a missing status is not a success.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }
}

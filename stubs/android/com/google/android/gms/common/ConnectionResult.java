// Stand-in for Google Play services' ConnectionResult: an error code and message; Play services
// cannot run here, so nothing real is reported through it.
package com.google.android.gms.common;

/**
 * The outcome of connecting to Play services.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The message given at construction; may be null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}

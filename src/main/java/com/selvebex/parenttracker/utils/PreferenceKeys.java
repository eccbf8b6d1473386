package com.selvebex.parenttracker.utils;

/**
 * Names of the shared preference entries that are used from more than one class. The login
 * entries ("USER_LOGIN_KEY", "USER_ID_KEY", "USER_PASSWORD_KEY") are written out where they are
 * used.
 */
public final class PreferenceKeys {

    /**
     * The push token handed out by the instance id service; ConnectService also reads it as an
     * intent extra under this name.
     */
    public static final String PUSH_TOKEN_KEY = "PUSH_TOKEN_KEY";

    /**
     * The corporation id sent with the silent login; missing means an empty string.
     */
    public static final String USER_CORPORATION_KEY = "USER_CORPORATION_KEY";

    /**
     * Holds constants only and is never instantiated.
     */
    private PreferenceKeys() {
    }
}

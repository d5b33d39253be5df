package com.Renrivo.android.sdk.login.tobit.models;

/**
 * The ordinal is stored as "SESSION_STATUS" (0 = NOT_LOGGED_IN).
 */
public enum SessionStatus {
    NOT_LOGGED_IN,
    LOGGED_IN,
    DEVICE_LOGGED_IN,
    FORCE_LOGOUT
}

package com.Renrivo.android.sdk.login.tobit.models;

/**
 * Answer of the guarded person token request (read with Gson).
 */
public class GuardedAccountData {
    private String token;

    public String getToken() {
        return token;
    }
}

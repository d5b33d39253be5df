/*
 * Carries one answer from the auth server. The JSON constructor sets only the token; status, cache
 * control, server date and retry-after are filled in through setters. A response built with the
 * empty constructor has a null token and a null status until they are set.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token answer of the auth server. Without a "token" the JSON constructor throws.
 */
public class TobitLoginResponseV2 {
    private ResponseStatusCode status;
    private String token;
    private long cacheControl;
    /**
     * -1 marks that no server date has been set; the other long fields default to 0.
     */
    private long serverDate = -1;
    private long retryAfter;

    public TobitLoginResponseV2() {
    }

    public TobitLoginResponseV2(JSONObject json) throws JSONException {
        token = json.getString("token");
    }

    public ResponseStatusCode getStatus() {
        return status;
    }

    public void setStatus(ResponseStatusCode status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public long getCacheControl() {
        return cacheControl;
    }

    public void setCacheControl(long cacheControl) {
        this.cacheControl = cacheControl;
    }

    public long getServerDate() {
        return serverDate;
    }

    public void setServerDate(long serverDate) {
        this.serverDate = serverDate;
    }

    public long getRetryAfter() {
        return retryAfter;
    }

    public void setRetryAfter(long retryAfter) {
        this.retryAfter = retryAfter;
    }
}

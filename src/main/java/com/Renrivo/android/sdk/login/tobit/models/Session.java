/*
 * Holds the credentials of a session: a web token, alias, password, access token and location ID.
 * All of them are final and set only in the constructor, so an instance never changes once it is
 * created. The values are stored as they are passed in, with no null checks.
 */
package com.Renrivo.android.sdk.login.tobit.models;

/**
 * The first login session: the values TobitLoginNet sends to renew a token.
 */
public class Session {
    private final String webToken;
    private final String alias;
    private final String password;
    private final String accessToken;
    private final int locationID;

    public Session(String webToken, String alias, String password, String accessToken, int locationID) {
        this.webToken = webToken;
        this.alias = alias;
        this.password = password;
        this.accessToken = accessToken;
        this.locationID = locationID;
    }

    public String getWebToken() {
        return webToken;
    }

    public String getAlias() {
        return alias;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getLocationID() {
        return locationID;
    }
}

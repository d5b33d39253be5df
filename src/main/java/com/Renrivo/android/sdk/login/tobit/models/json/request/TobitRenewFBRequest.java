/*
 * Holds the web token, access token and location ID for a renewal request. They are set once in
 * the constructor, and the class has no getters.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.request;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

/**
 * JSON-model
 */
public class TobitRenewFBRequest extends BaseJSONModel {
    private String webToken;
    private String accessToken;
    private int locationID;

    public TobitRenewFBRequest(String webToken, String accessToken, int locationID) {
        this.webToken = webToken;
        this.accessToken = accessToken;
        this.locationID = locationID;
    }
}

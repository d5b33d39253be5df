/*
 * Holds the web token, alias, password and location ID for a renewal request. They are set once in
 * the constructor, and the class has no getters.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.request;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

/**
 * JSON-model
 */
public class TobitRenewRequest extends BaseJSONModel {
    private String webToken;
    private String alias;
    private String password;
    private int locationID;

    public TobitRenewRequest(String webToken, String alias, String password, int locationID) {
        this.webToken = webToken;
        this.alias = alias;
        this.password = password;
        this.locationID = locationID;
    }
}

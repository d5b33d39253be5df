package com.Renrivo.android.sdk.login.tobit.models.json.response;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

/**
 * JSON-model of a login server answer (first version).
 */
public class TobitLoginResponse extends BaseJSONModel {
    private String token;

    public TobitLoginResponse(JSONObject json) throws Exception {
        super(json);
    }
}

package com.Renrivo.android.sdk.login.tobit.models.json;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The claims of a web token's payload. Claim names are matched without regard to case, since
 * tokens carry them either as "PersonID" or as "personId".
 */
public class WebTokenData {
    private final JSONObject payload;

    public WebTokenData(JSONObject payload) {
        this.payload = payload;
    }

    private String findKey(String name) {
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) return key;
        }
        return null;
    }

    private String getString(String name) {
        String key = findKey(name);
        return key == null || payload.isNull(key) ? null : payload.optString(key);
    }

    /**
     * True when the claims are written with a capital first letter ("PersonID").
     */
    public boolean isUpperCase() {
        String key = findKey("PersonID");
        return key != null && Character.isUpperCase(key.charAt(0));
    }

    public int getType() {
        String key = findKey("type");
        return key == null ? -1 : payload.optInt(key, -1);
    }

    /**
     * The expiry as ISO 8601 date.
     */
    public String getExp() {
        return getString("exp");
    }

    public String getPersonID() {
        return getString("PersonID");
    }

    public String getFirstName() {
        return getString("FirstName");
    }

    public String getLastName() {
        return getString("LastName");
    }

    public int getTobitUserID() {
        String key = findKey("TobitUserID");
        return key == null ? 0 : payload.optInt(key, 0);
    }
}

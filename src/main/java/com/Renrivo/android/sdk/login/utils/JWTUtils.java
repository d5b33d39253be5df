package com.Renrivo.android.sdk.login.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class JWTUtils {

    /**
     * The payload (second part) of a JSON web token as JSON text. Throws for a token without
     * payload.
     */
    public static String decoded(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) throw new IllegalArgumentException("Not a JSON web token");
        byte[] data = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(data, StandardCharsets.UTF_8);
    }
}

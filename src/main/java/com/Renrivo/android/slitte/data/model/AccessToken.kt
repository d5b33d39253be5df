/*
 * Wraps one token string in a private field that no member exposes.
 */
package com.Renrivo.android.slitte.data.model

class AccessToken(
    private var tobitAccessToken: String,
)

/*
 * Builds the two request URLs of Google's OAuth2 authorization-code flow, both with the same
 * redirect URI and the app's web client id.
 */
package com.Renrivo.android.slitte.manager.Google

import android.net.Uri
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.manager.LoginManager

/**
 * Google's OAuth2 web sign-in (authorization code flow) for the app's web client.
 */
object GoogleData {
    private const val REDIRECT_URI = "http://localhost"

    /**
     * Empty while LoginManager has no context.
     */
    private val clientId: String
        get() = LoginManager.context?.getString(R.string.client_id_google_web) ?: ""

    fun getAuthUrl() = "https://accounts.google.com/o/oauth2/v2/auth?client_id=" + Uri.encode(clientId) +
        "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&response_type=code&scope=openid%20email%20profile"

    /**
     * Exchanges the code that came back at the redirect URI for tokens; every value is
     * URL-encoded.
     */
    fun getTokenUrl(code: String) = "https://oauth2.googleapis.com/token?code=" + Uri.encode(code) +
        "&client_id=" + Uri.encode(clientId) + "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&grant_type=authorization_code"
}

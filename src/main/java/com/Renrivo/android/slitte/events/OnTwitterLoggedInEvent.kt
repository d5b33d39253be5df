/*
 * Event carrying the OAuth token and verifier from a Twitter login, or its cancellation.
 */
package com.Renrivo.android.slitte.events

class OnTwitterLoggedInEvent(var oauthToken: String?, var oauthVerifier: String?, val canceled: Boolean)

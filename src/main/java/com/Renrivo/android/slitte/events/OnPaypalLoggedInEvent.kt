package com.Renrivo.android.slitte.events

/**
 * Result of PaypalActivity: the authorization code, or null with canceled true.
 */
class OnPaypalLoggedInEvent(val accessCode: String?, val canceled: Boolean)

/*
 * Data holder pairing a nullable accessCode with a canceled flag, compared by value.
 */
package com.Renrivo.android.slitte.events

data class OnAppleLoggedInEvent(val accessCode: String?, val canceled: Boolean)

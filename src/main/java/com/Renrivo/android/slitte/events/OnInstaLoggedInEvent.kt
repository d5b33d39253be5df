/*
 * Holds a nullable accessCode and a canceled flag; it is not a data class, so equality is by
 * identity.
 */
package com.Renrivo.android.slitte.events

class OnInstaLoggedInEvent(val accessCode: String?, val canceled: Boolean)

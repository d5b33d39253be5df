/*
 * Holds a single isSuccess flag; it is not a data class, so equality is by identity.
 */
package com.Renrivo.android.slitte.events

class OnRequestPermissionsChangedEvent(val isSuccess: Boolean)

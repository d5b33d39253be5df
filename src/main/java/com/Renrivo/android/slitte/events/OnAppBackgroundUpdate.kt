/*
 * Immutable data holder with a single isBgChange flag, compared by value.
 */
package com.Renrivo.android.slitte.events

data class OnAppBackgroundUpdate(val isBgChange: Boolean)

/*
 * Holds a no-argument predicate that returns false on every call.
 */
package com.Renrivo.android.slitte.scanner.views

internal val SlidingUpPanelCheckBeforeOpen: () -> Boolean = { false }

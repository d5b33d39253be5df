/*
 * Immutable pair of an enabled flag and an optional touch point, which may be null.
 */
package com.Renrivo.android.chayns.calls.data

import android.graphics.Point

data class BlinkerTouchResult(
        val isEnabled: Boolean,
        val touchPoint: Point?)

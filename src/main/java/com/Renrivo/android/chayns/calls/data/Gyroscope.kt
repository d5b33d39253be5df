package com.Renrivo.android.chayns.calls.data

/**
 * Gravity vector sent with the orientation info.
 */
data class Gyroscope(val x: Float, val y: Float, val z: Float)

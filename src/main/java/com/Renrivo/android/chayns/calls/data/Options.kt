/*
 * Holds read-only maxHeight and maxWidth limits, both initialised to 0.
 */
package com.Renrivo.android.chayns.calls.data

class Options {
    val maxHeight: Int = 0
    val maxWidth = 0
}

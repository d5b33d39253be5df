/*
 * Holds volume, mono and fade-duration settings, defaulting to 0, false and 0; only the class and
 * its subclasses can change them.
 */
package com.Renrivo.android.chayns.calls.data

open class SpotifyConfig {
    var volume: Short = 0
        protected set
    var mono: Boolean = false
        protected set
    var fadeDuration: Long = 0
        protected set

}

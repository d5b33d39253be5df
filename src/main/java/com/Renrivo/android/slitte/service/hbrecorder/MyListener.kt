/*
 * A single callback with no arguments, for notifying a listener.
 */
package com.Renrivo.android.slitte.service.hbrecorder

interface MyListener {
    fun callback()
}

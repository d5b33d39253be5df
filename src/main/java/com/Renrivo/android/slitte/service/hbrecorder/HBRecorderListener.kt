/*
 * Callbacks that report a recording's start, its completion, and errors with a code and an
 * optional reason.
 */
package com.Renrivo.android.slitte.service.hbrecorder

interface HBRecorderListener {
    fun HBRecorderOnStart()
    fun HBRecorderOnComplete()
    fun HBRecorderOnError(errorCode: Int, reason: String?)
}

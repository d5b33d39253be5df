/*
 * Callback that receives the byte count of each chunk written; implementers keep their own running
 * total.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

interface ProgressListener {
    fun updateProgress(read: Long)
}

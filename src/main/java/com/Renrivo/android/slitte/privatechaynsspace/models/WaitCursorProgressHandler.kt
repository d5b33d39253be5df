/*
 * Shows the activity's wait cursor as a percentage while byte counts arrive through
 * ProgressListener. It reshows the cursor on the main thread only when the whole percent rises,
 * and ignores further counts once the user cancels.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

import com.Renrivo.android.slitte.BaseFragmentActivity

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class WaitCursorProgressHandler(private val context: BaseFragmentActivity, totalProgress: Long? = null, function: (() -> Unit)? = null): ProgressListener {
    var cancelled: Boolean = false
    var totalProgress = 1L
        set(value) {
            // Zero or negative totals become 1, so the percent division never divides by zero.
            field = if(value <= 0L) 1L else value
        }
    var cancel: () -> Unit = {}
    private val percentage = AtomicInteger(0)
    private val totalDownloaded = AtomicLong(0)
    init {
        // Blocks the caller until the cursor appears at 0%. The cancel lambda reads the cancel
        // property when pressed, so the function assigned below is the one invoked.
        runBlocking(Dispatchers.Main) {
            context.showWaitCursor(progress = 0, onCancel = {
                try {
                    cancel()
                    // Marks the handler cancelled only if cancel() did not throw.
                    this@WaitCursorProgressHandler.cancelled = true
                } catch (_: Exception) {
                }
            })
        }
        this.totalProgress = totalProgress ?: 1L
        this.cancel = function ?: {}
    }
    override fun updateProgress(read: Long) {
        if(cancelled) {
            return
        }
        // Sums all chunks reported so far: with a total of 400, reads of 100 then 150 give 25 then
        // 62.
        val percent = (100 * totalDownloaded.addAndGet(read) / this@WaitCursorProgressHandler.totalProgress).toInt()
        // Skips the redraw unless the percent grew.
        if(percent > percentage.get()) {
            percentage.set(percent)
            if(percentage.get() > 100) return // someone is uploading more than actual size...
            runBlocking(Dispatchers.Main) {
                context.showWaitCursor(progress = percent, onCancel = {
                    try {
                        cancel()
                        this@WaitCursorProgressHandler.cancelled = true
                    } catch (_: Exception) {
                    }
                })
            }
        }
    }
}

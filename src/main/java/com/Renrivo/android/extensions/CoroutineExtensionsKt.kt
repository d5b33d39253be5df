/*
 * Suspends until block's continuation is resumed, giving up after a timeout.
 */
package com.Renrivo.android.extensions

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation

/**
 * A helper to handle suspendCancellableCoroutine with timeout
 */
suspend inline fun <T> suspendCoroutineWithTimeout(
    timeout: Long,
    crossinline block: (continuation: Continuation<T>) -> Unit
) = withTimeout(timeout) {
    // block runs at once with the continuation. If it is not resumed within timeout ms, the
    // coroutine is cancelled and TimeoutCancellationException is thrown. A timeout of 0 or less
    // fails immediately.
    suspendCancellableCoroutine(block)
}

/*
 * Suspends the coroutine until an OkHttp call finishes, without blocking a thread.
 */
package com.Renrivo.android.extensions

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Response

suspend inline fun Call.await(): Response {
    return suspendCancellableCoroutine { continuation ->
        val callback = ContinuationCallback(this, continuation)
        enqueue(callback)
        // Registered after enqueue. If the coroutine is already cancelled, the handler runs at
        // once and cancels the call.
        continuation.invokeOnCancellation(callback)
    }
}

/*
 * Links an OkHttp Callback to a coroutine continuation. It is also the coroutine's cancellation
 * handler, so one object both resumes the coroutine and cancels the HTTP call.
 */
package com.Renrivo.android.extensions

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationCallback(
    private val call: Call,
    private val continuation: CancellableContinuation<Response>
) : Callback, (Throwable?) -> Unit {
    override fun onResponse(call: Call, response: Response) {
        // The caller gets the Response and must close it.
        continuation.resume(response)
    }

    override fun onFailure(call: Call, e: IOException) {
        // A failure of a cancelled call is not forwarded. When the coroutine cancelled it, the
        // coroutine has already ended.
        if (!call.isCanceled()) {
            continuation.resumeWithException(e)
        }
    }

    /**
     * Any error thrown by cancel is swallowed so it cannot escape the cancellation handler.
     */
    override fun invoke(cause: Throwable?) {
        try {
            call.cancel()
        } catch (_: Throwable) {
        }
    }
}

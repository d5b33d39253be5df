package com.Renrivo.android.slitte.privatechaynsspace

import java.util.ArrayList

import okhttp3.Call

/**
 * Completion handler that cancels all calls when the job finished with an error
 */
internal class CancelCalls(
    private val calls: ArrayList<Call>
) : ((Throwable?) -> Unit) {
    override fun invoke(throwable: Throwable?) {
        // Only a non-null throwable cancels the calls; on normal completion they are left alone.
        if (throwable != null) {
            calls.forEach {
                if (!it.isCanceled()) {
                    it.cancel()
                }
            }
        }
    }
}

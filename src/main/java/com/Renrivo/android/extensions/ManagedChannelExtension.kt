/*
 * Closes a gRPC channel in two stages: orderly shutdown with a 45 second wait, then forced
 * shutdownNow with a 15 second wait.
 */
package com.Renrivo.android.extensions

import com.renrivo.javaLogger.Log
import io.grpc.ManagedChannel
import java.util.concurrent.TimeUnit

fun ManagedChannel.shutDownManagedChannel() {
    if (!isShutdown)
        try {
            shutdown()
            if (!awaitTermination(45, TimeUnit.SECONDS)) {
                Log.w(TAG, "Timed out for shutdown")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "shutDownManagedChannel failed in shutdown")
        }
    // Runs only if the first stage left the channel unterminated; exceptions in either stage are
    // logged, never rethrown.
    if (!isTerminated)
        try {
            shutdownNow()
            if (!awaitTermination(15, TimeUnit.SECONDS)) {
                Log.w(TAG, "Timed out for shutdownNow")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "shutDownManagedChannel failed in shutdownNow")
        }
}

private const val TAG = "ManagedChannelExtension"

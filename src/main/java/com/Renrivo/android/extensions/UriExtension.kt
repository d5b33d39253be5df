/*
 * Rebuilds a Uri's query so one key is set to a new value, and folds every parameter of another
 * Uri into it that way.
 */
package com.Renrivo.android.extensions

import android.net.Uri
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

fun Uri.replaceOrAddQueryParameter(key: String, newValue: String): Uri {

    val builder = this.buildUpon()
    builder.clearQuery()

    // The key is moved to the end, and repeated keys keep only their first value.
    for (queryParamName in queryParameterNames) {
        if (queryParamName != key) {
            builder.appendQueryParameter(queryParamName, this.getQueryParameter(queryParamName))
        }
    }
    builder.appendQueryParameter(key, newValue)

    return builder.build()
}

fun Uri.mergeQueryParameter(uri: Uri): Uri {
    var mergedUri = this
    try {
        for (queryParameterKey in uri.queryParameterNames) {
            val newValue = uri.getQueryParameter(queryParameterKey) ?: continue
            mergedUri = mergedUri.replaceOrAddQueryParameter(queryParameterKey, newValue)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("UriExtension", e, "mergedQueryParameter", LogData().add("this", this.toString()))
    }
    return mergedUri
}

package com.Renrivo.android.slitte.network

import com.renrivo.javaLogger.Log
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Base of the connectors to the app's servers.
 */
abstract class NetworkConnectorInterface {

    private val imageClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Downloads the image at url into the file at path. False when the server does not answer
     * with it or the file cannot be written; the file then stays as it was.
     */
    fun loadImageFromServer(url: String, path: String): Boolean {
        try {
            imageClient.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                val body = resp.body
                if (!resp.isSuccessful || body == null) {
                    return false
                }
                val file = File(path)
                file.parentFile?.mkdirs()
                val tmp = File(path + ".part")
                tmp.outputStream().use { body.byteStream().copyTo(it) }
                return tmp.renameTo(file)
            }
        } catch (ex: Exception) {
            Log.w(TAG, ex, "loadImageFromServer failed")
            return false
        }
    }

    companion object {
        private const val TAG = "NetworkConnector"
    }
}

/*
 * Runs on the IntentService worker thread: it asks the server for the list of the site's
 * resources, downloads each listed url into a file named by its id, then writes the entries whose
 * download succeeded as the new list file. A failed or unparsable list request ends the run before
 * the directory or the list is touched. A failed single download only drops that entry.
 */
package com.Renrivo.android.slitte.service

import android.app.IntentService
import android.content.Intent
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.google.gson.JsonParser
import com.renrivo.javaLogger.Log
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the site's web resources (GET <api>/Resources/: data = [{id, url, mimeType, encoding}])
 * into <app path>/resources/webview/<id>, where the web views load them from, and keeps the list
 * as resources.json beside them. Files that fail to download are left out of the list.
 */
class ResourceService : IntentService("ResourceService") {

    object Builder {
        @JvmStatic
        fun build(): Intent = Intent(SlitteApp.appContext, ResourceService::class.java)
    }

    override fun onHandleIntent(intent: Intent?) {
        // Without the app context there is neither a location id nor an app path, so nothing is
        // fetched.
        val context = SlitteApp.appContext ?: return
        try {
            val client = OkHttpClient()
            val listUrl = ServerURL.rest("https://svc.example/v0.5/" + context.resources.getInteger(R.integer.locationid)) + "/Resources/"
            val json = client.newCall(Request.Builder().url(listUrl).build()).execute().use { resp ->
                if (!resp.isSuccessful) null else resp.body?.string()
            } ?: return
            val data = JsonParser.parseString(json).asJsonObject.getAsJsonArray("data") ?: return
            val dir = File(FileManager.getAppPath(context) + "/resources/webview/")
            dir.mkdirs()
            val stored = com.google.gson.JsonArray()
            for (element in data) {
                val resource = element.asJsonObject
                // Entries lacking an id or a url are skipped and get no file.
                val id = resource.get("id")?.asString ?: continue
                val url = resource.get("url")?.asString ?: continue
                val saved = try {
                    client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                        val body = resp.body
                        if (resp.isSuccessful && body != null) {
                            File(dir, id).outputStream().use { body.byteStream().copyTo(it) }
                            true
                        } else false
                    }
                } catch (ex: Exception) {
                    Log.w(TAG, ex, "Failed to load the web resource $id")
                    false
                }
                if (saved) {
                    // The server's entry is kept whole, mimeType and encoding included.
                    stored.add(resource)
                }
            }
            // Replaces the previous list, so an id that failed this time drops out even if an
            // older file for it remains.
            File(dir, "resources.json").writeText(stored.toString())
        } catch (ex: Exception) {
            Log.w(TAG, ex, "Failed to load the web resources")
        }
    }

    companion object {
        private const val TAG = "ResourceService"
    }
}

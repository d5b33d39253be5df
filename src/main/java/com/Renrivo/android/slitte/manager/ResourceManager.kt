package com.Renrivo.android.slitte.manager

import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.WebviewResource
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File

/**
 * The files kept on the device for URLs of tapp pages, as ResourceService lists them in
 * resources/webview/resources.json of the app folder ([{id, url, mimeType, encoding}]).
 */
class ResourceManager private constructor(private val resources: Map<String, WebviewResource>) {

    fun getResource(url: String): WebviewResource? = resources[url]

    /** Reads the list again, so the next lookups see the files stored since. */
    object Builder {
        fun build(): ResourceManager {
            val list = File(FileManager.getAppPath(SlitteApp.appContext) + "/resources/webview/resources.json")
            val resources: Map<String, WebviewResource> = try {
                if (!list.exists()) emptyMap() else JsonParser.parseString(list.readText()).asJsonArray.associate {
                    it.asJsonObject.get("url").asString to Gson().fromJson(it, WebviewResource::class.java)
                }
            } catch (e: Exception) {
                emptyMap()
            }
            return ResourceManager(resources).also { INSTANCE = it }
        }
    }

    companion object {
        private var INSTANCE: ResourceManager? = null

        @JvmStatic
        fun getINSTANCE(): ResourceManager = INSTANCE ?: Builder.build()
    }
}

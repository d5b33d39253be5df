package com.renrivo.android.tobittextlib

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object RawLib {
    private fun getLibsFromResources(context: Context, fileName: String): JsonObject {
        // getIdentifier matches resource names without an extension, so a dotted name could never
        // resolve.
        if (fileName.contains(".")) {
            throw IllegalArgumentException("Filename of raw lib should not contain an extension.")
        }
        val resId: Int =
            context.resources.getIdentifier(fileName, "raw", context.packageName)
        // getIdentifier returns 0 when no resource matches.
        if (resId == 0) {
            throw IllegalArgumentException("Could not find \"${fileName}\" inside res/raw/.")
        }
        val defaultLibInputStream = context.resources.openRawResource(resId)

        // use closes the stream after reading, even if reading fails.
        val jsonText = defaultLibInputStream.bufferedReader().use { it.readText() }
        // Throws if the root element is not a JSON object.
        return JsonParser.parseString(jsonText).asJsonObject
    }

    /**
     * This will open the given (res/raw/[fileName]) json-file and store the contents.
     * The File has to have the following Structure:
     *
     *      {
     *          <lib-locale>: {
     *              <text-name>: {
     *                  "text": <content-string>,
     *                  "meta": {
     *                      "etag": <etag>,
     *                      "downloadTime": <download-time>
     *                  }
     *              }
     *          },
     *          ...
     *      }
     *
     * <lib-locale> e.g. "en", "de"
     * <text-name> name of the text e.g. "url", "help_text", "headline"
     * <content> the text as a string
     * <etag> a unique identifier for the version of the text.
     * <download-time> a unix timestamp specifying when the text came into place.
     *
     * @param fileName the filename pointing to a Json file inside res/raw. May not contain an extension.
     * @param onlyIfNewer Defaults to true. If set to true will only overwrite entries which are older
     * than the one in the json-file.
     * */
    fun parseAndSave(context: Context, fileName: String, onlyIfNewer: Boolean = true) {
        val data = getLibsFromResources(context, fileName)
        val updater = TobitTextLibData.Updater(context = context)
        data.entrySet().forEach { langToEntries ->
            val localeName = langToEntries.key
            langToEntries.value.asJsonObject.entrySet()
                .forEach { textNameToData ->
                    val name = textNameToData.key
                    val jsonObject = textNameToData.value.asJsonObject
                    // Each entry needs "meta" and "text". A missing key or wrong type throws,
                    // which aborts the whole import before saveNow.
                    val meta = jsonObject["meta"].asJsonObject
                    val text = jsonObject["text"].asString
                    val etag = meta["etag"].asString
                    val downloadTime = meta["downloadTime"].asLong

                    if (onlyIfNewer) {
                        val currentlyStoredDownloadTime =
                            TobitTextLibData.getDownloadTime(context, name, localeName)
                        // On equal timestamps the stored entry is kept; return@forEach skips only
                        // this text.
                        if (currentlyStoredDownloadTime >= downloadTime) {
                            // Only update with newer
                            return@forEach
                        }
                    }
                    updater.updateLib(name, localeName, downloadTime, etag, text)
                }
        }
        // Updates are staged in the updater and persisted once, here.
        updater.saveNow()
    }
}

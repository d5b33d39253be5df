/*
 * Asks a remote text-string service whether the stored copy of one text library, picked by lib and
 * language, has changed, and stores the new version when it has.
 * checkLibForUpdateAndDownloadIfNecessary starts a coroutine that calls getLibIfOutdated. That
 * function sends a conditional GET with the ETag cached by TobitTextLibData and maps the HTTP
 * status to a TextLibStatus. Text and a new ETag come back only for a non-empty 200. The caller
 * logs each outcome, and for OUTDATED it writes download time, ETag and text through
 * TobitTextLibData.Updater. Nothing is returned to the caller: results reach only the preferences
 * and the log.
 */
package com.renrivo.android.tobittextlib

import android.content.Context
import com.Renrivo.android.chayns.api.network.ServerURL
import com.renrivo.loggerInterface.LogData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object TobitTextLibAPI {
    private val TAG = "TobitTextLib"
    /**
     * One client is shared by every request this object makes.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder().build()

    private fun getTextLibUrl(lib: String, lang: String): String {
        return ServerURL.rest("https://webapi.textlib.example/TextStringService/v1.0/LangStrings/$lib?language=$lang")
    }

    enum class TextLibStatus {
        UP_TO_DATE,
        OUTDATED,
        ERROR,
        EMPTY,
        DOES_NOT_EXIST
    }

    data class TextLibResponse(
        val status: TextLibStatus,
        val data: TextLibResponseData? = null
    )

    /**
     * downloadTime defaults to the moment this object is built, so for a 200 it records when the
     * response was parsed on the device, not any server time.
     */
    data class TextLibResponseData(
        val eTag: String? = null,
        val text: String? = null,
        val downloadTime: Long = System.currentTimeMillis(),
        val errorCode: Int? = null,
        val errorMessage: String? = null
    )

    /**
     * The blocking execute runs on the IO dispatcher. Any exception thrown while building,
     * executing or reading the call is caught below and becomes ERROR with no data.
     */
    internal suspend fun getLibIfOutdated(context: Context, lib: String, lang: String): TextLibResponse = withContext(Dispatchers.IO) {
        getTextLibUrl(lib, lang).let { url ->
            Request.Builder()
                .header("Accept", "application/json")
                .apply {
                    // With no stored ETag, as on the first check, the header is left out, so the
                    // server has nothing to match and answers with the full payload.
                    TobitTextLibData.getETag(context, lib, lang)?.let {
                        header("If-None-Match", it)
                    }
                }
                .url(url)
                .get()
                .build()
        }.let {
            try {
                httpClient.newCall(it).execute().use { response ->
                    when (response.code) {
                        304 -> {
                            // Not modified
                            TextLibResponse(TextLibStatus.UP_TO_DATE)
                        }
                        400 -> {
                            // Bad request
                            TextLibResponse(TextLibStatus.DOES_NOT_EXIST)
                        }
                        200 -> {
                            // Everything worked. Payload must normally not be "{}"
                            val text = response.body?.string()
                            // A null body, an empty string or exactly "{}" count as EMPTY. Any
                            // other text, even "{ }" with a space, counts as a new version.
                            if (text?.isNotEmpty() != true || text == "{}") {
                                TextLibResponse(TextLibStatus.EMPTY)
                            } else {
                                // OkHttp header lookup ignores case, so an "ETag" header is found
                                // by "etag". A response without it gives a null eTag, which the
                                // caller rejects.
                                TextLibResponse(TextLibStatus.OUTDATED, TextLibResponseData(
                                    eTag = response.headers["etag"],
                                    text = text
                                ))
                            }
                        }
                        else -> {
                            // Any other status, for example 404 or 500, keeps the code and reason
                            // phrase for logging.
                            TextLibResponse(TextLibStatus.ERROR, TextLibResponseData(
                                errorCode = response.code,
                                errorMessage = response.message
                            ))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                TextLibResponse(TextLibStatus.ERROR)
            }
        }
    }

    fun checkLibForUpdateAndDownloadIfNecessary(context: Context, lib: String, lang: String) {
        // A fresh scope is created on each call and is not tied to any lifecycle, so the check
        // runs on even if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            val response = getLibIfOutdated(context, lib, lang)
            when (response.status) {
                // Each log call is skipped when TobitTextLib.log is null.
                TextLibStatus.UP_TO_DATE -> TobitTextLib.log?.v(TAG, "\"${TobitTextLibData.getLibIdentifier(lib, lang)}\" is up-to-date")
                TextLibStatus.DOES_NOT_EXIST -> {
                    TobitTextLib.log?.i(
                        TAG,
                        "${TobitTextLibData.getLibIdentifier(lib, lang)} apparently doesn't exist.",
                        LogData()
                            .add("code", response.data?.errorCode)
                            .add("message", response.data?.errorMessage)
                    )
                }
                TextLibStatus.EMPTY -> {
                    TobitTextLib.log?.w(TAG, "\"${TobitTextLibData.getLibIdentifier(lib, lang)}\" is empty. Is the libName correct? Does the lib exist?")
                }
                TextLibStatus.OUTDATED -> {
                    val downloaded = response.data?.let {
                        // return@launch ends the whole coroutine, so neither of the log lines
                        // after the let runs in this case.
                        if (it.eTag.isNullOrEmpty() || it.text.isNullOrEmpty()) {
                            TobitTextLib.log?.e(TAG, "Lib update data does not include etag or text")
                            return@launch
                        }
                        // save() returns Unit, so downloaded is non-null whenever response.data
                        // was present. The write is queued with apply and is not on disk yet.
                        TobitTextLibData.Updater(context).updateLib(lib, lang, it.downloadTime, it.eTag, it.text).save()
                    }
                    if (downloaded != null) {
                        TobitTextLib.log?.d(TAG, "Updated \"${TobitTextLibData.getLibIdentifier(lib, lang)}\"")
                    } else {
                        // Reached only when an OUTDATED response carries no data.
                        TobitTextLib.log?.e(TAG, "Lib is outdated but unable to download new version")
                    }
                }
                TextLibStatus.ERROR -> {
                    TobitTextLib.log?.w(TAG, "Failed to check \"${TobitTextLibData.getLibIdentifier(lib, lang)}\" for updates.")
                }
            }
        }
    }
}

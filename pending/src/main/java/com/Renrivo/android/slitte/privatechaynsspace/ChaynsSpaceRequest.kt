package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceRequestException
import com.Renrivo.android.slitte.privatechaynsspace.models.DownloadFileResponse
import com.Renrivo.android.slitte.privatechaynsspace.models.GetPrivateKeyResponse
import com.Renrivo.android.slitte.privatechaynsspace.models.GetPublicKeyResponse
import com.Renrivo.android.slitte.privatechaynsspace.models.GetSignedUploadResponse
import com.Renrivo.android.slitte.privatechaynsspace.models.GetSignedUploadUrlRequest
import com.Renrivo.android.slitte.privatechaynsspace.models.UrlTypeModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * The private space's server calls. Keys and file infos come as JSON from the service; the file's
 * chunks go to and come from the signed URLs that it hands out, chunk n at `?chunk=n`.
 */
internal class ChaynsSpaceRequest(private val token: String, useDev: Boolean) {

    private val baseUrl = ServerURL.rest(if (useDev) "https://privatespace-dev.example/v1" else "https://privatespace.example/v1")
    private val client = OkHttpClient()

    /** The public key (32 bytes) of the user, or of the site, group or thread that [model] names. */
    suspend fun getPublicKey(model: UrlTypeModel?): ByteArray =
        get(keyUrl("public", model), GetPublicKeyResponse::class.java).publicKey.toByteArray().fromBase64()

    /** The private key (32 bytes) that belongs to [getPublicKey]. */
    suspend fun getPrivateKey(model: UrlTypeModel?): ByteArray =
        get(keyUrl("private", model), GetPrivateKeyResponse::class.java).privateKey.toByteArray().fromBase64()

    suspend fun getSignedUploadUrl(request: GetSignedUploadUrlRequest): GetSignedUploadResponse =
        send(Request.Builder().url("$baseUrl/file").post(request.toRequestBody()).header("Content-Type", "application/json"), GetSignedUploadResponse::class.java)

    suspend fun getDownloadInfo(fileId: String): DownloadFileResponse =
        get("$baseUrl/file/$fileId", DownloadFileResponse::class.java)

    /** The call that uploads chunk [index] to a signed URL (with [body]) or downloads it (without). */
    fun chunkCall(signedUrl: String, index: Int, body: RequestBody? = null): Call {
        val url = signedUrl.toHttpUrl().newBuilder().addQueryParameter("chunk", index.toString()).build()
        return client.newCall(Request.Builder().url(url).apply { if (body != null) put(body) }.build())
    }

    private fun keyUrl(type: String, model: UrlTypeModel?): String =
        "$baseUrl/key/$type".toHttpUrl().newBuilder().apply {
            model?.siteId?.let { addQueryParameter("siteId", it) }
            model?.uacId?.let { addQueryParameter("uacId", it) }
            model?.intercomThreadId?.let { addQueryParameter("intercomThreadId", it) }
        }.build().toString()

    private suspend fun <T> get(url: String, type: Class<T>): T = send(Request.Builder().url(url), type)

    private suspend fun <T> send(request: Request.Builder, type: Class<T>): T = withContext(Dispatchers.IO) {
        client.newCall(request.header("Authorization", "Bearer $token").build()).execute().use {
            if (!it.isSuccessful) {
                throw ChaynsSpaceRequestException("${it.request.method} ${it.request.url.encodedPath} failed (${it.code})")
            }
            Gson().fromJson(it.body!!.string(), type)
        }
    }
}

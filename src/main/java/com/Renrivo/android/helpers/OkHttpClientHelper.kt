package com.Renrivo.android.helpers

import okhttp3.OkHttpClient

/**
 * One shared OkHttp client (TLS checked against the platform's certificates); builders derived from it share its
 * connection pool.
 */
object OkHttpClientHelper {
    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun getCertificateClient(): OkHttpClient = client

    @JvmStatic
    fun getCertificateClientBuilder(): OkHttpClient.Builder = client.newBuilder()
}

/*
 * Builds an OkHttpClient with short timeouts (500 ms to connect, 1 s to read) and one interceptor
 * that passes each request on unchanged; each call to invoke builds a new client.
 */
package com.Renrivo.android.slitte.web

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal object ChaynsWebClientProvider : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(500L, TimeUnit.MILLISECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    try {
                        val response = chain.proceed(chain.request())
                        // The rebuilt response is discarded; the original response is returned
                        response.newBuilder().body(response.toString().toResponseBody(response.body?.contentType())).build()
                        return response
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    // Reached only when the first attempt threw an IOException: the trace is
                    // printed and the same request is sent once more, so an exception from this
                    // second try goes to the caller.
                    return chain.proceed(chain.request())

                }
            }).build()
    }
}

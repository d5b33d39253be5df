/*
 * Provides one OkHttpClient with default settings, built lazily on first use.
 */
package com.Renrivo.android.slitte.service

import okhttp3.OkHttpClient

internal val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

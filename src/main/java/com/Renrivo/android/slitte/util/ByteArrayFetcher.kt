/*
 * Lets Coil load images straight from an in-memory byte array by wrapping it in a buffered okio
 * source marked as coming from memory.
 */
package com.Renrivo.android.slitte.util

import androidx.annotation.Keep
import coil.bitmap.BitmapPool
import coil.decode.DataSource
import coil.decode.Options
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.size.Size
import okio.buffer
import okio.source

@Keep
class ByteArrayFetcher : Fetcher<ByteArray> {
    override suspend fun fetch(
        pool: BitmapPool,
        data: ByteArray,
        size: Size,
        options: Options
    ) = SourceResult(data.inputStream().source().buffer(), null, DataSource.MEMORY)

    /**
     * Returning null gives Coil no cache key for this data.
     */
    override fun key(data: ByteArray): String? = null
}

/*
 * Lets a DataStore persist the navigation items response as protobuf bytes. The default instance
 * is served while no stored data exists. readFrom turns any parse error into a
 * CorruptionException, which DataStore treats as a damaged file, and writeTo streams the message
 * unchanged.
 */
package com.Renrivo.android.slitte.grpc

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer

import com.Renrivo.android.slitte.GetNavigationItemsResponse

import java.io.InputStream
import java.io.OutputStream

object NavigationItemsSerializer : Serializer<GetNavigationItemsResponse> {
    override var defaultValue: GetNavigationItemsResponse = GetNavigationItemsResponse.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): GetNavigationItemsResponse {
        try {
            return GetNavigationItemsResponse.parseFrom(input)
        } catch (exception: Exception) {
            throw CorruptionException("Cannot read proto.", exception)
        }
    }

    override suspend fun writeTo(
        t: GetNavigationItemsResponse,
        output: OutputStream
    ) = t.writeTo(output)
}

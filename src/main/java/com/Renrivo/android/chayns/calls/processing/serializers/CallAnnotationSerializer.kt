/*
 * Serializes a value with a plain Gson of its own and ignores the context it is given.
 */
package com.Renrivo.android.chayns.calls.processing.serializers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class CallAnnotationSerializer<ChaynsCallReturn> : JsonSerializer<ChaynsCallReturn> {

    private val gson: Gson = GsonBuilder().create()

    override fun serialize(src: ChaynsCallReturn, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // toJsonTree uses the runtime class of src, not typeOfSrc. Adapters registered on the
        // calling Gson do not apply to src or its fields.
        return gson.toJsonTree(src)
    }
}

/*
 * Turns JSON into a RootChaynsCall subtype and refuses results whose value is null.
 */
package com.Renrivo.android.chayns.calls.processing.deserializers

import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall
import com.Renrivo.android.chayns.calls.processing.ChaynsCallException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class CallAnnotationDeserializer<T: RootChaynsCall<*>> : JsonDeserializer<T> {

    /**
     * A separate plain Gson parses the call, so registering this deserializer for T on another
     * Gson does not make it call itself. Adapters registered on that other Gson are not used here.
     */
    private val gson: Gson = GsonBuilder().create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
        return gson.fromJson<T>(json, typeOfT).apply {
            // A JSON object without value, or with value set to null, fails here with
            // ChaynsCallException rather than yielding a half-built call.
            if (value == null) {
                throw ChaynsCallException("value is null")
            }
        }
    }
}

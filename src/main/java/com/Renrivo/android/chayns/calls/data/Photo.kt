/*
 * Immutable photo record with a status, a local URL and an optional server URL, compared by value.
 */
package com.Renrivo.android.chayns.calls.data

data class Photo(val photoStatus: String, val localUrl: String, val serverUrl: String?)

package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.helpers.OkHttpClientHelper
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends detected beacons to the beacon-location backend, which answers with the action of each
 * beacon. The answers get the request's trigger; with cacheResponses they replace the cached
 * answers of the same beacon and event in BeaconLocationManager's cache. The request runs on its
 * own thread, and so does the callback.
 */
class BeaconLocationRequestHandler {

    interface Callback {
        fun onResponse(responses: Array<BeaconLocationResponse>)
    }

    fun sendDetectedBeacons(request: BeaconLocationRequest, cacheResponses: Boolean, callback: Callback?) {
        Thread {
            try {
                val builder = Request.Builder().url(ServerURL.rest(URL))
                    .post(gson.toJson(request).toRequestBody("application/json".toMediaType()))
                LoginManager.getInstance().currentToken?.let { builder.header("Authorization", "Bearer $it") }
                OkHttpClientHelper.getCertificateClient().newCall(builder.build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "sendDetectedBeacons failed, status ${response.code}")
                        return@Thread
                    }
                    val responses = gson.fromJson(response.body!!.string(), Array<BeaconLocationResponse>::class.java) ?: emptyArray()
                    responses.forEach { it.trigger = request.trigger }
                    if (cacheResponses) {
                        BeaconLocationManager.responseCache.removeExistingBeaconsFromCache(responses)
                        responses.forEach { BeaconLocationManager.responseCache.addResponse(it) }
                    }
                    callback?.onResponse(responses)
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "sendDetectedBeacons failed")
            }
        }.start()
    }

    private companion object {
        const val TAG = "BeaconLocationRequestHandler"
        const val URL = "https://webapi.vendor.example/BeaconLocation/v1/DetectedBeacons"
        val gson = Gson()
    }
}

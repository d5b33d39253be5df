/*
 * Fetches the beacons registered for a site from a backend over HTTP and parses the JSON body into
 * AvailableBeacon objects. The work runs on a new background thread, which waits on a Volley
 * future for at most ten seconds. The result reaches the AvailableBeaconInterface callback on that
 * worker thread. An empty body yields null, and any exception, such as a timeout, a parse error or
 * an interrupted sleep, goes to onError instead.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.AvailableBeacon
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import java.util.concurrent.TimeUnit

object BeaconAdministrationApi {

    private const val TAG = "BeaconAdministrationApi"

    private const val backendUrlPrefix = "https://webapi.vendor.example/BeaconAdministration/v1"

    fun getAvailableBeacons(siteId: String, delayedMs: Int, callback: AvailableBeaconInterface) {

        Thread {

            // Declared outside the try so the finally block can stop the queue even when a later
            // step throws.
            var queue: RequestQueue? = null
            try {
                if (delayedMs > 0) {
                    Thread.sleep(delayedMs.toLong())
                }

                // A new queue is created for each call and stopped in finally once the request is
                // done.
                queue = Volley.newRequestQueue(SlitteApp.appContext)
                val future = RequestFuture.newFuture<String>()
                val urlEndPart = "/Sites/$siteId/Beacons"
                val request = object : StringRequest(Request.Method.GET, backendUrlPrefix + urlEndPart, future, future) {}
                queue.add(request)
                // Blocks up to 10000 ms; on expiry the future throws, and the catch below turns
                // that into onError.
                val response: String? = future.get(10000L, TimeUnit.MILLISECONDS)
                val strResponse = response?.toString()

                if (strResponse.isNullOrEmpty()) {
                    callback.onResponseReceived(null)
                    return@Thread
                }

                val jsonElement = gson.fromJson(strResponse, JsonElement::class.java)
                callback.onResponseReceived(
                    gson.fromJson(
                        jsonElement,
                        Array<AvailableBeacon>::class.java
                    )
                )

            } catch (e: Exception) {
                Log.w(TAG, e, "getAvailableBeacons failed")
                callback.onError(e)
            } finally {
                queue?.stop()
            }

        }.start()
    }

    /**
     * Shared Gson instance, also used by BeaconPermissionManager to log the received beacons.
     */
    val gson = Gson()
}

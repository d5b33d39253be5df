/*
 * Supplies a shared device-control library instance and registers no web view calls of its own,
 * since initFactory returns an empty map.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import kotlin.reflect.KFunction

class ChaynsBleDevicesFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {
    /**
     * The device-control library the bike, heater and lock factories run their commands on.
     */
    val deviceControlAppInstance: DeviceControlApp? by lazy {
        // Created on first access with the web view's activity. It gets a global callback that
        // logs each finished command, and later reads reuse the same instance.
        DeviceControlApp.getInstance(webView.activity, null, Log.asLogInstance())
            .apply { setGlobalCommandFinishedCallback(getCommandFinishedCallback()) }
    }

    override fun initFactory(): Map<Int, KFunction<*>> {
        return emptyMap()
    }

    companion object {
        private const val TAG = "ChaynsBleDevicesFactory"

        /**
         * Logs how each device command ended.
         */
        fun getCommandFinishedCallback() = DeviceControlApp.CommandCallback { progress ->
            Log.d(TAG, "device command finished: ${progress?.moduleType} ${progress?.progressType}")
        }
    }
}

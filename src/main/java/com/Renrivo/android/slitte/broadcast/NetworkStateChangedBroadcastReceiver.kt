/*
 * Turns each connectivity broadcast into one RegisterNetworkListenerResponse and delivers that
 * object twice. It goes once to the event bus, and once to every NewURLFragment web view that
 * holds a NETWORK_LISTENER callback.
 */
package com.Renrivo.android.slitte.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory

/**
 * Registered at runtime for CONNECTIVITY_ACTION. Each change is posted as OnNetworkChangeEvent and
 * handed to the tapp pages that registered a network listener.
 */
class NetworkStateChangedBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val info = NetworkUtils.getNetworkInfo(context)
        // Without network info the type is NO_NETWORK and connected is false.
        val type = if (info != null) NetworkUtils.getType(info.type, info.subtype) else NetworkUtils.NetworkType.NO_NETWORK
        val response = ChaynsNetworkFactory.RegisterNetworkListenerResponse(type, info?.isConnected == true)
        EventBus.getInstance().post(OnNetworkChangeEvent(response))
        // Without a running main activity, only the event bus hears the change.
        val activity = SlitteActivity.getInstance() ?: return
        for (fragment in activity.navigationManager.allFragments) {
            // Fragments that are not a NewURLFragment, or that have no web view, are skipped.
            val calls = (fragment as? NewURLFragment)?.webView?.chaynsWebView ?: continue
            if (calls.hasCallback(ChaynsWebViewCallback.NETWORK_LISTENER)) {
                calls.getCallback(ChaynsWebViewCallback.NETWORK_LISTENER)?.callback(response)
            }
        }
    }
}

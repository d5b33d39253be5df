/*
 * Answers the network-listener web call (id 76) with the current connection type and state, and
 * optionally with later changes. When ongoing is true, handleRegisterNetworkListenerCall first
 * stores a NETWORK_LISTENER callback on the web view; it then always reports the current state
 * once. Later payloads of type RegisterNetworkListenerResponse become NetworkInfo, and anything
 * else is passed on as null.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView

import kotlin.reflect.KFunction

class ChaynsNetworkFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    /**
     * @param ongoing Should notifiy callback more then once
     * @param callback JS callback function
     */
    fun handleRegisterNetworkListenerCall(ongoing: Boolean, callback: (RegisterNetworkListenerCall.NetworkInfo?) -> Unit) {
        // With ongoing false, only the single immediate report below is sent.
        if (ongoing) registerNetworkChange() { callback(it) }
        callback(getNetworkInfo())
    }

    private fun getNetworkInfo(): RegisterNetworkListenerCall.NetworkInfo {
        val networkInfo = NetworkUtils.getNetworkInfo(SlitteApp.appContext!!)
        // A null result from NetworkUtils is reported as NO_NETWORK's value with connected false.
        return if(networkInfo != null) {
            RegisterNetworkListenerCall.NetworkInfo(
                NetworkUtils.getType(
                    networkInfo.type,
                    networkInfo.subtype
                ).value, networkInfo.isConnected
            )
        } else RegisterNetworkListenerCall.NetworkInfo(NetworkUtils.NetworkType.NO_NETWORK.value, false)
    }

    fun registerNetworkChange(callback: Callback<RegisterNetworkListenerCall.NetworkInfo?>) {
        webView.setCallback(ChaynsWebViewCallback.NETWORK_LISTENER) {
            if (it is RegisterNetworkListenerResponse) {
                callback.callback(
                    RegisterNetworkListenerCall.NetworkInfo(
                        (it as RegisterNetworkListenerResponse).getType()!!.value,
                        (it as RegisterNetworkListenerResponse).isConnected,
                    )
                )
            }
            else callback.callback(null)
        }
    }

    override fun initFactory(): Map<Int, KFunction<*>> {
        return mapOf(
            76 to ::handleRegisterNetworkListenerCall
        )
    }

    class RegisterNetworkListenerResponse(@Transient private val mType: NetworkUtils.NetworkType?, val isConnected: Boolean){
        // numeric network type kept as a field for serialization
        private var type = mType?.value ?: 0

        /**
         * Returns the enum as given, which may be null.
         */
        fun getType(): NetworkUtils.NetworkType? = mType
    }

}

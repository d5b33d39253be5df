/*
 * Wraps a single network-listener response object from ChaynsNetworkFactory.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory

class OnNetworkChangeEvent(val response: ChaynsNetworkFactory.RegisterNetworkListenerResponse)

/*
 * Receives Wear OS messages. Only the remote login path triggers WearManager.updateWearLogin, with
 * this service as context; messages on any other path cause no action.
 */
package com.Renrivo.android.slitte.service

import com.Renrivo.android.slitte.manager.WearManager
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService

class WatchMessageService : WearableListenerService() {

    override fun onMessageReceived(messageEvent: MessageEvent) {
        super.onMessageReceived(messageEvent)

        when (messageEvent.path) {
            "/remote_chayns_login_app" -> WearManager.updateWearLogin(this)
        }
    }

}

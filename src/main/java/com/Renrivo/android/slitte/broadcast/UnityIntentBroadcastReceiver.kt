/*
 * Routes a broadcast tab id to the running SlitteActivity. The id equal to the
 * R.integer.david3_tappid resource selects the smart client one second later on the main thread.
 * Any other id is forwarded at once as a tab-selection event.
 */
package com.Renrivo.android.slitte.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.events.OnSelectTapEvent

class UnityIntentBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        val tabId = intent.extras?.getInt("INTENT_EXTRA_TABID")
        if(tabId == SlitteApp.appContext?.resources?.getInteger(R.integer.david3_tappid)){
            Handler(Looper.getMainLooper()).postDelayed({
                SlitteActivity.instance?.selectSmartClient(false, null)
            }, 1000)
        } else {
            //handle other intents
            SlitteActivity.instance?.onSelectTabEvent(
                OnSelectTapEvent(tabId!!, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, false)
            )
        }
    }
}

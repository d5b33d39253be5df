/*
 * Turns result bundles delivered through a ResultReceiver, on the given Handler, into calls on a
 * NearbySubscription. setSubscription must run before the first result arrives, because
 * onReceiveResult reads the lateinit field.
 */
package com.renrivo.android.utilities.ble

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import com.renrivo.android.utilities.ble.models.AirdentifyBase

internal class NearbySubscriptionReceiver(handler: Handler) : ResultReceiver(handler) {

    private lateinit var subscription: NearbySubscription

    companion object {
        const val key_id = "key_id"
        const val key_os = "key_os"
        const val key_type = "key_ty"

        /**
         * Found maps to onAirdentifyDiscovered and Lost to onAirdentifyLost; any other code is
         * logged and ignored.
         */
        const val resultCode_Found = 42
        const val resultCode_Lost = 99

        private const val TAG = "com.renrivo.android.utilities.ble.NearbySubscriptionReceiver"
    }

    internal fun setSubscription(receiver: NearbySubscription) {
        subscription = receiver
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // A missing id becomes an empty string and a missing os becomes n/a, but the bundle must
        // carry a type under key_type for the cast.
        val id = resultData.getString(key_id, "")
        val os = resultData.getString(key_os, "n/a")
        val type = resultData.getSerializable(key_type) as AirdentifyBase.Type

        // Nothing is logged when BleManager.log is null.
        BleManager.log?.v(TAG, "onReceiveResult: $resultCode - $id ($os)- $type")

        when (resultCode) {
            resultCode_Found -> subscription.onAirdentifyDiscovered(id, os, type)
            resultCode_Lost -> subscription.onAirdentifyLost(id, type)
        }
    }
}

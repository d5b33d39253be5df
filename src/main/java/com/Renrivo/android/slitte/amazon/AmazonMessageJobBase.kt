package com.Renrivo.android.slitte.amazon

import android.os.Build

/**
 * Amazon Device Messaging exists only on Amazon's devices.
 */
abstract class AmazonMessageJobBase {
    companion object {
        @JvmStatic
        fun isAmazonDevice(): Boolean = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
    }
}

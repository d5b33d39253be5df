/*
 * Reads a tag identifier from an NFC intent and, when asked, gives a short double vibration after
 * a successful read. Intents that lack one of the three NFC discovery actions are rejected before
 * any reading is attempted.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Vibrator
import com.Renrivo.android.nfc.NFCReader
import com.Renrivo.android.slitte.SlitteApp

object NFCManager {

    @JvmStatic
    fun getRFID(intent: Intent, vibrate: Boolean): String? {
        // Any other action, including a null action, returns null without creating a reader.
        if (NfcAdapter.ACTION_TECH_DISCOVERED != intent.action
            && NfcAdapter.ACTION_TAG_DISCOVERED != intent.action
            && NfcAdapter.ACTION_NDEF_DISCOVERED != intent.action
        ) {
            return null
        }

        val rfid = NFCReader().getDataFromIntent(intent)

        // There is no vibration when the reader returns null, so a failed read stays silent.
        if (null != rfid && vibrate) {
            vibrate()
        }
        return rfid
    }

    private fun vibrate() {
        val context = SlitteApp.appContext

        val vibrator: Vibrator =
            context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Start without a delay
        // Each element then alternates between vibrate, sleep, vibrate, sleep...
        val pattern = longArrayOf(0, 150, 100, 150, 100)

        // -1 - don't repeat
        val repeat = -1

        // The pattern gives two 150 ms pulses, each followed by a 100 ms pause, 500 ms in all, and
        // it plays once.
        vibrator.vibrate(pattern, repeat)
    }
}

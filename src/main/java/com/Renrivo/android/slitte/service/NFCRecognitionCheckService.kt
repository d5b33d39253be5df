/*
 * Handles one wrapped NFC intent on the IntentService worker thread. It gets an id from
 * NFCManager.getRFID, then connects to the tag as NdefFormatable or, failing that, as Ndef. It
 * posts an OnNFCCardRecognitionEvent carrying the connection state, sleeps in a loop while the
 * connection stays open, and then posts a false event. On an exception it also posts a false
 * event. The connection is closed in finally on every path.
 */
package com.Renrivo.android.slitte.service

import android.app.IntentService
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable

import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent
import com.Renrivo.android.slitte.manager.NFCManager
import com.Renrivo.android.slitte.utils.events.EventBus

class NFCRecognitionCheckService : IntentService("NFCRecognitionCheckService") {

  companion object {
    const val INTENT_EXTRA_NFC_DATA = "INTENT_EXTRA_NFC_DATA"
    const val INTENT_EXTRA_VIBRATE = "INTENT_EXTRA_VIBRATE"
    const val INTENT_EXTRA_INTERVAL = "INTENT_EXTRA_INTERVAL"
  }

  override fun onHandleIntent(intent: Intent?) {
    if (intent == null || !intent.hasExtra(INTENT_EXTRA_NFC_DATA)) {
      return
    }

    val nfcIntent = intent.getParcelableExtra<Intent>(INTENT_EXTRA_NFC_DATA) ?: return

    // When the extra is absent, vibrate defaults to true, the same value the getBooleanExtra
    // fallback would give.
    val vibrate = if (intent.hasExtra(INTENT_EXTRA_VIBRATE)) intent.getBooleanExtra(INTENT_EXTRA_VIBRATE, true) else true

    // This is the polling interval in milliseconds. Without the extra, isConnected is checked
    // every 200 ms.
    val timeInterval = if (intent.hasExtra(INTENT_EXTRA_INTERVAL)) intent.getIntExtra(INTENT_EXTRA_INTERVAL, 200) else 200

    var id: String?

    try {
      // Any exception here ends handling before a tag is touched or any event is posted.
      id = NFCManager.getRFID(nfcIntent, vibrate)
    } catch (e: Exception) {
      e.printStackTrace()
      return
    }

    val tagFromIntent = nfcIntent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return

    // NdefFormatable is tried first. Ndef is only consulted when the tag does not expose
    // NdefFormatable.
    val ndefFormatable = NdefFormatable.get(tagFromIntent)

    if (ndefFormatable != null) {
      try {
        ndefFormatable.connect()

        EventBus.getInstance().post(OnNFCCardRecognitionEvent(id!!, ndefFormatable.isConnected))

        // Poll until the card is removed
        while (ndefFormatable.isConnected) {

          try {
            // Sleeping blocks the worker thread. An interrupt is only logged, so the loop keeps
            // going until isConnected turns false.
            Thread.sleep(timeInterval.toLong())
          } catch (e: InterruptedException) {
            e.printStackTrace()
          }

        }

        // Marks the end of recognition once the card has left the field.
        EventBus.getInstance().post(OnNFCCardRecognitionEvent(id, false))
      } catch (e: Exception) {
        e.printStackTrace()
        // If connecting or polling fails, listeners still receive a false event.
        EventBus.getInstance().post(OnNFCCardRecognitionEvent(id!!, false))
      } finally {
        try {
          // Runs after success or failure. A failure to close is only logged.
          ndefFormatable.close()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

    } else {
      // Ndef follows the same connect, post, poll, post and close sequence as the NdefFormatable
      // branch.
      val ndef = Ndef.get(tagFromIntent)

      if (ndef != null) {
        try {
          ndef.connect()

          EventBus.getInstance().post(OnNFCCardRecognitionEvent(id!!, ndef.isConnected))

          // Poll until the card is removed
          while (ndef.isConnected) {

            try {
              Thread.sleep(timeInterval.toLong())
            } catch (e: InterruptedException) {
              e.printStackTrace()
            }

          }

          EventBus.getInstance().post(OnNFCCardRecognitionEvent(id, false))
        } catch (e: Exception) {
          e.printStackTrace()
          EventBus.getInstance().post(OnNFCCardRecognitionEvent(id!!, false))
        } finally {
          try {
            ndef.close()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

      }
    }


  }
}

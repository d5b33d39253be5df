/*
 * Turns the tag ID carried by an NFC discovery intent into an uppercase hex string.
 * getDataFromIntent accepts only the tech, tag and NDEF discovered actions, reads the ID extra and
 * reorders one 8-byte layout. It then hands the bytes to getHexString, which maps each byte's high
 * and low nibbles through a digit table. Other actions, or a missing ID, yield null.
 */
package com.Renrivo.android.nfc

import android.content.Intent
import android.nfc.NfcAdapter

class NFCReader {

    companion object {
        private val HEX_CHAR_TABLE = byteArrayOf(
            '0'.code.toByte(),
            '1'.code.toByte(),
            '2'.code.toByte(),
            '3'.code.toByte(),
            '4'.code.toByte(),
            '5'.code.toByte(),
            '6'.code.toByte(),
            '7'.code.toByte(),
            '8'.code.toByte(),
            '9'.code.toByte(),
            'A'.code.toByte(),
            'B'.code.toByte(),
            'C'.code.toByte(),
            'D'.code.toByte(),
            'E'.code.toByte(),
            'F'.code.toByte()
        )

        /**
         * Writes two characters per byte, high nibble first, for at most length bytes of raw; e.g.
         * byte 0x3C gives "3C" and byte -1 gives "FF".
         */
        private fun getHexString(raw: ByteArray, length: Int): String {
            val hex = ByteArray(2 * length)
            var index = 0
            var pos = 0
            for (b in raw) {
                if (pos >= length) {
                    break
                }
                pos++
                val v: Int = b.toInt() and 0xFF
                hex[index++] = HEX_CHAR_TABLE[v ushr 4]
                hex[index++] = HEX_CHAR_TABLE[v and 0xF]
            }
            return String(hex)
        }
    }

    fun getDataFromIntent(intent: Intent): String? {
        val mAction = intent.action
        if (NfcAdapter.ACTION_TECH_DISCOVERED == mAction ||
            NfcAdapter.ACTION_TAG_DISCOVERED == mAction || NfcAdapter.ACTION_NDEF_DISCOVERED == mAction
        ) {
            var id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)
            if (id == null) {
                return null
            }

            // An 8-byte ID ending in 0xE0 is reversed and that last byte dropped: 01 02 03 04 05
            // 06 07 E0 becomes 07 06 05 04 03 02 01, giving 14 characters instead of 16.
            if (id.size == 8 && id[7] == 0xE0.toByte()) {
                val x = ByteArray(7)
                x[0] = id[6]
                x[1] = id[5]
                x[2] = id[4]
                x[3] = id[3]
                x[4] = id[2]
                x[5] = id[1]
                x[6] = id[0]
                id = x
            }

            return getHexString(id, id.size)
        }
        return null
    }
}

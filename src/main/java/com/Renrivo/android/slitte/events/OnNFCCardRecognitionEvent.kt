/*
 * Data holder pairing an rfid string with an isConnected flag, compared by value.
 */
package com.Renrivo.android.slitte.events

data class OnNFCCardRecognitionEvent(val rfid: String, val isConnected: Boolean)

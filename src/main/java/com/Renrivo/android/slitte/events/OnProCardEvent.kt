package com.Renrivo.android.slitte.events

/**
 * An NFC Card was recognized
 */
class OnProCardEvent(val rfid: String)

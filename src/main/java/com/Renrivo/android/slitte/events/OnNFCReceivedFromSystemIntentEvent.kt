package com.Renrivo.android.slitte.events

import android.content.Intent

/**
 * Carries an NFC intent that the system delivered to the activity on to the NFC handling.
 */
class OnNFCReceivedFromSystemIntentEvent(val intent: Intent)

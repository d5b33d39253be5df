package com.Renrivo.android.slitte.data.model

import com.google.android.gms.nearby.messages.MessageListener

/**
 * This is a derived class of [MessageListener].
 */
class NearbyMessagesListenerExt : MessageListener() {
}

// Stand-in for Google Nearby Messages (com.google.android.gms.nearby), which no registry serves: only the members the
// app calls. There is no Bluetooth radio here: a subscription is kept and finds nothing unless the radio's side,
// found()/lost(), hands it a message.
package com.google.android.gms.nearby

import android.content.Context
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessagesClient
import com.google.android.gms.nearby.messages.MessagesOptions

object Nearby {
    @JvmStatic
    fun getMessagesClient(context: Context, options: MessagesOptions): MessagesClient = MessagesClient(context)

    /** The radio's side: a beacon's message comes in range of every active subscription. */
    @JvmStatic
    fun found(message: Message) = MessagesClient.listeners().forEach { it.onFound(message) }

    /** The radio's side: a beacon's message is out of range. */
    @JvmStatic
    fun lost(message: Message) = MessagesClient.listeners().forEach { it.onLost(message) }
}

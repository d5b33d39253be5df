// Stand-in for Google Nearby Messages (com.google.android.gms.nearby.messages), which no registry serves: only the
// members the app calls. Subscribing needs the location permission, as on a device; there is no radio, so what a
// subscription hears comes only through Nearby.found()/lost().
package com.google.android.gms.nearby.messages

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArraySet

class Message(val content: ByteArray)

interface Distance {
    val meters: Double
}

interface BleSignal

/**
 * Only onFound and onLost reach a listener here; the real client also reports BLE distance and
 * signal changes.
 */
abstract class MessageListener {
    open fun onFound(message: Message) {}
    open fun onLost(message: Message) {}
    open fun onDistanceChanged(message: Message, distance: Distance) {}
    open fun onBleSignalChanged(message: Message, bleSignal: BleSignal) {}
}

object NearbyPermissions {
    const val BLE = 2
}

class MessagesOptions private constructor(val permissions: Int) {
    class Builder {
        private var permissions = NearbyPermissions.BLE
        fun setPermissions(permissions: Int) = apply { this.permissions = permissions }
        fun build() = MessagesOptions(permissions)
    }
}

class Strategy private constructor() {
    companion object {
        @JvmField
        val BLE_ONLY = Strategy()
    }
}

class SubscribeOptions private constructor(val strategy: Strategy) {
    class Builder {
        private var strategy = Strategy.BLE_ONLY
        fun setStrategy(strategy: Strategy) = apply { this.strategy = strategy }
        fun build() = SubscribeOptions(strategy)
    }
}

class MessagesClient internal constructor(private val context: Context) {

    /**
     * The options are ignored here, unlike the real client, whose strategy decides how it scans
     * and when the subscription ends.
     */
    fun subscribe(listener: MessageListener, options: SubscribeOptions): Task<Void> {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(SecurityException("Nearby needs ACCESS_FINE_LOCATION"))
        }
        active.add(listener)
        return Tasks.forResult(null)
    }

    fun unsubscribe(listener: MessageListener): Task<Void> {
        active.remove(listener)
        return Tasks.forResult(null)
    }

    internal companion object {
        private val active = CopyOnWriteArraySet<MessageListener>()
        fun listeners(): List<MessageListener> = active.toList()
    }
}

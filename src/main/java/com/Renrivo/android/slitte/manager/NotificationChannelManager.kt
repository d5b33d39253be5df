package com.Renrivo.android.slitte.manager

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService.EmailPriority

/**
 * The notification channels of mail pushes, one per kind of mail (main, CC, VIP) and priority, all in
 * one group, and whether a channel may show notifications at all.
 */
class NotificationChannelManager private constructor() {

    /**
     * False when the app's notifications, the channel's group or the channel itself are switched off.
     */
    fun isNotificationChannelEnabled(groupId: String?, channelId: String?): Boolean {
        val manager = SlitteApp.appContext?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return false
        if (!manager.areNotificationsEnabled()) return false
        if (groupId != null && manager.getNotificationChannelGroup(groupId)?.isBlocked == true) return false
        val channel = channelId?.let { manager.getNotificationChannel(it) } ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun getMainChannel(context: Context, priority: EmailPriority) = getEmailChannel(context, "main", "E-Mail", priority)

    fun getCCChannel(context: Context, priority: EmailPriority) = getEmailChannel(context, "cc", "E-Mail (CC)", priority)

    fun getVIPChannel(context: Context, priority: EmailPriority) = getEmailChannel(context, "vip", "E-Mail (VIP)", priority)

    /**
     * A channel's importance is fixed once it exists, so every priority has its own channel. The
     * group is created here, because a channel can only be created in an existing group.
     */
    private fun getEmailChannel(context: Context, kind: String, name: String, priority: EmailPriority): NotificationChannel? {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return null
        manager.createNotificationChannelGroup(NotificationChannelGroup(EMAIL_GROUP_ID, "E-Mail"))
        val importance = when (priority) {
            EmailPriority.HIGH -> NotificationManager.IMPORTANCE_HIGH
            EmailPriority.LOW -> NotificationManager.IMPORTANCE_LOW
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }
        return NotificationChannel("email_${kind}_${priority.name.lowercase()}", "$name, ${priority.name.lowercase()} priority", importance)
            .apply { group = EMAIL_GROUP_ID }
    }

    companion object {
        private const val EMAIL_GROUP_ID = "email"

        private val INSTANCE by lazy { NotificationChannelManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

/*
 * Handles a broadcast that either clears all notification bookkeeping or accounts for one
 * dismissed notification. Without the notification-id extra, it removes notification 6515, zeroes
 * the counter and deletes the stored message list. With the extra, it counts the remaining active
 * notifications and then either refreshes the summary through PushView or removes 6515. In that
 * case it decrements the counter afterwards, even when counting fails.
 */
package com.Renrivo.android.c2dm

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService
import com.Renrivo.android.slitte.util.PushView
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log

class ClearNotificationCounterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(_context: Context, _intent: Intent) {
        Log.v(TAG, "onReceive - Loesche Notification Counter")
        // Only the presence of the extra is checked; its value is never read.
        if (!_intent.hasExtra(INTENT_EXTRA_NOTIFICATION_ID)) {
            ChaynsFirebaseMessagingService.removePushById(
                _context,
                6515
            )
            C2DMMessageManager.instance.clearNotificationCounter()
            // Only the flat message list is removed; the grouped-message map stays in preferences.
            Preferences.removePreference(_context, "PREFERENCES_NOTIFICATION_MESSAGES")
            return
        }
        try {
            // A null service skips the counting, but the finally block still decrements the
            // counter.
            val notificationManager = _context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (notificationManager != null) {
                var counter = 0
                // Count active notifications other than the summary and ongoing ones
                for (notification in notificationManager.activeNotifications) {
                    if (notification != null && notification.id != 6515) {
                        val key = notification.groupKey
                        if (key == null || !key.contains("chayns\u00aeNotificationOngoing")) {
                            counter++
                        }
                    }
                }
                // Two active notifications other than 6515 that are not ongoing give a counter of
                // 2, so the summary is updated; if 6515 is the only active one, the counter is 0
                // and it is removed.
                if (counter > 0) {
                    PushView.updateSummary(_context)
                } else {
                    ChaynsFirebaseMessagingService.removePushById(
                        _context,
                        6515
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e, "Error in clearing Notifications...")
        } finally {
            // Runs even when counting throws, so each dismissal lowers the stored counter by one,
            // floored at zero.
            C2DMMessageManager.instance.removeNotificationCounter()
        }
    }

    companion object {
        val TAG: String = ClearNotificationCounterBroadcastReceiver::class.java.name
        const val INTENT_EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID"
    }
}

/*
 * Keeps push-notification state in app preferences as JSON: a counter, a flat list of push keys,
 * and a map of event lists keyed by a grouping key. Each read deserializes a fresh copy with Gson,
 * and each change reads that copy, edits it and writes the whole JSON string back, so nothing is
 * cached between calls. Grouped messages can be intercepted in memory by listeners registered per
 * grouping key. While a listener is registered for a key, addGroupedPushMessage hands it the group
 * and the stored map is left unchanged. A single lazily created instance is shared, including by
 * the broadcast receiver.
 */
package com.Renrivo.android.c2dm

import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class C2DMMessageManager private constructor() {
    private val gson: Gson
    /**
     * Listeners live only in memory and are keyed by grouping key, so a later registration for the
     * same key replaces the earlier one.
     */
    private val pushNotificationListener: HashMap<String, (ArrayList<JsonPushEventModel>) -> Unit>

    /**
     * Read from preferences on every access, defaulting to 0 when nothing is stored.
     */
    val notificationCounter: Int
        get() = Preferences.getPreference(SlitteApp.appContext, "PREFERENCES_NOTIFICATION_COUNTER", 0)

    /**
     * Returns a new mutable list on each access; callers that change it must write it back, as
     * addPushMessages and removePushMessageByKey do.
     */
    val allNotifications: ArrayList<JsonPushKeyModel>
        get() {
            Log.v(TAG, "getAllNotifications")
            return try {
                val messagesString = Preferences.getPreference(
                    SlitteApp.appContext,
                    "PREFERENCES_NOTIFICATION_MESSAGES",
                    "[]"
                )
                val type = object : TypeToken<ArrayList<JsonPushKeyModel>>() {}.type
                // A stored value that fails to parse, or that parses to null, falls back to an
                // empty list through the elvis below, so callers never get null.
                gson.fromJson(messagesString, type) as ArrayList<JsonPushKeyModel>?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: ArrayList()
        }
    /**
     * Yields null when the grouped key is absent, because Gson returns null for a null JSON
     * string, or when the stored JSON fails to parse.
     */
    private val gotifications: HashMap<String, ArrayList<JsonPushEventModel>>?
        private get() {
            Log.v(TAG, "getGroupedNotifications")
            return try {
                gson.fromJson(
                    Preferences.getPreference(
                        SlitteApp.appContext,
                        "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED",
                        null as String?
                    ),
                    object : TypeToken<HashMap<String, ArrayList<JsonPushEventModel>>>() {}.type
                ) as HashMap<String, ArrayList<JsonPushEventModel>>?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    /**
     * Reads the stored value and writes it plus one, so 3 becomes 4.
     */
    fun addNotificationCounter() {
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREFERENCES_NOTIFICATION_COUNTER",
            notificationCounter + 1
        )
    }

    /**
     * Floors at zero: a stored 0 is written back as 0, and a stored 2 becomes 1.
     */
    fun removeNotificationCounter() {
        var counter = notificationCounter
        if (counter > 0) {
            counter--
        }
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREFERENCES_NOTIFICATION_COUNTER",
            counter
        )
    }

    fun clearNotificationCounter() {
        Preferences.setPreference(SlitteApp.appContext, "PREFERENCES_NOTIFICATION_COUNTER", 0)
    }

    fun getGroupedNotifications(tappId: String): ArrayList<JsonPushEventModel>? {
        Log.v(TAG, "getGroupedNotifications", LogData().add("tappId", tappId))
        val notifications = gotifications
        // A missing or empty map returns null, the same result as a tappId that has no group.
        return if (notifications != null && notifications.size > 0) {
            notifications[tappId]
        } else null
    }

    /**
     * Returns the group's events and deletes that group from storage; removePushMessageGroup reads
     * the map again, so the copy here only supplies the result.
     */
    fun getAndRemoveGroupedNotifications(groupingKey: String): ArrayList<JsonPushEventModel>? {
        Log.v(TAG, "getAndRemoveGroupedNotifications", LogData().add("groupingKey", groupingKey))
        var result: ArrayList<JsonPushEventModel>? = null
        val notifications = gotifications
        if (notifications != null && notifications.size > 0) {
            result = notifications[groupingKey]
            // Called only when the map is non-empty; if the key has no group,
            // removePushMessageGroup returns without writing.
            removePushMessageGroup(groupingKey)
        }
        return result
    }

    /**
     * Appends without checking for an existing entry with the same pushId, so duplicates are kept;
     * a failure while saving is logged and not rethrown.
     */
    fun addPushMessages(_message: JsonPushKeyModel) {
        val pushBaseModels = allNotifications
        pushBaseModels.add(_message)
        try {
            Preferences.setPreference(
                SlitteApp.appContext,
                "PREFERENCES_NOTIFICATION_MESSAGES",
                gson.toJson(pushBaseModels)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG,
                e,
                "addPushMessages",
                LogData().add("pushBaseModels", gson.toJson(pushBaseModels))
            )
        }
    }

    fun removePushMessageByKey(id: Int) {
        val models = allNotifications
        // Removes every entry with that pushId, not just the first; when none match, the unchanged
        // list is still written back.
        models.removeIf { k-> k.pushId == id}
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREFERENCES_NOTIFICATION_MESSAGES",
            gson.toJson(models)
        )
    }

    fun addGroupedPushMessage(_pushBaseModel: JsonPushEventModel, groupingKey: String) {
        var notifications = gotifications
        if (notifications == null) {
            notifications = HashMap()
        }
        // Takes the existing group for this key or starts an empty one, then appends the new
        // event, so a group of 2 events becomes 3.
        var tempNotifications = notifications.remove(groupingKey)
        if (tempNotifications == null) {
            tempNotifications = ArrayList()
        }
        tempNotifications.add(_pushBaseModel)
        // A registered listener consumes the group instead of it being stored
        val listener = pushNotificationListener[groupingKey]
        if (listener != null) {
            listener(tempNotifications)
            return
        }
        // The whole map, with this group updated, replaces the stored JSON.
        notifications[groupingKey] = tempNotifications
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED",
            gson.toJson(notifications)
        )
    }

    fun addNotificationListener(key: String, listener: (ArrayList<JsonPushEventModel>) -> Unit) {
        pushNotificationListener[key] = listener
    }

    /**
     * Returns the removed listener, or null if none was registered for key.
     */
    fun removeNotificationListener(key: String): ((ArrayList<JsonPushEventModel>) -> Unit)? {
        return pushNotificationListener.remove(key)
    }

    private fun removePushMessageGroup(groupingKey: String) {
        val groupedNotifications = gotifications
        // Skips the write when there is nothing to remove.
        if (groupedNotifications == null || !groupedNotifications.containsKey(groupingKey)) {
            return
        }
        groupedNotifications.remove(groupingKey)
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED",
            gson.toJson(groupedNotifications)
        )
    }

    companion object {
        private val TAG: String = C2DMMessageManager::class.java.name

        @JvmStatic
        val instance: C2DMMessageManager by lazy {
            C2DMMessageManager()
        }
    }

    init {
        gson = Gson()
        pushNotificationListener = HashMap<String, (ArrayList<JsonPushEventModel>) -> Unit>()
    }
}

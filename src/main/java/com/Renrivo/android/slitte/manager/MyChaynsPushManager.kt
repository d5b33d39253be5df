package com.Renrivo.android.slitte.manager

import android.content.Intent
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The sites whose pushes the user gets (myChayns push). SlitteDataConnector loads the list from the
 * server and sends it back; it is kept in the preferences, so it outlasts a restart.
 */
class MyChaynsPushManager private constructor() {

    private val gson = Gson()

    var myChaynsPushContents: ArrayList<MyChaynsPushContents>? = try {
        gson.fromJson(
            Preferences.getPreference(SlitteApp.appContext, PREF_MYCHAYNS_PUSH, null as String?),
            object : TypeToken<ArrayList<MyChaynsPushContents>>() {}.type
        )
    } catch (e: Exception) {
        null
    }
        @Synchronized set(value) {
            field = value
            Preferences.setPreference(SlitteApp.appContext, PREF_MYCHAYNS_PUSH, value?.let { gson.toJson(it) })
        }

    fun getMyChaynsPushDatas(): MyChaynsPushDatas? =
        myChaynsPushContents?.let { list -> MyChaynsPushDatas(list.mapTo(ArrayList()) { MyChaynsPushData(it) }) }

    fun getMyChaynsPushData(siteId: String?): MyChaynsPushData? =
        myChaynsPushContents?.firstOrNull { siteId != null && siteId.equals(it.siteId, true) }?.let { MyChaynsPushData(it) }

    fun getMyChaynsPushData(locationId: Int): MyChaynsPushData? =
        myChaynsPushContents?.firstOrNull { it.locationId == locationId }?.let { MyChaynsPushData(it) }

    fun isMyChaynsPushExist(siteId: String?) = getMyChaynsPushData(siteId) != null

    /**
     * Adds a site to the list and sends the list to the server; the callback runs once it is stored.
     */
    fun addMyChaynsPushContents(data: MyChaynsPushData, callback: ICallback?) {
        myChaynsPushContents = ArrayList(myChaynsPushContents.orEmpty()).apply { add(data.contents) }
        sendMyChaynsPush()
        callback?.callback()
    }

    /**
     * Takes the list as the push settings screen leaves it (order, removed sites, switches).
     */
    fun saveMyChaynsPush(pushDatas: MyChaynsPushDatas?) {
        pushDatas ?: return
        myChaynsPushContents = pushDatas.datas.mapTo(ArrayList()) { it.contents }
    }

    fun removeMyChaynsPushData(locationId: Int) {
        myChaynsPushContents = myChaynsPushContents?.filterTo(ArrayList()) { it.locationId != locationId }
    }

    fun updateMyChaynsPushData(locationId: Int, enabled: Boolean) {
        myChaynsPushContents = myChaynsPushContents?.onEach { if (it.locationId == locationId) it.isEnabled = enabled }
    }

    fun clearChaynsPushDatas() {
        myChaynsPushContents = null
    }

    /**
     * The data service sends the list to the server (SlitteDataConnector.saveMyChaynsPush).
     */
    fun sendMyChaynsPush() {
        val context = SlitteApp.appContext ?: return
        context.startServiceIntent(
            Intent(context, SlitteDataService::class.java).putExtra(SlitteDataService.SLITTE_MYCHAYNS_PUSH, 1)
        )
    }

    companion object {
        private const val PREF_MYCHAYNS_PUSH = "PREF_MYCHAYNS_PUSH"

        private val instance by lazy { MyChaynsPushManager() }

        @JvmStatic
        fun getINSTANCE() = instance
    }
}

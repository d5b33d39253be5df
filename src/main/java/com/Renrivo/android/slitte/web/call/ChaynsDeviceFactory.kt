/*
 * Answers an access-state request by checking the same requested fields against both device state
 * and permission state, and returns both results together through the callback.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.GetAccessStateCall
import com.Renrivo.android.slitte.manager.DeviceManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.web.IChaynsWebView

import kotlin.reflect.KFunction

class ChaynsDeviceFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    /**
     * This function returns the access states of all requested Components.
     */
    fun getAccessState(
        fields: List<String>,
        callback: (GetAccessStateCall.AccessStateResult) -> Unit
    ) {
        val activity = webView.activity
        val deviceStates =
            DeviceManager.checkDeviceStates(activity, fields)
        val permissionStates =
            PermissionManager.getPermissionStates(activity, fields)
        // Each manager's result is passed on unchanged inside one AccessStateResult, and the
        // callback is invoked directly before this method returns.
        callback.invoke(GetAccessStateCall.AccessStateResult(deviceStates, permissionStates))
    }

    /**
     * Offers getAccessState under the call number 157.
     */
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        157 to ::getAccessState
    )
}

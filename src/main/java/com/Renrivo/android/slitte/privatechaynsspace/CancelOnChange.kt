package com.Renrivo.android.slitte.privatechaynsspace

import java.util.ArrayList

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

import kotlinx.coroutines.Deferred

import okhttp3.Call

/**
 * Class which observes if the set value is true/false
 * If set to true calls and coroutines are canceled
 */
class CancelOnChange(
    defaultVal: Boolean,
    private val calls: ArrayList<Call>,
    private val deferredList: ArrayList<Deferred<Any>>
) : ObservableProperty<Boolean>(defaultVal) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean
    ) {
        // afterChange runs on every set, so assigning true again also cancels calls or deferreds
        // added since the last set.
        if (newValue) {
            calls.forEach {
                if (!it.isCanceled()) {
                    it.cancel()
                }
            }
            deferredList.forEach {
                if (it.isActive) {
                    it.cancel()
                }
            }
        }
    }
}

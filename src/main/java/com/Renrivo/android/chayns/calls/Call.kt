package com.Renrivo.android.chayns.calls

import com.Renrivo.android.chayns.calls.data.CallTypes

/**
 * Use this annotation to associate a javascript call with
 * a function.
 * @param id Id of the call you want to associate
 * @param type Which type of call this is associated with
 */
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class Call(val id: Int, val type: CallTypes = CallTypes.General)

/*
 * Selects a tapp by id, internal name, show name, position or Tapp object. Before calling execute,
 * it flattens params into one query-like string.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import java.util.ArrayList

class SelectTappCall : BaseChaynsCall() {
    private var id: Int? = null
    private var position: Int? = null
    private var internalName: String? = null
    private var showName: String? = null
    private var tapp: Tapp? = null
    private var params: Any? = null

    override fun call() {
        val stringBuilder = StringBuilder()

        if (params != null) {
            // A String is used as it is. List and array elements are joined with &, so ["a=1",
            // "b=2"] gives "a=1&b=2", and a null element appends "null". Any other type, or null
            // params, leaves an empty string.
            when (params) {
                is ArrayList<*> -> {
                    for ((index, s) in (params as ArrayList<*>).withIndex()) stringBuilder.append(if (index != 0) "&" else "").append(s)
                }
                is String -> {
                    stringBuilder.append(params as String)
                }
                is Array<*> -> {
                    for ((index, s) in (params as Array<*>).withIndex()) stringBuilder.append(if (index != 0) "&" else "").append(s)
                }
            }

        }

        execute(id, internalName, showName, position, tapp, stringBuilder.toString())
    }
}

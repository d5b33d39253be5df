/*
 * Builds a Gson reflection Type for RootChaynsCall wrapped around the given call class;
 * reification keeps the generic argument at runtime.
 */
package com.Renrivo.android.chayns.calls.commands

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

inline fun <reified T : BaseChaynsCall> typeToken(): Type = object : TypeToken<RootChaynsCall<T>>() {}.type

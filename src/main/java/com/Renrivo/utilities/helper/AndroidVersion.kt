package com.renrivo.utilities.helper

import android.os.Build
import java.lang.reflect.Modifier

/** The name of the running SDK level in Build.VERSION_CODES, e.g. "VANILLA_ICE_CREAM" for 35. */
fun getAndroidVersionCode(): String =
    Build.VERSION_CODES::class.java.fields.firstOrNull { Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name ?: "unknown"

/*
 * Sets up the text library at startup with two named string sets, passing in whether the user has
 * granted data privacy consent.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.android.tobittextlib.TobitTextLib

internal class TextStringsInitializer: Initializer<Unit> {
    override fun create(context: Context) {
        //get data protection settings
        val dataProtectionGranted =  Preferences.getPreference(context, "PREF_DATA_PRIVACY_GRANTED", false)

        //SetUp TextStrings
        TobitTextLib.init(context,
            listOf<Pair<String, String>>(
                Pair("ChaynsApp_Shared", "txt_chaynsapp_shared"),
                Pair("ChaynsApp_Android", "txt_chaynsapp_android")
            ),
            "textlib",
            dataProtectionGranted
        )
    }

    /**
     * With no dependencies, this is the first step of the startup chain that the other
     * initializers build on.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}

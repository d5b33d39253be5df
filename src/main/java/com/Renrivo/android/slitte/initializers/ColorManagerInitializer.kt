/*
 * Works out the app's accent color and light or dark mode, then builds the shared ColorManager
 * from them once, after the settings manager exists.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import android.graphics.Color
import androidx.startup.Initializer
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences

internal class ColorManagerInitializer: Initializer<ColorManager> {
    override fun create(context: Context): ColorManager {

        //Set correct Colorscheme
        val colorProfile = SettingsManager.getINSTANCE(context).themeColor ?:  when(context.resources.getInteger(R.integer.colorsheme)){
            5 -> "#37913C"
            8 -> "#ff811a"
            10 -> "#707FAF"
            7 -> "#836849"
            4 -> "#0055A4"
            11 -> "#009EE0"
            6 -> "#AC0000"
            9 -> "#5E4883"
            else -> "#6E6E6E"
        }

        //Set colors
        val COLOR = Preferences.getPreference(context, "PREF_COLOR_TEST", Color.parseColor(colorProfile))
        // The existence check is needed because a boolean lookup with a false default cannot tell
        // "unset" from "false"; only when the test key is absent does the stored themeMode apply.
        val COLORMODE = if (Preferences.exists(context, "PREF_DARK_MODE_TEST")){
            if (Preferences.getPreference(context, "PREF_DARK_MODE_TEST", false))
                ColorManager.MODE.DARK
        else
            ColorManager.MODE.LIGHT
        }else{
            SettingsManager.getINSTANCE(context).themeMode
        }
        return ColorManager.initialize(COLOR, COLORMODE)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(SettingsManagerInitializer::class.java)
}

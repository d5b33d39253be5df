/*
 * Records the app context, initializes the data service, starts a background foreground check and
 * a request for remote settings, and then returns the SettingsManager. Most other initializers
 * depend on it, directly or in turn.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import android.content.Intent
import androidx.startup.Initializer
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.widgets.ForegroundCheckTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SettingsManagerInitializer: Initializer<SettingsManager> {
    override fun create(context: Context): SettingsManager {
        // The global context is set before anything below runs, so code that reads
        // SlitteApp.appContext during startup finds it already set.
        SlitteApp.appContext = context
        SlitteDataService.initialize(context)

        // The coroutine runs on Dispatchers.Default and is not awaited, so create returns before
        // the foreground state or remote settings arrive; isAppForeground is set later from the
        // callback.
        CoroutineScope(Dispatchers.Default).launch {
            //Get Foreground state
            ForegroundCheckTask().executeTask(context){applicationInForeground ->
                SlitteApp.isAppForeground = applicationInForeground
            }

            //get remote settings
            val dataServiceIntent: Intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings)
            // The settings request goes to the data service as an intent built by its factory for
            // the Settings data type.
            context.startServiceIntent(dataServiceIntent)
        }
        // The manager is returned at once, while the remote settings request may still be pending.
        return SettingsManager.getINSTANCE(context)
    }

    /**
     * Text strings must be set up before settings.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(TextStringsInitializer::class.java)
}

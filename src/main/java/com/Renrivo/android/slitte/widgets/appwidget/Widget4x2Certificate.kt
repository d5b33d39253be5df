/*
 * Handles every broadcast sent to this widget provider. Options-change broadcasts go straight to
 * the base provider. Any other broadcast with a context, and with at least one placed widget,
 * redraws every instance. For each widget it adds unseen ids with their minimum size to the
 * app-wide stored list, builds RemoteViews for that size, applies the shared layout update and
 * pushes the views to the manager. It then prunes stored entries for widgets that no longer exist.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log

/**
 * Implementation of App Widget functionality.
 */
class Widget4x2Certificate : GreenPassWidgetBaseProvider() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("GreenPass", "onReceive " + intent?.action)

        if (intent != null) {
            when (intent.action) {
                // Options changes are handled only by the base provider, and returning here skips
                // the sync and redraw below.
                AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> {
                    super.onReceive(context, intent)
                    return
                }
            }
        }

        if (context != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Ids are looked up for this provider class only, so instances of other widget
            // providers are not redrawn here.
            val appWidgetIds: IntArray? =
                appWidgetManager.getAppWidgetIds(
                    ComponentName(
                        context,
                        Widget4x2Certificate::class.java
                    )
                )
            if (appWidgetIds!!.isNotEmpty()) {
                if (intent != null) {
                    intent.getBooleanExtra("GREENPASS_WIDGET_START_SYNC", false)
                    // The sync runs only when an intent was delivered, and it receives every id
                    // found for this provider.
                    syncOnSystemUpdate(context, intent, appWidgetIds)
                }

                for (appWidgetId in appWidgetIds) {
                    val appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId)
                    // These are the minimum bounds from the widget's options bundle, and getInt
                    // yields 0 when an option is missing.
                    val width = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                    val height = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)

                    if(findWidget(appWidgetId) == null)
                    {
                        val widgetDetails = AppWidgetDetails(appWidgetId, width, height)
                        // An empty in-memory list is first refilled from the stored preference, so
                        // entries saved earlier are kept when the list is saved again.
                        if (SlitteApp.appWidgetArray != null && SlitteApp.appWidgetArray!!.isEmpty()) {
                            SlitteApp.appWidgetArray = SlitteApp.appWidgetListPref
                        }
                        SlitteApp.appWidgetArray?.add(widgetDetails)
                        SlitteApp.saveAppWidgetListPref()
                    }

                    // Views are built for each widget id and size, and the shared layout update is
                    // applied before they are pushed.
                    val views: RemoteViews = getRemoteViews(context, width, height, appWidgetId)

                    updateRemoteViewLayout(context, views)

                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }

                // drop stored widgets that no longer exist and save again, so removed ids do not come back on the next reload
                pruneStoredWidgets(context, appWidgetManager)
            }
        }
    }
}

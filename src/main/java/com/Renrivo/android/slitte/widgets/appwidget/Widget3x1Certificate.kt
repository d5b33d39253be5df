/*
 * Draws each placed 3x1 certificate widget sized to its options. onReceive first passes the intent
 * and all ids to syncOnSystemUpdate. Then, for each id, it reads the minimum width and height and
 * stores first-seen ids with their sizes in SlitteApp's shared list. It renders each widget
 * through the base class getRemoteViews and updateRemoteViewLayout. pruneStoredWidgets runs after
 * the loop.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log

class Widget3x1Certificate : GreenPassWidgetBaseProvider()
{

    override fun onReceive(context: Context?, intent: Intent?) 
    {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        // Resize broadcasts return after the base class handles them, so the sync call and redraw
        // below run only for other actions.
        if(intent?.action == AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        {
            super.onReceive(context, intent)
            return
        }

        context ?: return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, Widget3x1Certificate::class.java))

        if(appWidgetIds.isEmpty())
        {
            return
        }

        intent?.getBooleanExtra("GREENPASS_WIDGET_START_SYNC", false)
        syncOnSystemUpdate(context, intent, appWidgetIds)
        for(appWidgetId in appWidgetIds)
        {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Store width and height
            if(findWidget(appWidgetId) == null)
            {
                val appWidgetDetails = AppWidgetDetails(appWidgetId, minWidth, minHeight)
                if(SlitteApp.appWidgetArray != null && SlitteApp.appWidgetArray!!.isEmpty())
                    SlitteApp.appWidgetArray = SlitteApp.appWidgetListPref
                SlitteApp.appWidgetArray?.add(appWidgetDetails)
                SlitteApp.saveAppWidgetListPref()
            }

            // getRemoteViews receives the sizes just read from the options, not the stored ones.
            val remoteViews = getRemoteViews(context, minWidth, minHeight, appWidgetId)
            updateRemoteViewLayout(context, remoteViews)

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }

        pruneStoredWidgets(context, appWidgetManager)
    }
}

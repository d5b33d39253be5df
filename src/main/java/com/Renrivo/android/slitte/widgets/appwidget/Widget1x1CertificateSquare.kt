/*
 * Draws the resizable 1x1 square certificate widget at the size each instance reports. For each
 * placed id it reads the minimum width and height from the widget options. The first time an id is
 * seen, it records the id and size in SlitteApp's shared list and saves that list. It then gets a
 * size-fitting layout from the base class getRemoteViews, fills it and pushes it.
 * pruneStoredWidgets runs once after every id is drawn.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log

class Widget1x1CertificateSquare : GreenPassWidgetBaseProvider()
{

    override fun onReceive(context: Context?, intent: Intent?) 
    {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        // Resize broadcasts go only to the base class and skip the redraw below.
        if(intent?.action == AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        {
            super.onReceive(context, intent)
            return
        }

        context ?: return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, Widget1x1CertificateSquare::class.java))

        if(appWidgetIds.isEmpty())
        {
            return
        }

        intent?.getBooleanExtra("GREENPASS_WIDGET_START_SYNC", false)
        for(appWidgetId in appWidgetIds)
        {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Store width and height
            if(findWidget(appWidgetId) == null)
            {
                val appWidgetDetails = AppWidgetDetails(appWidgetId, minWidth, minHeight)
                // An empty in-memory list is first replaced by appWidgetListPref, so the new entry
                // is appended to what that returns. A null list makes the add do nothing, but the
                // save still runs.
                if(SlitteApp.appWidgetArray != null && SlitteApp.appWidgetArray!!.isEmpty())
                    SlitteApp.appWidgetArray = SlitteApp.appWidgetListPref
                SlitteApp.appWidgetArray?.add(appWidgetDetails)
                SlitteApp.saveAppWidgetListPref()
            }

            val remoteViews = getRemoteViews(context, minWidth, minHeight, appWidgetId)
            updateRemoteViewLayout(context, remoteViews)

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }

        pruneStoredWidgets(context, appWidgetManager)
    }
}

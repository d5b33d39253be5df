/*
 * Draws the resizable 2x1 square certificate widget at each instance's reported size. For every
 * placed id it reads the minimum width and height, then records new ids and their sizes in
 * SlitteApp's shared list and saves it. It builds the layout through the base class
 * getRemoteViews, fills it and pushes it. Stored entries are checked by pruneStoredWidgets once
 * every id is drawn.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log

class Widget2x1CertificateSquare : GreenPassWidgetBaseProvider()
{
    override fun onReceive(context: Context?, intent: Intent?) 
    {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        // An options change is handled only by the base class, so nothing is redrawn or recorded
        // here.
        if(intent?.action == AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        {
            super.onReceive(context, intent)
            return
        }

        context ?: return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, Widget2x1CertificateSquare::class.java))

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
                // joins what that returns. A null list skips the add, but the save still runs.
                if(SlitteApp.appWidgetArray != null && SlitteApp.appWidgetArray!!.isEmpty())
                    SlitteApp.appWidgetArray = SlitteApp.appWidgetListPref
                SlitteApp.appWidgetArray?.add(appWidgetDetails)
                SlitteApp.saveAppWidgetListPref()
            }

            val remoteView = getRemoteViews(context, minWidth, minHeight, appWidgetId)
            updateRemoteViewLayout(context, remoteView)

            appWidgetManager.updateAppWidget(appWidgetId, remoteView)
        }

        pruneStoredWidgets(context, appWidgetManager)
    }
}

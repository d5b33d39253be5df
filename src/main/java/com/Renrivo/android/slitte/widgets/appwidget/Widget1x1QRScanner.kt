/*
 * Redraws every placed 1x1 scanner widget on any broadcast. Each id gets a fresh RemoteViews from
 * widget_1x1_scanner with a tap target that opens the splash activity carrying the scanner extra.
 * No sizes, preferences or stored lists are involved.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.Renrivo.android.helpers.getPendingIntentFlag
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.renrivo.javaLogger.Log

class Widget1x1QRScanner: GreenPassWidgetBaseProvider()
{

    override fun onReceive(context: Context?, intent: Intent?)
    {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        context ?: return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, Widget1x1QRScanner::class.java))

        if(appWidgetIds.isEmpty())
        {
            return
        }

        for(appWidgetId in appWidgetIds)
        {
            val remoteView = RemoteViews(context.packageName, R.layout.widget_1x1_scanner)

            updateRemoteViewLayout(context, remoteView)

            appWidgetManager.updateAppWidget(appWidgetId, remoteView)
        }
    }

    override fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews) 
    {
        // Request code 1 keeps this PendingIntent apart from the code-0 ones built for the same
        // activity. Intent matching ignores extras, so sharing a code would let
        // FLAG_UPDATE_CURRENT swap in the other widget's extra.
        val pendingIntent = PendingIntent.getActivity(context, 1, Intent(context, SlitteSplashScreenActivity::class.java).also {
            it.putExtra("SCANNER_WIDGET_REQUEST_CODE", 1)
            it.action = null
        }, getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false))

        try
        {
            remoteView.setOnClickPendingIntent(R.id.mainLayout, pendingIntent)
        }
        catch (ex: Exception)
        {
            // The error is logged and ignored, and the widget is still updated without a click
            // handler.
            ex.printStackTrace()
            Log.e("GreenPass", ex, "Failed to setOnClick for widget - 1x1 Scanner")
        }
    }
}

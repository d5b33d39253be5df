/*
 * Redraws every placed 1x1 Green Pass widget on any broadcast it receives, without reading widget
 * sizes or stored data. Each id gets a fresh RemoteViews from the fixed widget_1x1_greenpass
 * layout. Its only change is a tap target on mainLayout that opens the splash activity.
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

class Widget1x1GreenPass : GreenPassWidgetBaseProvider()
{

    override fun onReceive(context: Context?, intent: Intent?) 
    {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        context ?: return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, Widget1x1GreenPass::class.java))

        if(appWidgetIds.isEmpty())
        {
            return
        }

        for(appWidgetId in appWidgetIds)
        {
            val remoteView = RemoteViews(context.packageName, R.layout.widget_1x1_greenpass)
            updateRemoteViewLayout(context, remoteView)

            appWidgetManager.updateAppWidget(appWidgetId, remoteView)
        }
    }

    override fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews)
    {
        // Request code 0, the same activity and FLAG_UPDATE_CURRENT make this the same
        // PendingIntent as other widgets built with those values, and its extras are replaced by
        // the latest ones.
        val pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, SlitteSplashScreenActivity::class.java).also {
            it.putExtra("GREENPASS_WIDGET_REQUEST_CODE", 0)
        }, getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false))

        try
        {
            remoteView.setOnClickPendingIntent(R.id.mainLayout, pendingIntent)
        }
        catch (ex: Exception)
        {
            // A failure is only logged, and onReceive still pushes the view, just without a click
            // handler.
            ex.printStackTrace()
            Log.e("GreenPass", ex, "Failed to setOnClick for widget - 1x1 GreenPass")
        }
    }
}

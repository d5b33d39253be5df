/*
 * Redraws every placed 1x1 circular certificate widget on any broadcast. onReceive looks up this
 * provider's widget ids and passes them, with the intent, to syncOnSystemUpdate from the base
 * class. It then builds a fresh RemoteViews for each id and pushes it. updateRemoteViewLayout adds
 * a tap target that opens the splash activity and, when a wallet pass preference exists, shows the
 * stored QR image or a bundled default.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.RemoteViews
import com.Renrivo.android.helpers.getPendingIntentFlag
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.FileManager
import com.renrivo.javaLogger.Log
import java.io.File

class Widget1x1CertificateCircle : GreenPassWidgetBaseProvider()
{

    override fun onReceive(context: Context?, intent: Intent?) 
    {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        context ?: return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, Widget1x1CertificateCircle::class.java))

        // With no placed widgets there is nothing to draw, so the sync call below is skipped as
        // well.
        if(appWidgetIds.isEmpty())
        {
            return
        }

        intent?.getBooleanExtra("GREENPASS_WIDGET_START_SYNC", false)
        syncOnSystemUpdate(context, intent, appWidgetIds)
        for(appWidgetId in appWidgetIds)
        {
            // A new RemoteViews on each pass means updateAppWidget replaces the whole view rather
            // than building on the previous one.
            val remoteView = RemoteViews(context.packageName, R.layout.widget_1x1_cert_circle)
            updateRemoteViewLayout(context, remoteView)

            appWidgetManager.updateAppWidget(appWidgetId, remoteView)
        }
    }

    override fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews)
    {
        // Request code 0, the same activity and FLAG_UPDATE_CURRENT make this match any other
        // PendingIntent built with those values, and its extras are replaced by the latest ones.
        val pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, SlitteSplashScreenActivity::class.java).also {
            it.putExtra("GREENPASS_WIDGET_REQUEST_CODE", 0)
        }, getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false))

        try
        {
            remoteView.setOnClickPendingIntent(R.id.mainLayout, pendingIntent)

            val greenPassPref = getWalletGreenPassPref(context)
            val imagePath = FileManager.getImagePath(context, FileManager.eImageTypes.greenPassQrImage, "greenpass_qrimage.jpg")
            // Without a pass preference no bitmap is set, so the image view shows whatever the
            // layout defines.
            if(greenPassPref != null)
            {
                // Use the stored QR image if present, otherwise the default certificate image
                val bitmap: Bitmap? = if(FileManager.existsFile(imagePath)) {
                    // Both bounds come from one dimension, read in pixels and truncated, so a
                    // 120.6px value requests a 120x120 sample.
                    decodeSampledBitmap(File(imagePath).absolutePath, context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt(), context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt())
                } else {
                    BitmapFactory.decodeResource(context.resources, R.drawable.default_cert)
                }

                remoteView.setImageViewBitmap(R.id.ivQrCode, bitmap)
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
            Log.e("GreenPass", ex, "Failed to setOnClick for widget - 1x1 Certificate")
        }
    }
}

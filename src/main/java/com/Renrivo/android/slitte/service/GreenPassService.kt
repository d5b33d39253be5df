/*
 * Refreshes the green-pass certificate widgets as a started service. A start command broadcasts a
 * start-sync flag and asks WalletManager for the pass. It then has Coil load and save the user
 * image, then the QR image, and broadcasts an update flag at the end. Each step's callback starts
 * the next one whatever its Boolean result, so the final broadcast comes once both loads end. A
 * null pass skips straight to that broadcast.
 */
package com.Renrivo.android.slitte.service

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder

import coil.Coil
import coil.request.ImageRequest
import coil.size.OriginalSize
import coil.transform.CircleCropTransformation
import coil.transform.RoundedCornersTransformation

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.manager.WalletManager
import com.Renrivo.android.slitte.widgets.appwidget.Widget1x1CertificateCircle
import com.Renrivo.android.slitte.widgets.appwidget.Widget3x1Certificate
import com.Renrivo.android.slitte.widgets.appwidget.Widget4x2Certificate

class GreenPassService : Service() {
    /**
     * Set before a sync starts and cleared inside every sendWidgetBroadcast call, the start-sync
     * call included. A start command runs the sync only while this reads false.
     */
    var requestSent = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!requestSent) {
            requestSent = true
            sendWidgetBroadcast("GREENPASS_WIDGET_START_SYNC")
            WalletManager.getInstance().requestGreenPassInfo(this) { pass ->
                if (pass != null) {
                    getUserImage(
                        ServerURL.rest("https://userimages.example/u/${pass.user?.personId}?size=100")
                    ) {
                        // The user-image result is ignored, so the QR load starts whether that
                        // save succeeded or failed.
                        getQrImage(pass.greenPassVaccinationQrCode) {
                            // Reached once the QR target reports, success or failure, and sends
                            // the default update flag.
                            sendWidgetBroadcast()
                        }
                    }
                } else sendWidgetBroadcast()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * For each of the three widget classes, sends ACTION_APPWIDGET_UPDATE with that class's ids
     * and the given extra set to true. It does so only when at least one widget of that class is
     * placed.
     */
    private fun sendWidgetBroadcast(extra: String = "GREENPASS_SERVICE_UPDATE") {
        requestSent = false
        val context = this
        (context to AppWidgetManager.getInstance(this)).let { (context, widgetManager) ->
            val intentUpdate1x1 = Intent(context, Widget1x1CertificateCircle::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            }

            val widgetIds = widgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    Widget1x1CertificateCircle::class.java
                )
            )
            // The id array is checked null-safely; a null or empty result skips the broadcast. For
            // example, with no 1x1 widget placed, nothing is sent to that provider.
            if (widgetIds?.isNotEmpty() == true) {
                // Tells the collection views with id android.R.id.list in these widgets to reload
                // their data before the update broadcast.
                widgetManager.notifyAppWidgetViewDataChanged(widgetIds, android.R.id.list)
                intentUpdate1x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                intentUpdate1x1.putExtra(extra, true)
                sendBroadcast(intentUpdate1x1)
            }

            val intentUpdate3x1 = Intent(context, Widget3x1Certificate::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            }

            val widgetIds3x1 = widgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    Widget3x1Certificate::class.java
                )
            )
            if (widgetIds3x1?.isNotEmpty() == true) {
                widgetManager.notifyAppWidgetViewDataChanged(widgetIds3x1, android.R.id.list)
                intentUpdate3x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds3x1)
                intentUpdate3x1.putExtra(extra, true)
                sendBroadcast(intentUpdate3x1)
            }

            val intentUpdate4x2 = Intent(context, Widget4x2Certificate::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            }

            val widgetIds4x2 = widgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    Widget4x2Certificate::class.java
                )
            )
            if (widgetIds4x2?.isNotEmpty() == true) {
                widgetManager.notifyAppWidgetViewDataChanged(widgetIds4x2, android.R.id.list)
                intentUpdate4x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds4x2)
                intentUpdate4x2.putExtra(extra, true)
                sendBroadcast(intentUpdate4x2)
            }
        }
    }

    /**
     * Loads the QR at its original size with rounded corners of radius 5; the target saves it and
     * calls back.
     */
    private fun getQrImage(userQrCodeUrl: String, callback: Callback<Boolean>) {
        val imageRequest = ImageRequest.Builder(applicationContext)
            .data(userQrCodeUrl)
            .allowConversionToBitmap(true)
            .size(OriginalSize)
            .transformations(RoundedCornersTransformation(5f))
            .fallback(R.drawable.qr_scanner_logo)
            .target(GreenPassQrImageTarget(callback, this))
            .build()
        Coil.imageLoader(applicationContext).enqueue(imageRequest)
    }

    /**
     * Unlike the QR request, this one sets no size, so Coil picks the size. The image is
     * circle-cropped before the target saves it.
     */
    private fun getUserImage(url: String, callback: Callback<Boolean>) {
        val imageRequest = ImageRequest.Builder(applicationContext)
            .data(url)
            .allowConversionToBitmap(true)
            .transformations(CircleCropTransformation())
            .fallback(R.drawable.unknown_user)
            .target(GreenPassUserImageTarget(callback, this))
            .build()
        Coil.imageLoader(applicationContext).enqueue(imageRequest)
    }

    /**
     * Binding is not supported; returning null means clients can only start this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}

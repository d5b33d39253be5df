/*
 * Base provider for the green pass home-screen widgets, which fills a RemoteViews layout from a
 * pass stored as JSON in shared preferences and from image files kept by FileManager. onUpdate
 * starts GreenPassService to sync, and syncOnSystemUpdate routes only plain system update
 * broadcasts there. onAppWidgetOptionsChanged picks the 3x1 or 4x2 layout from the widget's
 * minimum size, fills it through updateRemoteViewLayout and pushes it to AppWidgetManager.
 * SlitteApp.appWidgetArray holds stored widget sizes; findWidget reads it and pruneStoredWidgets
 * trims it to the widgets still placed. Images are decoded downsampled to dimension resources, and
 * the user photo gets a circular white border.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import com.Renrivo.android.helpers.getPendingIntentFlag
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.WalletGreenPass
import com.Renrivo.android.slitte.service.GreenPassService
import com.Renrivo.android.slitte.util.TimeUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import java.io.File

open class GreenPassWidgetBaseProvider : AppWidgetProvider() {

    /**
     * Drops the stored entries whose widget no longer exists, checked against the placed widgets of
     * every provider that keeps entries in SlitteApp.appWidgetArray, and saves the list.
     */
    protected fun pruneStoredWidgets(context: Context, appWidgetManager: AppWidgetManager) {
        // Ids from all four providers are merged, so an entry survives if any of them still has
        // that widget placed; for example, stored ids 5 and 9 with only 5 placed leave just 5.
        val placedIds = listOf(Widget1x1CertificateSquare::class.java, Widget2x1CertificateSquare::class.java, Widget3x1Certificate::class.java, Widget4x2Certificate::class.java)
            .flatMap { appWidgetManager.getAppWidgetIds(ComponentName(context, it)).asList() }
        // The list must already be loaded, because a null appWidgetArray throws at this point.
        SlitteApp.appWidgetArray!!.removeAll { it.id !in placedIds }
        // The list is saved after the removal so the stored preference matches the trimmed list.
        SlitteApp.saveAppWidgetListPref()
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.i("GreenPass", "onUpdate ${appWidgetIds.size}")

        try {
            val walletGreenPass = getWalletGreenPassPref(context)
            // The service is started before personId is read, also without a stored pass (only the
            // service fetches the first one). A missing user or personId then throws after the
            // service has been triggered, and the catch below only logs it.
            PendingIntent.getService(context, 0, Intent(context, GreenPassService::class.java), getPendingIntentFlag(0, false)).send()
            // personId is logged only when a pass is stored.
            if (walletGreenPass != null) {
                val data = LogstashData()
                data.personId = walletGreenPass.user?.personId!!
                Log.i("GreenPass", "GreenPassWidget onUpdate", data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GreenPass", e, "Failed to setOnClick for widget - BaseProvider")
        }

    }

    companion object {
        /**
         * Extra that marks update broadcasts coming from GreenPassService, checked in
         * syncOnSystemUpdate so they do not start another sync.
         */
        internal const val GREENPASS_SERVICE_UPDATE = "GREENPASS_SERVICE_UPDATE"
        internal const val GREENPASS_WIDGET_UPDATE = "GREENPASS_WIDGET_UPDATE"
        /**
         * Extra put on the splash activity intent to tag a launch from the widget.
         */
        internal const val GREENPASS_WIDGET_REQUEST_CODE = "GREENPASS_WIDGET_REQUEST_CODE"
        internal const val SCANNER_WIDGET_REQUEST_CODE = "SCANNER_WIDGET_REQUEST_CODE"
        /**
         * Second marker checked in syncOnSystemUpdate; an update carrying it is also kept from
         * re-entering onUpdate.
         */
        internal const val GREENPASS_WIDGET_START_SYNC = "GREENPASS_WIDGET_START_SYNC"
    }

    /**
     * A system update (not one of GreenPassService's own broadcasts) starts a new sync through
     * onUpdate.
     */
    fun syncOnSystemUpdate(context: Context, intent: Intent?, appWidgetIds: IntArray) {
        // A bare ACTION_APPWIDGET_UPDATE with neither extra calls onUpdate; one carrying either
        // extra, or a null intent, does nothing.
        if (intent?.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE && !intent.hasExtra(GREENPASS_SERVICE_UPDATE) &&
            !intent.hasExtra(GREENPASS_WIDGET_START_SYNC)) onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
    }

    /**
     * Fills the given layout in place. A tap opens the splash screen. With a stored pass, the
     * background is green when the QR file exists and grey otherwise; the 3x1 and 4x2 layouts also
     * get name, birthday and photo, and the 4x2 layout gets the level flags. The QR image or a
     * default image is shown last. With no pass, only defaultLayout is shown.
     */
    open fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews) {
        val intent = Intent(context, SlitteSplashScreenActivity::class.java)

        intent.putExtra(GREENPASS_WIDGET_REQUEST_CODE, 0)
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent, and
        // its extras are replaced on each call.
        val pending: PendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )

        // An exception in any later step is only printed, and the steps after it are skipped, so
        // the views are left partly set.
        try {

            remoteView.setOnClickPendingIntent(R.id.rlRootLayout, pending)

            val walletGreenPass = getWalletGreenPassPref(context)
            val qrImageFilePath =
                FileManager.getImagePath(context, FileManager.eImageTypes.greenPassQrImage, "greenpass_qrimage.jpg")
            if (walletGreenPass != null) {
                // The colour depends only on whether the QR image file exists, not on the pass
                // contents.
                if (FileManager.existsFile(qrImageFilePath)) {
                    // Any layout other than 4x2 gets the 3x1 drawable.
                    if (remoteView.layoutId == R.layout.widget_4x2_cert) {
                        remoteView.setInt(
                            R.id.mainLayout, "setBackgroundResource",
                            R.drawable.widget_4x2_green
                        )
                    } else {
                        remoteView.setInt(
                            R.id.mainLayout, "setBackgroundResource",
                            R.drawable.widget_3x1_green
                        )
                    }
                } else {
                    if (remoteView.layoutId == R.layout.widget_4x2_cert) {
                        remoteView.setInt(
                            R.id.mainLayout, "setBackgroundResource",
                            R.drawable.widget_4x2_grau
                        )
                    } else {
                        remoteView.setInt(
                            R.id.mainLayout, "setBackgroundResource",
                            R.drawable.widget_3x1_grau
                        )
                    }
                }

                // Only these two layouts are switched to mainLayout here; other layouts keep their
                // current visibility and skip the personal fields.
                if (remoteView.layoutId == R.layout.widget_3x1_cert || remoteView.layoutId == R.layout.widget_4x2_cert) {
                    remoteView.setViewVisibility(R.id.mainLayout, View.VISIBLE)
                    remoteView.setViewVisibility(R.id.defaultLayout, View.GONE)

                    // Missing name parts become empty strings, so a pass without a user shows a
                    // single space.
                    remoteView.setTextViewText(
                        R.id.tvName, "${walletGreenPass.user?.firstName
                            ?: ""} ${walletGreenPass.user?.lastName ?: ""}"
                    )
                    remoteView.setTextViewText(
                        R.id.tvBirthday, TimeUtil.parseBirthday(walletGreenPass.user?.birthday)
                            ?: ""
                    )


                    // The saved photo is downsampled to the user image dimension; if the file is
                    // absent, the bundled placeholder is used instead.
                    val userImageFilePath =
                        FileManager.getImagePath(context, FileManager.eImageTypes.greenPassUserImage, "greenpass_userimage.jpg")
                    var bitmap: Bitmap? = null
                    if (FileManager.existsFile(userImageFilePath)) {
                        val myFile = File(userImageFilePath)
                        bitmap = decodeSampledBitmap(
                            myFile.absolutePath, context.resources.getDimension(R.dimen.green_pass_user_image_size).toInt(), context.resources.getDimension(R.dimen.green_pass_user_image_size).toInt()
                        )
                    } else {
                        bitmap = BitmapFactory.decodeResource(
                            context.resources, R.drawable.unknown_user
                        )
                    }
                    // The border is 1.5dp at the system density. A failed decode leaves bitmap
                    // null, so a null image is set.
                    remoteView.setImageViewBitmap(
                        R.id.ivUserProfile, bitmap?.createBitmapWithBorder(1.5f * Resources.getSystem().displayMetrics.density, Color.WHITE)
                    )
                }

                // Level flags exist only in the large layout, so only that layout is updated.
                if (remoteView.layoutId == R.layout.widget_4x2_cert) {
                    updateLevelLarge(context, remoteView)
                }


                // tvAddCert is visible only when the default_cert placeholder stands in for a
                // missing QR file.
                val bitmap: Bitmap?
                if (FileManager.existsFile(qrImageFilePath)) {
                    val myFile = File(qrImageFilePath)
                    bitmap = decodeSampledBitmap(
                        myFile.absolutePath,
                        context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt(),
                        context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt()
                    )
                    remoteView.setViewVisibility(R.id.tvAddCert, View.GONE)
                } else {
                    bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.default_cert)
                    remoteView.setViewVisibility(R.id.tvAddCert, View.VISIBLE)
                }
                remoteView.setImageViewBitmap(R.id.ivQrCode, bitmap)

            } else {
                // With no stored pass, the main content is hidden and only the default layout is
                // shown.
                remoteView.setViewVisibility(R.id.mainLayout, View.GONE)
                remoteView.setViewVisibility(R.id.defaultLayout, View.VISIBLE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the layout whenever the widget is resized: the size picks 3x1 or 4x2, then the
     * views are filled and the whole widget is replaced.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // The minimum size is read from the manager's current options, not from newOptions.
        val options = appWidgetManager!!.getAppWidgetOptions(appWidgetId)
        val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val maxWidth = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ?: 0
        val maxHeight = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: 0


        // A null context leaves remoteViews null, and the non-null assertion on the next line then
        // throws.
        val remoteViews = context?.let {
            getRemoteViews(it, minWidth, minHeight, appWidgetId)

        }

        updateRemoteViewLayout(context!!, remoteViews!!)



        // updateAppWidget replaces the whole layout, so everything shown must have been set by
        // updateRemoteViewLayout.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * Picks the large layout only when the widget spans more than 4 cells wide and more than 2
     * cells high. Per getCellsForSize, that means minWidth above 320 and minHeight above 180; for
     * example, 330x190 gives 4x2, while 320x190 gives 3x1.
     */
    fun getRemoteViews(
        context: Context,
        minWidth: Int,
        minHeight: Int,
        appWidgetId: Int
    ): RemoteViews {

        val levelHeight = getCellsForSize(minHeight)
        val levelWidth = getCellsForSize(minWidth)


        return if (levelWidth > 4 && levelHeight > 2) {
            RemoteViews(context.packageName, R.layout.widget_4x2_cert)
        } else {
            RemoteViews(context.packageName, R.layout.widget_3x1_cert)
        }

    }

    /**
     * Each of the four levels has an On/Off label pair, and exactly one of each pair is made
     * visible. INVISIBLE keeps the hidden label's space, so the layout does not shift. A null
     * currentLevel shows all Off labels, and no stored pass leaves the views unchanged.
     */
    fun updateLevelLarge(context: Context, remoteView: RemoteViews) {

        val walletGreenPass = getWalletGreenPassPref(context)
        if (walletGreenPass != null) {
            if (walletGreenPass.currentLevel?.isTwoGPlus() == true) {
                remoteView.setViewVisibility(
                    R.id.tv2GPlusOff,
                    View.INVISIBLE
                )
            remoteView.setViewVisibility(R.id.tv2GPlusOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(
                    R.id.tv2GPlusOff,
                    View.VISIBLE
                )
                remoteView.setViewVisibility(
                    R.id.tv2GPlusOn,
                    View.INVISIBLE
                )
            }

            if (walletGreenPass.currentLevel?.isTwoG() == true) {
                remoteView.setViewVisibility(
                    R.id.tv2GOff,
                    View.INVISIBLE
                )
                remoteView.setViewVisibility(R.id.tv2GOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(R.id.tv2GOff, View.VISIBLE)
                remoteView.setViewVisibility(
                    R.id.tv2GOn,
                    View.INVISIBLE
                )
            }

            if (walletGreenPass.currentLevel?.isThreeGPlus() == true) {
                remoteView.setViewVisibility(
                    R.id.tv3GPlusOff,
                    View.INVISIBLE
                )
                remoteView.setViewVisibility(R.id.tv3GPlusOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(
                    R.id.tv3GPlusOff,
                    View.VISIBLE
                )
                remoteView.setViewVisibility(
                    R.id.tv3GPlusOn,
                    View.INVISIBLE
                )
            }

            if (walletGreenPass.currentLevel?.isThreeG() == true) {
                remoteView.setViewVisibility(
                    R.id.tv3GOff,
                    View.INVISIBLE
                )
                remoteView.setViewVisibility(R.id.tv3GOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(R.id.tv3GOff, View.VISIBLE)
                remoteView.setViewVisibility(
                    R.id.tv3GOn,
                    View.INVISIBLE
                )
            }
        }
    }

    /**
     * Finds the smallest n from 2 for which 70n−30 is at least size, and returns n−1. Sizes 0 to
     * 110 give 1, 111 gives 2, and 250 gives 4 (70·5−30 = 320 ≥ 250, so n=5).
     */
    private fun getCellsForSize(size: Int): Int {
        var n = 2
        // Each added cell adds 70 to the threshold.
        while (70 * n - 30 < size) {
            ++n
        }
        return n - 1
    }

    /**
     * Divides size by the stored widget width and rounds with rint, which sends exact halves to
     * the even integer; 250 over width 110 is 2.27, giving 2. With no stored entry the result is
     * 1.
     */
    private fun getColumns(size: Float, widgetId: Int): Int{
        val widget = findWidget(widgetId)
        return if(widget != null) Math.rint((size/(findWidget(widgetId)?.width!!)).toDouble()).toFloat().toInt() else 1
    }

    /**
     * Same as getColumns, but uses the stored height.
     */
    private fun getRows(size: Float, widgetId: Int) : Int{
        val widget = findWidget(widgetId)
        return if (widget != null) Math.rint((size/(findWidget(widgetId)?.height!!)).toDouble()).toFloat().toInt() else 1
    }

    /**
     * Scans the whole list without stopping early, so when an id appears twice the last match
     * wins. A null or empty list gives null.
     */
    fun findWidget(id: Int): AppWidgetDetails? {
        var widget: AppWidgetDetails? = null
        if(SlitteApp.appWidgetArray != null && SlitteApp.appWidgetArray?.isNotEmpty() == true){
            SlitteApp.appWidgetArray?.forEach { it ->
                if(it.id == id) {
                    widget = it
                }
            }
        }
        return widget
    }
    /**
     * Returns a new transparent bitmap, larger by twice the border (truncated) on each axis, with
     * the image clipped to a centred circle and ringed by a stroke. For example, a 100x80 image
     * with border 3 becomes 106x86 with radius 40 centred at (53,43). The stroke straddles the
     * radius, so half of it covers the image edge.
     */
    fun Bitmap.createBitmapWithBorder(borderSize: Float, borderColor: Int): Bitmap {
        val borderOffset = (borderSize   * 2).toInt()
        val halfWidth = width / 2
        val halfHeight = height / 2
        val circleRadius = Math.min(halfWidth, halfHeight).toFloat()
        val newBitmap = Bitmap.createBitmap(
            width + borderOffset,
            height + borderOffset,
            Bitmap.Config.ARGB_8888
        )

        // Center coordinates of the image
        val centerX = halfWidth + borderSize
        val centerY = halfHeight + borderSize

        val paint = Paint()
        val canvas = Canvas(newBitmap)

        // Transparent background
        canvas.drawARGB(0, 0, 0, 0)

        // Draw the circular mask
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // This filled circle is the mask; SRC_IN below keeps image pixels only where it was drawn.
        canvas.drawCircle(centerX, centerY, circleRadius, paint)

        // Draw the image
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(this, borderSize, borderSize, paint)
        // Clearing the transfer mode lets the border stroke draw normally over the result.
        paint.xfermode = null

        // Draw the border
        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        paint.strokeWidth = borderSize
        canvas.drawCircle(centerX, centerY, circleRadius, paint);

        return newBitmap
    }

    /**
     * Reads and parses the stored JSON on every call, with no caching. A null context or a missing
     * key passes null to Gson, which returns null. Malformed JSON throws to the caller.
     */
    fun getWalletGreenPassPref(context: Context?): WalletGreenPass? {
        val sharedPref: SharedPreferences? = context?.getSharedPreferences(
            "WALLET_GREENPASS", Context.MODE_PRIVATE
        )
        val gson: Gson = Gson()
        val walletGreenPassItem: WalletGreenPass? = gson.fromJson(
            sharedPref?.getString("WALLET_GREENPASS_ITEM", null),
            object : TypeToken<WalletGreenPass>() {}.type
        )

        return walletGreenPassItem
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes with
     * the sample size computed from them. An exception is logged and gives null.
     */
    fun decodeSampledBitmap(_fileName: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(_fileName, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(_fileName, options)
        } catch (e: Exception) {
            Log.e("GreenPassWidget", e, "decodeSampledBitmap")
        }

        return null
    }

    /**
     * Doubles the factor while both halved sides divided by it stay above the request. For
     * example, an 800x1000 image with a 200x200 request: 400>200 and 500>200 gives 2, then 200>200
     * fails, so it returns 2 and the image decodes to 400x500. Bounds that are not larger than the
     * request give 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}

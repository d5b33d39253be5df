package com.Renrivo.android.helpers

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.nfc.NfcAdapter
import android.os.Process
import android.provider.CalendarContract
import android.util.Base64
import android.util.TypedValue
import com.Renrivo.android.extensions.dpToPx
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Event
import org.json.JSONObject

/**
 * Small helpers used across the app. Pixel conversions use the system display metrics.
 */
object StaticMethods {

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp.dpToPx()

    @JvmStatic
    fun spToPx(sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics).toInt()

    /** Truncates, e.g. 46 px at density 2.0 gives 23. */
    @JvmStatic
    fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()

    /** Rounds to the nearest dp. */
    @JvmStatic
    fun pxToDp2(px: Int): Int = Math.round(px / Resources.getSystem().displayMetrics.density)

    @JvmStatic
    fun isBase64(value: String?): Boolean {
        if (value.isNullOrBlank()) return false
        return try {
            Base64.decode(value, Base64.DEFAULT).isNotEmpty()
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /** True when more than [timeout] ms have passed since [timestamp] (ms). */
    @JvmStatic
    fun isTimeout(timestamp: Long, timeout: Number): Boolean =
        System.currentTimeMillis() - timestamp > timeout.toLong()

    @JvmStatic
    fun hasNetworkConnection(context: Context?): Boolean =
        context != null && NetworkUtils.getNetworkInfo(context) != null

    /** The width of the screen in dp. */
    @JvmStatic
    fun getDisplaySize(context: Context): Int = context.resources.configuration.screenWidthDp

    /** The text escaped for use inside a JSON string literal (without the quotes). */
    @JvmStatic
    fun escapeForJson(text: String): String = JSONObject.quote(text).let { it.substring(1, it.length - 1) }

    /** The decoded payload (middle part) of a JWT, or null if the token has none. */
    @JvmStatic
    fun getTokenData(token: String?): String? = try {
        token?.split(".")?.getOrNull(1)?.let { String(Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)) }
    } catch (e: IllegalArgumentException) {
        null
    }

    /** Starts the launcher activity in a fresh task and ends this process. */
    @JvmStatic
    fun restartApp() {
        val context = SlitteApp.appContext ?: return
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
        Process.killProcess(Process.myPid())
    }

    /** Opens the calendar's editor with the event filled in; its times are in seconds. */
    @JvmStatic
    fun addEventToCalendar(event: Event, context: Context?, newTask: Boolean) {
        val ctx = context ?: SlitteApp.appContext ?: return
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, event.name)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, event.location)
            .putExtra(CalendarContract.Events.DESCRIPTION, event.description)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTimeInt * 1000L)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTimeInt * 1000L)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    @JvmStatic
    fun isNFCCompatible(context: Context): Boolean = NfcAdapter.getDefaultAdapter(context) != null
}

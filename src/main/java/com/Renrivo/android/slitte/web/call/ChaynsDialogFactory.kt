/*
 * Turns numbered web-view calls into native Android UI: button dialogs, date and time pickers,
 * snackbars, overlay web dialogs and app-rating requests. initFactory maps integer call ids to the
 * handler functions. Each handler takes its options as arguments and reports back through a Kotlin
 * lambda, which some handlers wrap in a Callback for the pickers and the web dialog. The handlers
 * share only the nullable webView plus the static WebDialogWrapper.instance and NativeDialog
 * state. When the web view, its activity or the needed container is missing, a handler returns
 * early and never invokes its callback.
 */
package com.Renrivo.android.slitte.web.call

import android.view.View
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.DateTimePickerCall
import com.Renrivo.android.chayns.calls.action.general.RequestRatingDialogCall
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.dialog.SlitteDatePicker
import com.Renrivo.android.slitte.dialog.SlitteTimePicker
import com.Renrivo.android.slitte.manager.AppReviewManager
import com.Renrivo.android.slitte.manager.SnackbarManager
import com.Renrivo.android.slitte.web.ChaynsCallsImpl
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import kotlin.reflect.KFunction

/**
 * Holds no state beyond the web view it was built with, so one instance can serve repeated calls
 * from the same page.
 */
class ChaynsDialogFactory(private val webView: IChaynsWebView?) : ChaynsCallFactory {

    /**
     * Adds one button per entry in dialog.buttons, in order; a press reports that button's type
     * and then always dismisses the dialog.
     */
    fun showDialog(dialog: ShowDialogCall.Dialog, callback: (ShowDialogCall.ButtonTypes) -> Unit) {
        // Without an activity there is nothing to attach the dialog to, so the caller gets no
        // response at all.
        if (webView?.activity == null) {
            return
        }

        val nd = NativeDialog.Builder(webView.activity)
            .setTitle(dialog.title)
            .setMessage(dialog.message)
        dialog.buttons.forEach { button ->
            nd.addButton(button.text) { d ->
                button.getButtonType()?.let {
                    // Buttons whose getButtonType() is null only close the dialog and report
                    // nothing.
                    callback.invoke(it)
                }
                d.dismiss()
            }
        }
        nd.build().show()
    }

    /**
     * Dispatches on type: date shows only the date picker, time shows only the time picker with
     * resetDate true, and dateTime chains the two pickers; any other type does nothing.
     */
    fun handleDateTimePickerCall(
        type: DateTimePickerCall.DatePickerType,
        title: String,
        message: String,
        minuteInterval: Int,
        selectedDate: Long,
        minDate: Long,
        maxDate: Long,
        callback: (DateTimePickerCall.DateTimePickerCallResponse) -> Unit
    ) {
        when (type) {
            DateTimePickerCall.DatePickerType.date -> {
                showDateDialog(selectedDate, minDate, maxDate, title, message, Callback<Long> { time ->
                    callback.invoke(
                        DateTimePickerCall.DateTimePickerCallResponse(
                            time
                        )
                    )
                }, minuteInterval)
            }
            DateTimePickerCall.DatePickerType.time -> {
                showTimeDialog(
                    selectedDate,
                    minDate,
                    maxDate,
                    true,
                    title,
                    message,
                    Callback<Long> { time -> callback.invoke(DateTimePickerCall.DateTimePickerCallResponse(time)) },
                    minuteInterval
                )
            }
            DateTimePickerCall.DatePickerType.dateTime -> {
                // The date picker's result decides whether the time picker opens, so the caller
                // receives exactly one response in this branch.
                showDateDialog(selectedDate, minDate, maxDate, title, message, Callback<Long> { date ->
                    if (date >= 0) {
                        // The date result is multiplied by 1000 before it is used as the time
                        // picker's start value, e.g. 1500 becomes 1500000, and resetDate is false
                        // so the chosen date is kept.
                        showTimeDialog(
                            date * 1000,
                            minDate,
                            maxDate,
                            false,
                            title,
                            message,
                            Callback<Long> { time -> callback.invoke(DateTimePickerCall.DateTimePickerCallResponse(time)) },
                            minuteInterval
                        )
                    } else {
                        // A negative date result is passed straight back to the caller and the
                        // time picker is never opened.
                        callback.invoke(DateTimePickerCall.DateTimePickerCallResponse(date))
                    }
                }, minuteInterval)
            }
            else -> {}
        }
    }

    fun showSnackbar(
        message: String?,
        messageColor: Int,
        icon: String?,
        iconColor: Int,
        button: String?,
        buttonColor: Int,
        backgroundColor: Int,
        permanent: Boolean,
        duration: Int,
        callback: (ShowSnackbarCall.Response) -> Unit
    ) {
        // A missing activity result or snackbar container ends the call silently with no response.
        val activityResult = webView?.activityResult ?: return
        val container = activityResult.snackbarContainer ?: return

        val options = SnackbarManager.Options()
            .setMessage(message)
            .setMessageColor(messageColor)
            .setIcon(icon)
            .setIconStyle(null)
            .setIconColor(iconColor)
            .setAction(button)
            .setActionColor(buttonColor)
            .setBackgroundColor(backgroundColor)
            .setPermanent(permanent)
            .setDuration(duration)

        // The first handler reports Response(false, true) and the second Response(true, false), so
        // the two flags tell the caller which handler fired.
        SnackbarManager.INSTANCE.showSnackbar(
            container,
            options,
            { callback.invoke(ShowSnackbarCall.Response(false, true)) },
            { callback.invoke(ShowSnackbarCall.Response(true, false)) }
        )
    }

    /**
     * The wrapper's dialogs and the native dialog are checked independently, so one call can close
     * both kinds.
     */
    fun closeDialog() {
        if (WebDialogWrapper.instance != null) {
            WebDialogWrapper.instance!!.dismissAll(null, false)
        }
        if (NativeDialog.isDialogOpen()) {
            NativeDialog.dismiss()
        }
    }

    /**
     * Requires both an activity and an existing WebDialogWrapper; otherwise nothing opens and the
     * callback never fires.
     */
    fun openDialogWebview(
        callback: (JsonObject) -> Unit,
        showTabbar: Boolean,
        blur: Boolean,
        fixOrientation: Boolean,
        dialogServerUrl: String?,
        dialogContent: Any?
    ) {
        if (webView?.activity == null || WebDialogWrapper.instance == null) {
            return
        }
        // Messages posted from inside the new dialog are relayed into this web view through
        // postMessageToTapp.
        WebDialogWrapper.instance!!.createCustomWebDialog(
            webView.activity,
            Callback(callback),
            showTabbar,
            blur,
            fixOrientation,
            dialogServerUrl,
            dialogContent,
            { message: String -> postMessageToTapp(message) },
            null
        )
    }

    fun closeDialogWebview(dialogResult: Any, keepOpened: Boolean) {
        if (webView?.activity == null || WebDialogWrapper.instance == null) {
            return
        }
        // Runs on the UI thread. The inner web view is passed only when webView is a
        // ChaynsCallsImpl, otherwise null is passed.
        webView.activity.runOnUiThread { WebDialogWrapper.instance!!.handleCloseDialogWebview((webView as? ChaynsCallsImpl)?.chaynsWebView, dialogResult, keepOpened) }
    }

    fun setDialogHidden(setDialogHidden: Boolean) {
        if (WebDialogWrapper.instance != null) {
            // INVISIBLE hides the dialog but keeps its layout space, and VISIBLE shows it again;
            // with no wrapper instance the call is ignored.
            WebDialogWrapper.instance!!.visibility = if (setDialogHidden) View.INVISIBLE else View.VISIBLE
        }
    }

    fun requestRatingDialog(force: Boolean, callback: (RequestRatingDialogCall.RequestResult) -> Unit) {
        if (webView?.activity == null) {
            return
        }

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(webView.activity)
        // Only a missing Play Services installation blocks the rating request
        if (status == ConnectionResult.SERVICE_MISSING) {
            // Any other Play Services status, such as an update being required, lets the request
            // continue below.
            callback.invoke(
                RequestRatingDialogCall.RequestResult(
                    false,
                    RequestRatingDialogCall.RequestStatusCodes.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.code
                )
            )
            return
        }

        // A forced request goes through SlitteActivity.openAppRating; any other activity type
        // can't do that and is reported as FETCHING_STORE_URL_FAILED.
        if (force) {
            if (webView.activity is SlitteActivity) {
                val success = (webView.activity as SlitteActivity).openAppRating()

                callback.invoke(
                    RequestRatingDialogCall.RequestResult(
                        success,
                        if (success) RequestRatingDialogCall.RequestStatusCodes.SUCCESS.code
                        else RequestRatingDialogCall.RequestStatusCodes.FETCHING_STORE_URL_FAILED.code
                    )
                )
            } else {
                callback.invoke(
                    RequestRatingDialogCall.RequestResult(
                        false,
                        RequestRatingDialogCall.RequestStatusCodes.FETCHING_STORE_URL_FAILED.code
                    )
                )
            }
        } else {
            // Without force, the AppReviewManager flow runs asynchronously and its boolean result
            // is mapped to SUCCESS or REQUESTING_REVIEW_DIALOG_FAILED.
            AppReviewManager.getInstance(webView.activity.applicationContext).requestReviewDialog(webView.activity) { success ->
                if (success) {
                    callback.invoke(
                        RequestRatingDialogCall.RequestResult(
                            true,
                            RequestRatingDialogCall.RequestStatusCodes.SUCCESS.code
                        )
                    )
                } else {
                    callback.invoke(
                        RequestRatingDialogCall.RequestResult(
                            false,
                            RequestRatingDialogCall.RequestStatusCodes.REQUESTING_REVIEW_DIALOG_FAILED.code
                        )
                    )
                }
            }
        }
    }

    /**
     * Dispatches a window message event in this web view so page scripts can receive text coming
     * from a web dialog; evaluateJavascript is called on the UI thread.
     */
    private fun postMessageToTapp(message: String) {
        val activity = webView?.activity ?: return
        activity.runOnUiThread {
            webView.evaluateJavascript(
                String.format("window.postMessage(%s, '*')", toJsonLiteral(message)),
                null
            )
        }
    }

    /**
     * Makes the message safe to splice into JavaScript. Text that parses as JSON is re-serialized
     * compactly, e.g. { "a": 1 } becomes {"a":1}, while text that fails to parse is turned into a
     * quoted, escaped JSON string.
     */
    private fun toJsonLiteral(message: String): String {
        return try {
            JsonParser.parseString(message).toString()
        } catch (e: JsonParseException) {
            JsonPrimitive(message).toString()
        }
    }

    /**
     * Passes selectedTime, the bounds, resetDate and period (the minute interval) on to
     * SlitteTimePicker and forwards the picked value to the Callback.
     */
    private fun showTimeDialog(
        selectedTime: Long,
        min: Long,
        max: Long,
        resetDate: Boolean,
        title: String,
        message: String,
        callback: Callback<Long>,
        period: Int
    ) {
        if (webView?.activity == null) {
            return
        }
        SlitteTimePicker(webView.activity, selectedTime, { time ->
            callback.callback(time)
        }, resetDate, min, max, title, message, period)
    }

    /**
     * Passes the selected value, bounds, title and message to SlitteDatePicker and forwards the
     * picked value to the Callback; period is accepted but not passed on.
     */
    private fun showDateDialog(
        selectedTime: Long,
        min: Long,
        max: Long,
        title: String,
        message: String,
        callback: Callback<Long>,
        period: Int
    ) {
        if (webView?.activity == null) {
            return
        }
        SlitteDatePicker(webView.activity, selectedTime, { time ->
            callback.callback(time)
        }, min, max, title, message)
    }

    /**
     * Each integer key selects one handler by function reference; the keys are distinct, so every
     * id maps to exactly one of the eight handlers.
     */
    override fun initFactory(): Map<Int, KFunction<*>> {
        return mapOf(
            16 to ::showDialog,
            30 to ::handleDateTimePickerCall,
            109 to ::showSnackbar,
            113 to ::closeDialog,
            184 to ::openDialogWebview,
            185 to ::closeDialogWebview,
            248 to ::setDialogHidden,
            274 to ::requestRatingDialog
        )
    }

    companion object {
        private val TAG = ChaynsDialogFactory::class.java.name
    }
}

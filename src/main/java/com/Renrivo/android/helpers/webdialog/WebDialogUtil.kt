/*
 * Builds web dialog requests, passes them to the WebDialogWrapper singleton, and maps the dialog's
 * reply back to an integer button type for the caller. The confirm overloads build a ConfirmDialog
 * from texts and buttons. createWebDialogJson forwards a caller-built JSONObject after filling in
 * defaults. Both paths convert the reply into ConfirmDialog.Result, and only its buttonType
 * reaches the callback. When getInstance returns null, nothing is shown and the callback is never
 * invoked.
 */
package com.Renrivo.android.helpers.webdialog

import android.app.Activity
import android.text.TextUtils
import com.Renrivo.android.helpers.webdialog.confirm.ConfirmButton
import com.Renrivo.android.helpers.webdialog.confirm.ConfirmDialog
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import org.json.JSONObject

class WebDialogUtil {
    companion object {
        private const val TAG = "WebDialogUtil"
        private val gson = Gson()

        fun createConfirmWebDialog(
            activity: Activity,
            title: String,
            message: String,
            btnOkText: String,
            btnCancelText: String?,
            callback: OnConfirmDialogResultCallback,
            qrCode: String?,
            onDialogLoaded: (() -> Unit)? = null
        ) {
            // Delegates with resetProminentDisclosureDialogShown set to true, so the shorter
            // overload always resets the prominent-disclosure shown state.
            createConfirmWebDialog(
                activity,
                title,
                message,
                btnOkText,
                btnCancelText,
                true,
                callback,
                qrCode,
                onDialogLoaded
            )
        }

        fun createConfirmWebDialog(
            activity: Activity,
            title: String,
            message: String,
            btnOkText: String,
            btnCancelText: String?,
            resetProminentDisclosureDialogShown: Boolean,
            callback: OnConfirmDialogResultCallback,
            qrCode: String?,
            onDialogLoaded: (() -> Unit)? = null
        ) {
            // The positive button is always first. A negative button is appended only when
            // btnCancelText is neither null nor zero-length, so omitting it yields a single-button
            // dialog.
            var buttons = arrayOf(ConfirmButton(btnOkText, ConfirmButton.ButtonType.positive))

            if (!TextUtils.isEmpty(btnCancelText)) {
                buttons += ConfirmButton(btnCancelText!!, ConfirmButton.ButtonType.negative)
            }

            val dialog = ConfirmDialog(title, message, buttons)
            if (resetProminentDisclosureDialogShown) {
                ProminentDisclosureUtil.resetActivePermissionTypeShown()
            }
            WebDialogWrapper.getInstance()?.createWebDialog(activity, {
                // A null reply is ignored without calling back.
                if (it == null) return@createWebDialog
                try {
                    // Round-tripping the untyped reply through Gson maps it onto Result. A reply
                    // lacking buttonType keeps the default -1, which equals ConfirmButton.cancel.
                    val result =
                        gson.fromJson(gson.toJson(it), ConfirmDialog.Result::class.java)
                    callback.onResult(result.buttonType)
                } catch (e: Exception) {
                    Log.w(TAG, e, "web dialog confirm result execption")
                }
            }, false, false, false, null, dialog, null, qrCode, onDialogLoaded)
        }

        fun createWebDialogJson(
            activity: Activity,
            jsonObject: JSONObject,
            callback: OnConfirmDialogResultCallback?,
            qrCode: String?
        ) {
            // Defaults are added only for missing keys, so values already set by the caller are
            // kept.
            if (!jsonObject.has("tappIframeName")) {
                jsonObject.put("tappIframeName", "")
            }

            if (!jsonObject.has("callType")) {
                jsonObject.put("callType", DialogType.IFrame)
            }

            WebDialogWrapper.getInstance()?.createWebDialog(activity, {
                if (it == null) return@createWebDialog
                try {
                    val result =
                        gson.fromJson(gson.toJson(it), ConfirmDialog.Result::class.java)
                    // With a null callback the reply is still parsed, then discarded.
                    callback?.onResult(result.buttonType)
                } catch (e: Exception) {
                    Log.w(TAG, e, "web dialog confirm result execption")
                }
            }, false, false, false, null, jsonObject, null, qrCode)
        }
    }
}

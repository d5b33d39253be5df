/*
 * Opens the Intercom app only for a matching user. startIntercomApp requires the package to be
 * installed and isSamePerson to be true, then launches the package's launch intent, turned into an
 * ACTION_VIEW with optional params as its data URI. isSamePerson compares the person id read from
 * a content provider with LoginManager's current person id. Provider or cursor errors are logged
 * and give a null id, so the launch is refused.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.renrivo.javaLogger.Log

fun startIntercomApp(activity: Activity, params: String? = null): Boolean {
    // && short-circuits, so the provider is queried only when the package is installed.
    val canStartIntercomApp = isIntercomAppInstalled(activity) && activity.isSamePerson()
    var success = false
    if (canStartIntercomApp) {
        getIntercomLaunchIntent(activity, params)?.let {
            activity.startActivity(it)
            // Stays false when the package has no launch intent, so the caller learns nothing was
            // started.
            success = true
        }
    }
    return success
}

fun isIntercomAppInstalled(activity: Activity): Boolean {
    return try {
        activity.packageManager.getPackageInfo("com.renrivo.android.intercom", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

private fun getIntercomLaunchIntent(activity: Activity, params: String? = null) =
    activity.packageManager.getLaunchIntentForPackage(
        "com.renrivo.android.intercom"
    )?.apply {
        action = Intent.ACTION_VIEW
        params?.let { data = Uri.parse(it) }
    }

/**
 * Checks if Slitte and Intercom have a common active user
 *
 * @return Boolean if both apps are using the same active user
 */
fun Activity.isSamePerson(): Boolean {
    if (!isIntercomAppInstalled(this)) {
        return false
    }

    val intercomPersonId = getIntercomPersonIdByProvider(this)
    val ourPersonId = LoginManager.getInstance()?.currentPersonId

    // Two null ids give false, so having no user in either app never counts as a match.
    return (intercomPersonId != null) && (ourPersonId != null) && (intercomPersonId == ourPersonId)
}

private fun getIntercomPersonIdByProvider(context: Activity): String? {
    val content = Uri.parse("content://com.android.tobit.intercom.provider/personid")
    val uri = content.toString()
    val projection = arrayOf("personid")

    var cursor: Cursor? = null
    try {
        cursor = context.contentResolver.query(
            Uri.parse(uri),
            projection,
            null,
            null,
            null
        )
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e(
            TAG,
            e,
            "Provider query exception"
        )
    }

    var result: String? = null
    // The cursor is null when the query threw or returned nothing; the result then stays null.
    if (cursor != null) {
        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val index = cursor.getColumnIndex(projection[0])

                // Every row overwrites result, so the last row wins: with three rows, the third
                // row's personid is returned.
                do {
                    result = cursor.getString(index)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG,
                e,
                "Handle provider cursor error"
            )
        } finally {
            // Runs even after a read error, so the cursor is closed on every path.
            cursor.close()
        }
    }
    return result
}

private const val TAG = "IntercomAppCommunicationManager"

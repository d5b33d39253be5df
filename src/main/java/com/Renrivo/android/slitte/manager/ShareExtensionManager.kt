package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Base64
import androidx.core.content.IntentCompat
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.ShareActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renrivo.javaLogger.Log
import java.io.File

/**
 * Share target of the app: the activity-aliases of ShareActivity (one per [ShareDestinations],
 * each with its DESTINATION meta-data) are switched on here. A share that reaches SlitteActivity
 * is copied into the cache, the destination's tapp is opened, and the page gets the files once it
 * registers for them (registerShareAttachments, SHARED_ATTACHMENTS callback). A pkpass goes to the
 * cards tapp the same way.
 */
class ShareExtensionManager(private val activity: Activity) {

    enum class ShareDestinations(val aliasName: Int) {
        DEFAULT(R.string.share_extension_default_name),
        INTERCOM(R.string.share_extension_intercom_name),
        DAVID3(R.string.share_extension_david3_name)
    }

    private class Attachment(val file: File, val mimeType: String?)

    fun enableActivityAlias(destination: ShareDestinations) {
        activity.packageManager.setComponentEnabledSetting(
            ComponentName(activity.packageName, activity.getString(destination.aliasName)),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    fun handleShareIntent(intent: Intent) {
        removeLastSavedAttachments()
        val isPkPass = intent.type == ShareActivity.customPkPassMimeType
        val uris = if (isPkPass) {
            listOfNotNull(intent.getStringExtra(ShareActivity.extraPkPass)?.let { Uri.parse(it) })
        } else {
            sharedUris(intent)
        }
        uris.forEach { uri ->
            try {
                saveAttachment(uri, if (isPkPass) PKPASS_MIME_TYPE else activity.contentResolver.getType(uri) ?: intent.type)
            } catch (e: Exception) {
                Log.e(TAG, e, "handleShareIntent. Copy of a shared file failed")
            }
        }
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)

        val destination = ShareDestinations.values().firstOrNull { it.name == intent.getStringExtra("DESTINATION") }
            ?: ShareDestinations.DEFAULT
        val open = Runnable { openDestination(destination, isPkPass) }
        // a share that started SlitteActivity waits until its tapps are there
        if (intent.getBooleanExtra(ShareActivity.extraShareDelay, false)) {
            Handler(Looper.getMainLooper()).postDelayed(open, SHARE_DELAY)
        } else {
            open.run()
        }
    }

    /**
     * Hands the saved share to the current tapp's page when that page has registered for it, then
     * forgets it.
     */
    fun checkDestinationAttachments() {
        if (attachments.isEmpty() && sharedText == null) return
        val slitteActivity = activity as? SlitteActivity ?: return
        // the shown page: the site view, which shows the tapps, or else the tapp's own page
        val page = if (slitteActivity.isChaynsSiteViewVisible) slitteActivity.navigationManager.chaynsLocationFragment?.webView
            else (slitteActivity.navigationManager.currentFragment as? NewURLFragment)?.webView
        val webView = page?.chaynsWebView ?: return
        if (!webView.hasCallback(ChaynsWebViewCallback.SHARED_ATTACHMENTS)) return

        // the keys ShareAttachmentsCall reads: a file as a data URL, the text as an attachment of its own
        val files = JsonArray()
        attachments.forEach {
            files.add(JsonObject().apply {
                addProperty("attachmentImageUrl", "data:${it.mimeType.orEmpty()};base64," + Base64.encodeToString(it.file.readBytes(), Base64.NO_WRAP))
            })
        }
        sharedText?.let { text -> files.add(JsonObject().apply { addProperty("attachmentText", text) }) }
        val result = JsonObject().apply {
            add("attachments", files)
        }
        webView.getCallback(ChaynsWebViewCallback.SHARED_ATTACHMENTS).callback(result.toString())
        removeLastSavedAttachments()
    }

    fun removeLastSavedAttachments() {
        attachments.forEach { it.file.delete() }
        attachments.clear()
        sharedText = null
    }

    private fun openDestination(destination: ShareDestinations, isPkPass: Boolean) {
        val slitteActivity = activity as? SlitteActivity ?: return
        when {
            isPkPass -> slitteActivity.onSelectTabEvent(OnSelectTapEvent(slitteActivity.cardsTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false))
            destination == ShareDestinations.DAVID3 -> slitteActivity.selectSmartClient(true, null)
            destination == ShareDestinations.INTERCOM -> slitteActivity.onSelectTabEvent(OnSelectTapEvent(INTERCOM_TAPP_ID, null, OnSelectTapEvent.TapEventType.TAPPID, false))
            else -> {}
        }
        // a page that registered before the share arrived gets it at once
        checkDestinationAttachments()
    }

    private fun sharedUris(intent: Intent): List<Uri> {
        val streams = if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
        } else {
            listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
        }
        if (streams.isNotEmpty()) return streams
        val clipData = intent.clipData ?: return emptyList()
        return (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri }
    }

    private fun saveAttachment(uri: Uri, mimeType: String?) {
        val dir = File(activity.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, "${attachments.size}_${displayName(uri)}")
        activity.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
            attachments.add(Attachment(file, mimeType))
        }
    }

    private fun displayName(uri: Uri): String {
        activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return File(it.getString(0)).name
        }
        return uri.lastPathSegment?.let { File(it).name } ?: "attachment"
    }

    companion object {
        private const val TAG = "ShareExtensionManager"
        const val PREFERENCE_ALIAS_SHARE = "PREFERENCE_ALIAS_SHARE"
        private const val PKPASS_MIME_TYPE = "application/vnd.apple.pkpass"
        /** the intercom (chat) tapp, as SlitteActivity's link handling names it */
        private const val INTERCOM_TAPP_ID = 251441
        private const val SHARE_DELAY = 1000L

        // kept across the activities: StartLoginActivity may take a share before SlitteActivity runs
        private val attachments = ArrayList<Attachment>()
        private var sharedText: String? = null
    }
}

/*
 * Receives share and view intents, decides whether the payload is a pkpass and forwards it to
 * SlitteActivity. Users who are not logged in, or whose action is neither a send nor a pkpass, go
 * to the splash screen instead. handleIntent runs from both onCreate and onNewIntent, and it
 * finishes any other instance held in the companion. It detects a pkpass by URI text, resolved
 * path or mime type, and copies the launching component's DESTINATION meta-data into the intent.
 * It then rebuilds the intent for SlitteActivity, adding a delay flag when SlitteActivity has no
 * live instance.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

/**
 * Activity that acts like a pinhole for the SlitteActivity.
 */
class ShareActivity : AppCompatActivity() {

  companion object {
    val TAG: String = "ShareActivity"

    var instance: ShareActivity? = null

    /**
     * extraPkPass carries the pkpass URI string, and extraShareDelay marks that SlitteActivity was
     * not running. customPkPassMimeType replaces the incoming type on forwarded passes.
     */
    const val extraPkPass = "EXTRA_PKPASS"
    const val extraShareDelay = "EXTRA_SHARE_DELAY"
    const val customPkPassMimeType = "custom/pkpass"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    intent?.let {
      handleIntent(it)
    }
  }

  private fun handleIntent(intent: Intent){
    instance?.let {
      if (this != it) {
        // make sure only one instance of the class is in the backstack
        it.finish()
        instance = this
      }
    }

    var isPkPass = false
    var pkpassString: String? = null
    try {
      // If detection fails, for example inside path resolution, the failure is logged with the
      // lifecycle state and isPkPass stays false.
      pkpassString = getPkPassDataString(intent)
      isPkPass = isPkPassDataString(pkpassString) || isPkPassMimeType(intent.type)
    } catch (e: Exception) {
      e.printStackTrace()
      Log.e(TAG, e, "HandleIntent. Failed pkpass check",
        LogData().add("activity state", lifecycle.currentState))
    }

    // For example, a logged-in ACTION_VIEW of a non-pkpass URI goes to the splash screen, and so
    // does any intent from a logged-out user.
    if (!LoginManager.instance.isLoggedIn() || (intent.action != Intent.ACTION_SEND_MULTIPLE && intent.action != Intent.ACTION_SEND && !isPkPass) ) {
      val startSplashScreen = Intent(this, SlitteSplashScreenActivity::class.java).apply {
        action = Intent.ACTION_MAIN
      }

      startActivity(startSplashScreen)
      return
    }

    try {
      // The meta-data of the component that received the intent supplies DESTINATION, and a
      // missing key yields a null extra. On an exception the preference is set false, so the log
      // line appears only while it was still true.
      intent.component?.let { component ->
        val activityInfo: ActivityInfo = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA)
        val bundle: Bundle? = activityInfo.metaData
        var destination: String? = null
        if (bundle != null) {
          destination = bundle.getString("DESTINATION")
        }
        intent.putExtra("DESTINATION", destination)
        Preferences.setPreference(this, ShareExtensionManager.PREFERENCE_ALIAS_SHARE, true)
      } ?: run {
        Log.e(SlitteSplashScreenActivity.TAG, "Missing intent.component for sharing")
      }
    } catch (e: Exception) {
      e.printStackTrace()
      if (Preferences.getPreference(this, ShareExtensionManager.PREFERENCE_ALIAS_SHARE, true)) {
        Log.e(SlitteSplashScreenActivity.TAG, "SelectDestination. Missing meta-data key")
        Preferences.setPreference(this, ShareExtensionManager.PREFERENCE_ALIAS_SHARE, false)
      }
    }

    val startSlitte = Intent(this@ShareActivity, SlitteActivity::class.java).apply {
      // A pkpass is always forwarded as ACTION_SEND with the custom type. For example, a VIEW of
      // "application/pkpass" arrives as SEND with "custom/pkpass".
      action = if (isPkPass) Intent.ACTION_SEND else intent.action
      clipData = intent.clipData
      data = intent.data
      type = if (isPkPass) customPkPassMimeType else intent.type
      // replaceExtras copies the incoming extras, including the DESTINATION put above. The pkpass
      // extra must follow it, because replaceExtras would otherwise wipe it.
      replaceExtras(intent.extras)
      if (isPkPass) { putExtra(extraPkPass, pkpassString) }
    }
    (SlitteActivity.instance)?.let {
      if (it.isDestroyed) {
        startSlitte.putExtra(extraShareDelay, true)
      }
    } ?: run {
      startSlitte.putExtra(extraShareDelay, true)
    }

    // This brings an existing SlitteActivity in the task to the front instead of stacking a new
    // one.
    startSlitte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    startActivity(startSlitte)
  }

  private fun getPkPassDataString(intent: Intent?): String? {
    val pkpassString: String?
    if (intent?.action == Intent.ACTION_VIEW) {
      // A VIEW intent uses its data URI. Other actions prefer the URI of a single clip item, and
      // with two or more items takeIf fails and the data URI is used instead.
      pkpassString = intent.dataString ?: intent.data?.toString()
    } else {
      val clipDataItemUri = intent?.clipData?.takeIf { it.itemCount == 1 }?.getItemAt(0)?.uri
      pkpassString = clipDataItemUri?.toString() ?: intent?.dataString ?: intent?.data?.toString()
    }
    return if (isPkPassDataString(pkpassString) || isPkPassMimeType(intent?.type)) {
      pkpassString
    } else {
      null
    }
  }

  private fun isPkPassDataString(id: String?): Boolean {
    if (id == null) return false
    // Matches ".pkpass" anywhere in the string, such as a content URI ending "/boarding.pkpass",
    // or in the file path that FileManager resolves from it.
    return id.contains(".pkpass") || FileManager.getPath(SlitteApp.appContext, Uri.parse(id))?.contains(".pkpass") == true
  }

  private fun isPkPassMimeType(mimeType: String?): Boolean {
    // Exact, case-sensitive comparison against four spellings; null or empty is never a match.
    return !mimeType.isNullOrEmpty() &&
        (mimeType == "application/vnd.apple.pkpass"
          || mimeType == "application/pkpass"
          || mimeType == "application/vndapplepkpass"
          || mimeType == "application/vnd-com.apple.pkpass")
  }

  override fun onNewIntent(intent: Intent) {
    // handleIntent runs on the new intent directly, because onNewIntent does not replace the
    // activity's stored intent.
    intent?.let {
      handleIntent(intent)
    }
    super.onNewIntent(intent)
  }

  fun finishActivity() {
    // The stored instance is finished only if it is not already finishing, and the reference is
    // cleared either way.
    if (instance?.isFinishing == false) {
      instance?.finish()
    }
    instance = null
  }
}

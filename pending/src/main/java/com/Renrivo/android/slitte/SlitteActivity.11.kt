package com.Renrivo.android.slitte

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorEventListener
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.UserManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToInt

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener,
        SensorEventListener, KeyboardHeightObserver {

    private lateinit var userManager: UserManager

    private var accountsMenu: AccountsMenu? = null

    var chaynsCodesWebView: ChaynsCodesWebView? = null
        private set

    private var lastBundle: Bundle? = null

    private var wasChaynsSVCTokenExpired = false
    private var wasLocationTokenExpired = false

    /**
     * Returns white when mainColor is null. Otherwise the color is mixed toward a mode-specific
     * color: 7% white in LIGHT, 10% BACKGROUND10 in DARK, and 0% in PURE. Any other mode keeps
     * percent 0 and mixColor 0.
     */
    private fun getTappBackground(colorMode: ColorManager.MODE, mainColor: String?): Int {
        return mainColor?.let {

            // Accepts the color with or without a leading "#", so "FF0000" and "#FF0000" parse the
            // same way.
            val parsedColor = if (mainColor.indexOf("#") < 0) "#$mainColor" else mainColor

            var percent = 0f
            var mixColor = 0

            when (colorMode) {
                ColorManager.MODE.LIGHT -> {
                    mixColor = ColorManager.COLORS.WHITE.color
                    percent = .07f
                }
                ColorManager.MODE.DARK -> {
                    mixColor = ColorManager.COLORS.BACKGROUND10.color
                    percent = .1f
                }
                ColorManager.MODE.PURE -> {
                    mixColor = ColorManager.COLORS.WHITE.color
                    percent = 0f
                }
                else -> {
                }
            }

            // If the string cannot be parsed, the same mix is applied to white, so a bad color
            // never escapes this method.
            try {
                ColorManager.getINSTANCE().calculateColor(percent, Color.parseColor(parsedColor), mixColor)
            } catch (e: Exception) {
                e.printStackTrace()
                ColorManager.getINSTANCE().calculateColor(percent, Color.WHITE, mixColor)
            }

        } ?: Color.WHITE
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, and 1
     * if the image already fits. For example, a 4000x3000 image with a 1000x750 request gives
     * halves of 2000x1500. A factor of 2 still passes, but 2000/2 = 1000 does not, so the result
     * is 2 and the image decodes at 2000x1500.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodeSampledBitmap(fileName: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            // The first pass reads only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(fileName, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            BitmapFactory.decodeFile(fileName, options)
        } catch (e: Exception) {
            Log.e(TAG, e, "decodeSampledBitmap")
            null
        }
    }

    private fun setContainerBackground() {
        val locationSettings = SettingsManager.getINSTANCE(this).locationSettings
        val ivContainerBackground = findViewById<ImageView?>(R.id.ivContainerBg)
        val vContainerOverlay = findViewById<View>(R.id.vContainerOverlay)

        val design = locationSettings?.design
        val backColorStr = design?.backgroundColor
        val opacity = design?.canvasOpacity ?: 1f
        var color = 0
        if (backColorStr != null) color = Color.parseColor(backColorStr)

        // A parsed value of 0 (fully transparent black) counts as "no color" and falls through to
        // the background image.
        if (color != 0) {
            val finalColor = color
            // View updates are posted with runOnUiThread, so this method may be called from a
            // worker thread.
            runOnUiThread {
                ivContainerBackground?.setImageDrawable(null)
                rlMainContent.setBackgroundColor(finalColor)
            }
        } else {

            val file = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.BackgroundImage, "app_background.png"))

            if (file.exists()) {

                val bounds = BitmapFactory.Options()
                bounds.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.path, bounds)

                // The request equals the file's own bounds, so calculateInSampleSize returns 1 and
                // the image is decoded at full size.
                val reqWidth = bounds.outWidth
                val reqHeight = bounds.outHeight

                val image = decodeSampledBitmap(file.absolutePath, reqWidth, reqHeight)

                if (image != null) {
                    val drawable = BitmapDrawable(resources, image)
                    runOnUiThread { ivContainerBackground?.setImageDrawable(drawable) }
                }
            }
        }

        var overlayColor = if (SettingsManager.getINSTANCE(this).themeMode == ColorManager.MODE.DARK) ColorManager.getINSTANCE().toolbar else Color.parseColor("#FFF9F9F9")

        // Opacity defaults to 1 (no change). A value of -1 or lower replaces the overlay with the
        // tapp background color.
        if (opacity > -1) {
            overlayColor = getColorWithAlpha(overlayColor, opacity)

        } else {
            overlayColor = ColorManager.getINSTANCE().tappBackground
        }

        val finalColor1 = overlayColor
        runOnUiThread { vContainerOverlay.setBackgroundColor(finalColor1) }
    }

    fun setBottomNavigationBarColor() {
        var themeMode = SettingsManager.getINSTANCE(this).themeMode

        // A stored PREF_DARK_MODE_TEST overrides the theme mode from settings.
        if (Preferences.exists(SlitteApp.appContext, "PREF_DARK_MODE_TEST"))
            themeMode = if (Preferences.getPreference(SlitteApp.appContext, "PREF_DARK_MODE_TEST", false)) ColorManager.MODE.DARK else ColorManager.MODE.LIGHT

        val instance = ColorManager.getINSTANCE() ?: return


        val tappBackground = instance.toolbar
        var inactiveColorLight = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_inactive_light_mode)
        val activeColorLight: Int
        val inactiveColorDark: Int
        val activeColorDark: Int

        if (themeMode == ColorManager.MODE.DARK) {
            // dark
            activeColorLight = instance.bodyText

            inactiveColorDark = Color.parseColor(if (SlitteApp.isHighTextContrastEnabled) "#ffffff" else "#818181")
            activeColorDark = inactiveColorDark
        } else {
            // light

            val tappTextColor = Color.parseColor("#FFF9F9F9")
            inactiveColorLight = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_inactive_dark_mode)
            activeColorLight = instance.dialogButtonBackgroundActive
            inactiveColorDark = Color.parseColor(if (SlitteApp.isHighTextContrastEnabled) "#000000" else "#aaaaaa")
            activeColorDark = inactiveColorDark
        }

        // ColorStateList uses the first matching entry. The checked entry must come first, or a
        // checked, enabled item would take the enabled color instead. Because activeColorDark
        // equals inactiveColorDark, only the checked state gets a distinct color.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_checked), intArrayOf(-android.R.attr.state_enabled))
        val colorScheme = intArrayOf(activeColorLight, inactiveColorDark, inactiveColorDark, activeColorDark)
        val colorStateList = ColorStateList(states, colorScheme)
        bottomNavigationView.itemIconTintList = colorStateList
        bottomNavigationView.itemTextColor = colorStateList
    }

    /**
     * Scales the color's existing alpha rather than replacing it. For example, alpha 255 with
     * percent 0.5 gives 127.5, which rounds to 128.
     */
    private fun getColorWithAlpha(color: Int, percent: Float): Int {
        return Color.argb((Color.alpha(color) * percent).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun checkRenewTokenReload() {
        reloadChaynsSVCRequests()
        reloadChaynsSVCGRPCRequests()
        WebDialogWrapper.getInstance()?.checkReloadOnRenewToken()
        chaynsCodesWebView?.checkReloadOnRenewToken()
        instance?.locationTrackingService?.onNewToken()
        IntercomThreadActivity.getInstance()?.locationTrackingService?.onNewToken()
        reloadTapp()
        reOpenLocation()
        reOpenIntercom()
    }

    /**
     * Incognito accounts always switch back. Guarded accounts switch unless preventSwitch is true.
     */
    private fun switchingToMainAccount(preventSwitch: Boolean = false) {
        if ((accountsMenu?.isGuardedAccount == true && !preventSwitch) || accountsMenu?.isIncognitoAccount == true) {
            if (accountsMenu?.isIncognitoAccount == true) {
                runOnUiThread {
                    showIncognitoWaitCursor()
                }
            }
            accountsMenu?.setToMainAccountPosition()
            reloadOnSwitchedAccount()
            // The wait cursor is hidden after 4 seconds even when it was never shown (the guarded
            // case).
            Handler(mainLooper).postDelayed({ hideIncognitoWaitCursor() }, 4000)
        }
    }

    fun reloadLanguage(preventReloadId: Int? = null) {
        lifecycleScope.launch {
            for (fragment in navigationManager.allFragments) {
                if (fragment is NewURLFragment) {
                    // Only the fragment whose tab has the given tappID is skipped. Fragments
                    // without a tab are still updated.
                    if (preventReloadId != null) {
                        val tab = fragment.tab
                        if (tab == null || tab.tappID != preventReloadId) {
                            fragment.updateLanguage()
                        }
                    } else {
                        fragment.updateLanguage()
                    }

                }
            }

            IntercomThreadActivity.getInstance()?.reloadToken()
            navigationManager.openChaynsLocationFragment?.updateLanguage()
            alHotCards?.updateLanguage()
            chaynsCodesWebView?.loadCodesAPI()
        }
    }

    /**
     * Reloads chaynsSVC requests if token was expired and is valid again.
     */
    private fun reloadChaynsSVCRequests(forceReload: Boolean = false) {
        // This runs only after an expiry was recorded, unless the reload is forced.
        if (!wasChaynsSVCTokenExpired && !forceReload) {
            return
        }

        val logData = LogstashData().setPersonId(LoginManager.getInstance().getCurrentPersonId() ?: "null")

        // Since && binds tighter than ||, forceReload skips both the expiry check and the login
        // check.
        if (!LoginManager.getInstance().isWebTokenExpired && LoginManager.getInstance().isLoggedIn || forceReload) {
            // The flag is cleared before the requests are sent, so a failed request is not retried
            // by a later call.
            wasChaynsSVCTokenExpired = false

            // Each request has its own try block, so one failure does not stop the others. When
            // the app is in the background nothing is sent, but the flag still logs true.
            var requestedPushRegistration = true
            try {
                if (SlitteApp.isAppForeground) {
                    val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)
                    startService(intent)
                }
            } catch (e: Exception) {
                requestedPushRegistration = false
                e.printStackTrace()
                Log.e(TAG, e, "Failed to request PushRegistration after token renew.", logData)
            } finally {
                logData.add("requestedPushRegistration", requestedPushRegistration)
            }

            var requestedUser = true
            try {
                if (SlitteApp.isAppForeground) {
                    val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User)
                    startService(intent)
                }
            } catch (e: Exception) {
                requestedUser = false
                e.printStackTrace()
                Log.e(TAG, e, "Failed to request User after token renew.", logData)
            } finally {
                logData.add("requestedUser", requestedUser)
            }

            var requestedSuffixes = true
            try {

                if (SlitteApp.isAppForeground) {
                    val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes)
                    startService(intent)
                }

            } catch (e: Exception) {
                requestedSuffixes = false
                e.printStackTrace()
                Log.e(TAG, e, "Failed to request Tabs after token renew.", logData)
            } finally {
                logData.add("requestedSuffixes", requestedSuffixes)
            }

            Log.i(TAG, "Reload ChaynsSVC requests", logData)

        } else {
            Log.w(TAG, "Reload chaynsSVC failed after token renew. Still expired or missing.", logData)
        }

    }

    private fun reloadChaynsSVCGRPCRequests() {
        // A gRPC user fetch is repeated only if the last one was rejected as unauthorized.
        if (userManager.lastRequestWasUnauthorized) {
            Log.i(TAG, "Reload ChaynsSVC GRPC User requests")
            userManager.fetchUser()
        }
    }

    private fun reOpenLocation() {
        if (wasLocationTokenExpired) {

            if (lastBundle != null) {
                Log.i(TAG, "Reopen Location after token expired.", LogstashData().setPersonId(LoginManager.getInstance().getCurrentPersonId() ?: "null"))

                renewTokenActions()

                if (lastBundle?.getBoolean("INTENT_LOGIN") == true) {
                    // On a thread without a looper, this falls back to the main looper.
                    val looper = Looper.myLooper() ?: Looper.getMainLooper()
                    // A zero delay still defers the call until the current message has finished.
                    Handler(looper).postDelayed({ createChaynsSiteView(lastBundle) }, 0)
                }
            }
        }
    }

    companion object {

        val TAG = SlitteActivity::class.java.simpleName

        @JvmStatic
        var instance: SlitteActivity? = null
            private set
    }
}

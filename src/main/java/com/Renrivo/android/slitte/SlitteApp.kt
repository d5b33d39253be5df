/*
 * Holds process-wide state and helpers for the app, and its Application subclass supplies the
 * context that many of those helpers read. onCreate first stores applicationContext in the
 * companion's appContext. It then clears push data, caches and timestamps when the app version or
 * display language has changed, creates the location GoogleApiClient, sets the WebView
 * safe-browsing allowlist and reloads the saved widget list. Process lifecycle callbacks update
 * the foreground and from-background flags and start or stop login token renewal. The companion
 * keeps mutable static state (tabs, server map, per-tapp callbacks and URL parameters,
 * orientation, tapp id) behind getters and setters, and saves some of it through Preferences or
 * through SharedPreferences with Gson.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Browser
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.View
import android.view.WindowInsets
import android.view.accessibility.AccessibilityManager
import android.webkit.URLUtil

import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.graphics.luminance
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.getInstallerPackageNameNew
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.manager.isSamePerson
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.service.HuaweiMessageService
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.ByteArrayFetcher
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.widgets.appwidget.AppWidgetDetails
import com.Renrivo.android.utils.thread.TaskExecutor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves three roles: process lifecycle observer (registered through ProcessLifecycleOwner in
 * onCreate), callback target for the GoogleApiClient it builds, and Coil's ImageLoaderFactory. The
 * three GoogleApiClient callbacks below have empty bodies, so connection results are not acted on
 * here.
 */
class SlitteApp : Application(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LifecycleObserver, ImageLoaderFactory {

    /**
     * Companion members are static, shared by the whole process and alive as long as it is. Only
     * the isAppForeground getter and the currentTappId accessors are synchronized. Helpers that
     * use appContext!! throw if they are called before onCreate has set it, while the null-safe
     * ones return defaults instead.
     */
    companion object {
        /**
         * Fixed prefix that bleServiceUuid completes with the hex form of the six-character setup
         * key.
         */
        private const val SERVICE_UUID = "7a3e7a72-5bdb-405c-bc19-"
        /**
         * Preference key for a random UUID that onCreate creates once, when the key is absent, and
         * never replaces afterwards.
         */
        const val PREF_BLE_SCAN_UNIQUE_DEVICE_ID = "PREF_BLE_SCAN_UNIQUE_DEVICE_ID"

        val TAG = SlitteApp::class.java.name

        @set:JvmName("setHotCardsCheckedProperty")
        var hotCardsChecked = false

        fun setHotCardsChecked(checked: Boolean) {
            hotCardsChecked = checked
        }

        /**
         * onCreate compares this threshold with the current WebView provider's longVersionCode,
         * and sets the safe-browsing allowlist only for providers strictly above it.
         */
        private const val minWebViewVersionForSafeBrowsing = 48_44_08_80_0L
        /**
         * Matches the dot-stripped version of the com.android.chrome package, as produced by
         * getWebviewVersion, against three fixed codes. When that lookup fails the code is 0,
         * which matches none of them. Each call queries the package manager again and overwrites
         * the cached webviewVersionCode.
         */
        fun isWebViewWithKnownCachingIssues(): Boolean {
            val webViewVersionCode: Long = getWebviewVersion()
            if (webViewVersionCode == 7_50_37_70_67L) {
                return true
            }
            if (webViewVersionCode == 7_50_37_70_89L) {
                return true
            }
            return webViewVersionCode == 7_50_37_70_101L
        }

        fun getMinWebViewVersionForSafeBrowsing(): Long {
            return minWebViewVersionForSafeBrowsing
        }

        /**
         * Null means the value has not been loaded yet; isEnableSlidingQrScanner fills it from
         * preferences on its first read.
         */
        private var enableSlidingQrScanner: Boolean? = null

        fun setEnableSlidingQrScanner(_enableSlidingQrScanner: Boolean?) {
            enableSlidingQrScanner = _enableSlidingQrScanner
            // The preference write unwraps the argument with !!, so callers must pass a non-null
            // value.
            Preferences.setPreference(appContext, "PREF_ENABLE_SLIDING_SCANNER", _enableSlidingQrScanner!!)
        }

        fun isEnableSlidingQrScanner(): Boolean? {
            // Lazy load: the stored value, or false when none is stored, is cached after the first
            // read. A later preference change made without this setter is therefore not seen.
            if (enableSlidingQrScanner == null) {
                enableSlidingQrScanner = Preferences.getPreference(appContext, "PREF_ENABLE_SLIDING_SCANNER", false)
            }
            return enableSlidingQrScanner
        }

        @Volatile
        @get:JvmName("isAppForegroundProperty")
        var isAppForeground = false
            @Synchronized get

        fun isAppForeground() = isAppForeground

        /**
         * Set to true on ON_STOP and back to false at the end of ON_START. setAppFromBackground
         * also mirrors the value into the PREF_APP_APP_FROM_BACKGROUND preference.
         */
        private var m_appFromBackground = false

        /**
         * Cache for deviceLanguage, filled on its first read.
         */
        private var m_sDeviceLanguage: String? = null

        /**
         * False both when the client has not been built yet (before onCreate) and when it is built
         * but not connected.
         */
        fun isGoogleApiClientConnected(): Boolean = googleApiClient?.isConnected ?: false

        /**
         * Stays 0 until getMyChaynsBottomNavigationTapps runs. From then on it holds how many 70dp
         * items fit across the activity width.
         */
        private var maxNumberOfItems: Int = 0

        fun isGooglePlayServicesAvailable(): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // Uses appContext!!, so a call before onCreate throws instead of returning false.
            return googleApiAvailability.isGooglePlayServicesAvailable(appContext!!) == ConnectionResult.SUCCESS
        }

        fun getGooglePlayServiceVersion(): Int {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            return googleApiAvailability.getApkVersion(appContext!!)
        }

        fun isDebug(): Boolean {
            // The build-type literal checked here is "release", which contains neither substring,
            // so this returns false. isDevelopment, canWebViewDebugging and the "internal" suffix
            // of the user-agent helpers all reach the same result from the same literal.
            if ("release".lowercase(Locale.ROOT).contains("hockeyapp") || "release".lowercase(Locale.ROOT).contains("debug")) {
                return true
            }
            return false
        }

        fun isDevelopment(): Boolean {
            return "release".lowercase(Locale.ROOT).contains("debug")
        }

        fun isBluetoothAvailable(): Boolean {
            // Returns false when the device has no adapter, no app context is set yet, or BLE is
            // not a system feature. Otherwise the result is whether the adapter is switched on.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false

            val androidContextPackageManager =
                appContext?.packageManager ?: return false

            return if (androidContextPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                bluetoothAdapter.isEnabled
            else false
        }

        fun isProductDevice(): Boolean {
            // Compares this device's identifier against a fixed list. isKnownDeviceId skips the
            // empty entry and ignores case.
            return isKnownDeviceId("f1b125f1ff77ad0c", "53386b9c435c8339", "", "fcd53a4eac697e16", "3e60a972c6b1f52a")
        }

        fun isInstalledFromStore(): Boolean {
            // True when the installer package name contains either store package name. False when
            // no installer is known or appContext is unset.
            val source = getStorePackageName()
            return source?.contains("com.android.vending") == true || source?.contains("com.amazon.venezia") == true
        }

        fun getTargetSdkVersion(): Int? {
            return appContext?.applicationInfo?.targetSdkVersion
        }

        fun isAtLeastTargetSdkAndroid12(): Boolean {
            // True only for a known target SDK of 31 (S) or higher; an unknown target, when
            // appContext is unset, gives false.
            return getTargetSdkVersion() != null && getTargetSdkVersion()!! >= Build.VERSION_CODES.S
        }

        fun isAtLeastAndroid12() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        fun isAtLeastAndroid13() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

        fun getStorePackageName(): String? {
            val packageManager = appContext?.packageManager ?: return null
            // isInstalledFromStore and installerSource both derive their results from this value.
            return packageManager.getInstallerPackageNameNew(appContext!!.packageName)
        }

        /**
         * @return true if the app came from background
         */
        fun isAppFromBackground(): Boolean {
            return m_appFromBackground
        }

        /**
         * set the status if the app came from background
         */
        fun setAppFromBackground(_value: Boolean) {
            // Updates the in-memory flag and saves it, so the value survives the process.
            m_appFromBackground = _value

            Preferences.setPreference(appContext, "PREF_APP_APP_FROM_BACKGROUND", _value)
        }

        fun isHighTextContrastEnabled(): Boolean {
            // Calls isHighTextContrastEnabled on AccessibilityManager by reflection, using the
            // first public method with that name. A null or non-Boolean result, or an
            // IllegalAccess or InvocationTarget failure, counts as off.
            try {
                val accessibilityManager =
                    appContext!!.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
                for (m in accessibilityManager!!.javaClass.methods) {
                    if (m.name == "isHighTextContrastEnabled") {
                        val enabled = m.invoke(accessibilityManager)
                        // In case the method is not available. May be null or
                        // different type of value.
                        return if (enabled == null || enabled !is Boolean) {
                            false
                        } else enabled
                    }
                }
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            } // Here: assume the method was not available.
            return false
        }

        fun isTablet(): Boolean {
            // Reads the isTablet boolean resource, which resource qualifiers select per device. It
            // is false when there is no context.
            return appContext?.resources?.getBoolean(R.bool.isTablet) ?: false
        }

        @get:JvmName("isPlayStreamProperty") @set:JvmName("isPlayStreamPropertySet") var isPlayStream = false
        fun isPlayStream(): Boolean {
            return isPlayStream
        }

        fun setPlayStream(isPlayStream: Boolean) {
            this.isPlayStream = isPlayStream
        }

        private var isDeleteBeaconNoti = false
        fun isDeleteBeaconNoti(): Boolean {
            return isDeleteBeaconNoti
        }

        fun setDeleteBeaconNoti(isDeleteBeaconNoti: Boolean) {
            this.isDeleteBeaconNoti = isDeleteBeaconNoti
        }

        private var isShownBeaconNoti = false
        fun isShownBeaconNoti(): Boolean {
            return isShownBeaconNoti
        }

        private var isCustomTabsOpened = false

        fun isCustomTabsOpened(): Boolean {
            return isCustomTabsOpened
        }

        fun setCustomTabsOpened(customTabsOpened: Boolean) {
            isCustomTabsOpened = customTabsOpened
        }

        /**
         * Holds the last list computed by getMyChaynsBottomNavigationTapps, which overwrites it on
         * every call.
         */
        @get:JvmName("chaynsBottomTabsProperty") @set:JvmName("chaynsBottomTabsPropertySet") var chaynsBottomTabs: ArrayList<com.Renrivo.android.slitte.data.model.Tab>? = null
        fun getChaynsBottomTabs(): java.util.ArrayList<com.Renrivo.android.slitte.data.model.Tab>? {
            return chaynsBottomTabs
        }

        fun setChaynsBottomTabs(chaynsBottomTabs: ArrayList<com.Renrivo.android.slitte.data.model.Tab>?) {
            this.chaynsBottomTabs = chaynsBottomTabs
        }

        /**
         * Overflow tabs stored by myChaynsMoreViewTapps. That method stores a list here even when
         * building it fails, in which case the list may be empty.
         */
        private var extraTabsList: ArrayList<com.Renrivo.android.slitte.data.model.Tab>? = null
        fun getExtraTabsList(): java.util.ArrayList<com.Renrivo.android.slitte.data.model.Tab>? {
            return extraTabsList
        }

        fun setExtraTabsList(extraTabsList: ArrayList<com.Renrivo.android.slitte.data.model.Tab>?) {
            this.extraTabsList = extraTabsList
        }

        /**
         * Server URLs keyed by site id. The map is empty until setDavidServers runs, and while it
         * is empty getDefaultDavidServerUrls reads the saved copy instead.
         */
        private var serversMap: Map<String, String> = HashMap()
        fun getServersMap(): Map<String, String> {
            return serversMap
        }

        fun setServersMap(serversMap: Map<String, String>) {
            this.serversMap = serversMap
        }

        /**
         * Starts as an empty list and is replaced by the saved list in onCreate.
         * saveAppWidgetListPref writes the in-memory list back.
         */
        @get:JvmName("appWidgetArrayProperty") @set:JvmName("appWidgetArrayPropertySet") var appWidgetArray: ArrayList<AppWidgetDetails>? = ArrayList()
        fun getAppWidgetArray(): ArrayList<AppWidgetDetails>? {
            return appWidgetArray
        }

        fun setAppWidgetArray(appWidgetArray: ArrayList<AppWidgetDetails>?) {
            this.appWidgetArray = appWidgetArray
        }

        /**
         * Built in onCreate with the location API. The connection callbacks in this class are
         * empty.
         */
        @get:JvmName("googleApiClientProperty") @set:JvmName("googleApiClientPropertySet") var googleApiClient: GoogleApiClient? = null
        fun getGoogleApiClient(): GoogleApiClient? {

            return googleApiClient
        }

        /**
         * Name of the SharedPreferences file and key that hold the server map.
         * saveDavidServersPref and getDavidServersPref both read these names, so changing them
         * through the setters moves where data is written and where it is looked up.
         */
        private var DAVID_SERVERS_LIST: String = "DAVID_SERVERS_LIST"
        private var DAVID_SERVERS: String = "DAVID_SERVERS"

        /**
         * Same pairing for the widget list: saveAppWidgetListPref and getAppWidgetListPref use
         * this file name and key.
         */
        private var APP_WIDGET_LIST: String = "APP_WIDGET_LIST"
        private var APP_WIDGETS: String = "APP_WIDGETS"

        /**
         * bleServiceUuid only builds a UUID when this key has exactly six characters; any other
         * length gives null.
         */
        private var setupKey: String? = null

        @get:JvmName("firstTappIdProperty") @set:JvmName("firstTappIdPropertySet") var firstTappId = 393112

        fun getDAVID_SERVERS_LIST(): String {

            return DAVID_SERVERS_LIST
        }

        fun setDAVID_SERVERS_LIST(DAVID_SERVERS_LIST: String) {
            this.DAVID_SERVERS_LIST = DAVID_SERVERS_LIST
        }

        fun getDAVID_SERVERS(): String {
            return DAVID_SERVERS
        }

        fun setDAVID_SERVERS(DAVID_SERVERS: String) {
            this.DAVID_SERVERS = DAVID_SERVERS
        }

        fun getAPP_WIDGET_LIST(): String {
            return APP_WIDGET_LIST
        }

        fun setAPP_WIDGET_LIST(APP_WIDGET_LIST: String) {
            this.APP_WIDGET_LIST = APP_WIDGET_LIST
        }

        fun getAPP_WIDGETS(): String {
            return APP_WIDGETS
        }

        fun setAPP_WIDGETS(APP_WIDGETS: String) {
            this.APP_WIDGETS = APP_WIDGETS
        }

        val appCenterAppSecret: String
            get() = if (!isDebug()) {
                "YOUR_APP_CENTER_APP_SECRET"
            } else appContext!!.getString(R.string.app_center_app_secret)
        val appName: String
            get() = appContext?.getString(R.string.app_name) ?: ""

        /**
         * Set at the start of onCreate. Code that runs before that sees null here.
         */
        @get:JvmName("appContextProperty")
        var appContext: Context? = null

        fun getAppContext() = appContext

        fun getSetupKey(): String? {
            return setupKey
        }

        fun setSetupKey(setupKey: String?) {
            this.setupKey = setupKey
        }

        fun getFirstTappId(): Int {
            return firstTappId
        }

        fun setFirstTappId(firstTappId: Int) {
            this.firstTappId = firstTappId
        }

        /**
         * Returns the language as string
         *
         * @return display language of the default locale
         */
        val deviceLanguage: String?
            get() {
                Log.v(TAG, "getDeviceLanguage")
                // The display language is read once and then cached, so a later locale change is
                // not reflected. hasEnvironmentChanged, by contrast, reads Locale every time it
                // runs.
                if (m_sDeviceLanguage == null) {
                    m_sDeviceLanguage = Locale.getDefault().displayLanguage
                }
                return m_sDeviceLanguage
            }

        /**
         * Returns the capitalized device name
         *
         * @return manufacturer and model of the device
         */
        fun getDeviceName() = deviceName

        @get:JvmName("deviceNameProperty")
        val deviceName: String
            get() {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                // When the model starts with the manufacturer (case-sensitive), only the model is
                // capitalised. Otherwise the capitalised manufacturer is placed in front and the
                // model is left as it is. Example: manufacturer "foo" and model "Bar 1" give "Foo
                // Bar 1".
                return if (model.startsWith(manufacturer)) {
                    capitalize(model)
                } else capitalize(manufacturer) + " " + model
            }

        val installerSource: String?
            get() {
                // No known installer gives "cloud". The Play Store package gives null, the other
                // store package gives a short fixed label, and any other installer is returned as
                // its package name.
                val storePackageName: String = getStorePackageName() ?: return "cloud"

                return if (storePackageName.contains("com.android.vending")) {
                    null
                } else if (storePackageName.contains("com.amazon.venezia")) {
                    "amazon"
                } else storePackageName
            }

        // property forms, as the callers read these getters
        @get:JvmName("siteIDProperty") val siteID get() = getSiteID()
        @get:JvmName("userAgentProperty") val userAgent get() = getUserAgent()
        @get:JvmName("defaultServerProperty") val defaultServer get() = getDefaultServer()
        @get:JvmName("defaultBrowserProperty") val defaultBrowser get() = getDefaultBrowser()
        @get:JvmName("screenHeightProperty") val screenHeight get() = getScreenHeight()
        @get:JvmName("defaultColorSchemeColorProperty") val defaultColorSchemeColor get() = getDefaultColorSchemeColor()
        @get:JvmName("appWidgetListPrefProperty") val appWidgetListPref get() = getAppWidgetListPref()
        @get:JvmName("myChaynsBottomNavigationTappsProperty") val myChaynsBottomNavigationTapps get() = getMyChaynsBottomNavigationTapps()
        @get:JvmName("isDebugProperty") val isDebug get() = isDebug()
        @get:JvmName("isAppFromBackgroundProperty") val isAppFromBackground get() = isAppFromBackground()
        @get:JvmName("isInstalledFromStoreProperty") val isInstalledFromStore get() = isInstalledFromStore()
        @get:JvmName("isHighTextContrastEnabledProperty") val isHighTextContrastEnabled get() = isHighTextContrastEnabled()
        @get:JvmName("isEnableSlidingQrScannerProperty") val isEnableSlidingQrScanner get() = isEnableSlidingQrScanner()

        /**
         * True in the build of the chayns app itself, false in a site's own app.
         */
        fun isChaynsApp() = BuildConfig.FLAVOR == "chayns"

        fun setStatusBarColor(activity: Activity, color: Int) {
            activity.window.statusBarColor = color
        }

        fun setStatusBarTextColor(activity: Activity, darkMode: Boolean) {
            // A light status-bar appearance means dark icons, so dark mode asks for light icons
            // and vice versa.
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = !darkMode
        }

        fun getSiteID(): String {
            // Joins two string resources with a hyphen.
            return appContext?.getString(R.string.site_id1) + "-" + appContext?.getString(R.string.site_id2)
        }

        private var defaultServerSiteId: String? = null

        /**
         * Order of precedence: the saved PREF_LAST_DAVID3_SERVER value, then the in-memory value
         * from setDefaultServer, then an empty string.
         */
        fun getDefaultServer(): String {
            val serverSiteId = Preferences.getPreference(appContext, "PREF_LAST_DAVID3_SERVER", null as String?)
            val defaultDavidServerId = serverSiteId
                    ?: defaultServerSiteId
            return defaultDavidServerId ?: ""
        }

        fun setDefaultServer(server: String?) {
            defaultServerSiteId = server
            Preferences.setPreference(appContext, "PREF_LAST_DAVID3_SERVER", server)
        }

        fun getDefaultBrowser(): String? {
            val log = LogData()
            var pkgAppsWithBrowser: List<ResolveInfo>

            var packageInfo: PackageInfo? = null
            val defaultBrowserName = "com.android.chrome"

            val pm = appContext!!.packageManager
            try {
                // A missing package makes getPackageInfo throw; the exception is caught and
                // logged, and the lookup then falls through to the handler search.
                packageInfo = pm.getPackageInfo(defaultBrowserName, 0)
            } catch (e: Exception) {
                Log.w(TAG, "Could not get chrome as default browser")
            }
            // The package is only used when it is installed and its application is enabled.
            if (packageInfo != null &&
                    packageInfo.applicationInfo?.enabled == true) {
                log.add("defaultChrome", true)
                return defaultBrowserName
            }
            log.add("defaultChrome", false)
            // Get all apps that can handle VIEW intents.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://google.de"))
            val viewHandlers = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            val packageName = appContext?.packageName
            // Only the first handler decides the result. If it belongs to another package that
            // package is returned, otherwise the first handler of another package is.
            for (resolveInfo in viewHandlers) {
                if (!resolveInfo.activityInfo.packageName.equals(packageName)) {
                    return resolveInfo.activityInfo.packageName
                } else {
                    pkgAppsWithBrowser = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (info3 in pkgAppsWithBrowser) {
                        if (!info3.activityInfo.packageName.equals(packageName)) return info3.activityInfo.packageName
                    }
                    return null
                }
            }
            return null
        }

        /**
         * The value -2 is the one setCurrentScreenOrientation(activity, orientation) treats as
         * "follow the system rotation setting".
         */
        @get:JvmName("currentScreenOrientationProperty") @set:JvmName("currentScreenOrientationPropertySet") var currentScreenOrientation = -2
        fun getCurrentScreenOrientation(): Int {
            return currentScreenOrientation
        }

        fun setCurrentScreenOrientation(CURRENT_SCREEN_ORIENTATION: Int) {
            currentScreenOrientation = CURRENT_SCREEN_ORIENTATION
        }

        /**
         * @return the ID of the current chayns tapp
         */
        @Volatile
        @get:JvmName("currentTappIdProperty") @set:JvmName("currentTappIdPropertySet") var currentTappId = -1
        /**
         * The synchronized accessors lock the companion object. They return the initial -1 until a
         * tapp id has been set.
         */
        @Synchronized
        fun getCurrentTappId(): Int {
            return currentTappId
        }

        /**
         * set the ID of the current chayns tapp
         */
        @Synchronized
        fun setCurrentTappId(CURRENT_TAPP_ID: Int) {
            currentTappId = CURRENT_TAPP_ID
        }

        fun getMaxNumberOfItems(): Int {
            return maxNumberOfItems
        }

        fun getScreenHeight(): Int {
            // Uses the system resources' display metrics, which describe the display rather than
            // the app window. getScreenWidth(Activity) measures the window instead.
            val metrics = Resources.getSystem().displayMetrics
            return metrics.heightPixels
        }

        fun getHuaweiServicesVersionCode(): Int {
            // Returns -1 both when the services are unavailable and when any exception occurs
            // while asking for the version.
            return try {
                if (!HuaweiMessageService.isHuaweiServicesAvailable()) return -1
                HuaweiMessageService.getHuaweiServicesVersionCode()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Failed getting HMS versioncode")
                -1
            }
        }

        fun getDefaultColorSchemeColor(): Int {
            // A theme color from SettingsManager wins over the built-in mapping. Without one, the
            // colorsheme integer resource picks a fixed color, for example 5 gives "#37913C", and
            // unknown ids give grey.
            var defaultColor: String? = SettingsManager.getINSTANCE(appContext).getThemeColor()
            if (defaultColor == null) {
                defaultColor =
                        when (appContext!!.resources.getInteger(R.integer.colorsheme)) {
                            4 -> "#0055A4"
                            5 -> "#37913C"
                            6 -> "#AC0000"
                            7 -> "#836849"
                            8 -> "#ff811a"
                            9 -> "#5E4883"
                            10 -> "#707FAF"
                            11 -> "#009EE0"
                            else -> "#6E6E6E"
                        }
            }
            // A stored PREF_COLOR_TEST color overrides everything above; the chosen color is used
            // only as that preference's default.
            return Preferences.getPreference(appContext, "PREF_COLOR_TEST", Color.parseColor(defaultColor))
        }

        fun getChaynsAppStatusbarColor(): Int {
            return try {
                // Alpha 0 with full red, green and blue: fully transparent white. The resource
                // color, or 0 without a context, is the fallback if this throws.
                Color.argb(0f, 1f, 1f, 1f)
            } catch (e: Exception) {
                e.printStackTrace()
                if (appContext != null) ContextCompat.getColor(appContext!!, R.color.chayn_app_statusbar_color) else 0
            }
        }

        fun getStatusBarHeight(): Int {
            var result = 0
            // Looks up the platform's status_bar_height dimension by name. The result is 0 when
            // the identifier or the context is missing.
            val resourceId = appContext?.resources?.getIdentifier("status_bar_height", "dimen", "android") ?: 0
            if (resourceId > 0) {
                result = appContext?.resources?.getDimensionPixelSize(resourceId) ?: 0
            }
            return result
        }

        fun getNavigationBarHeight(context: Activity): Int {
            var result = 0
            val resourceId = context.resources?.getIdentifier("navigation_bar_height", "dimen", "android") ?: 0
            // The height only counts when hasNavigationBar detects a bar; a missing resource or no
            // bar gives 0.
            if (resourceId > 0 && hasNavigationBar(context)) {
                result = context.resources?.getDimensionPixelSize(resourceId) ?: resourceId
            }
            return result
        }

        fun getStatusBarHeightNew(activity: Activity?): Int {
            val rectangle = Rect()
            // Without an activity window this falls back to the resource height. In multi-window
            // mode it returns 0; otherwise it returns the top of the window's visible frame, which
            // is where the status bar ends.
            val window = activity?.window ?: return getStatusBarHeight()
            return if (activity.isInMultiWindowMode) 0
            else {
                window.decorView.getWindowVisibleDisplayFrame(rectangle)
                return rectangle.top
            }
        }

        /**
         * Set from System.currentTimeMillis on every ON_START, including the first one.
         */
        var lastTimeAppForegrounded: Long = 0
            private set
        private var webviewVersionCode: Long = 0
        fun getWebviewVersion(): Long {
            // Reads the com.android.chrome package, which need not be the current WebView
            // provider. It removes the dots from versionName, trims whitespace and parses the
            // digits, so "12.3.45" becomes 12345. A missing package, a null versionName (an empty
            // string does not parse) or any other non-digit text leaves 0.
            val packageManager = appContext!!.packageManager
            val info: PackageInfo?
            var versionCode = 0L
            try {
                info = packageManager.getPackageInfo("com.android.chrome", 0)
                val version = info.versionName
                val str = (version ?: "").replace(".", "")
                var i = 0
                var z = false
                var length = str.length - 1
                // trim whitespace on both ends
                while (i <= length) {
                    val z1 = if (!z) i else length
                    val equal = str[z1] <= ' '
                    if (z) {
                        if (!equal) break
                        length--
                    } else if (equal) {
                        i++
                    } else {
                        z = true
                    }
                }
                versionCode = java.lang.Long.parseLong(str.subSequence(i, length + 1).toString())
            } catch (e: Exception) {
            }
            webviewVersionCode = versionCode
            return webviewVersionCode
        }

        @JvmOverloads
        fun isDarkModeOn(context: Context?, useLocationColorMode: Boolean = true): Boolean {
            // Falls back from the given context to appContext; with neither, the answer is false.
            var ctx: Context = context ?: appContext ?: return false
            // When called with SlitteActivity while IntercomThreadActivity.instance is shown, the
            // configuration of that thread activity is used instead.
            if (ctx is SlitteActivity) {
                val threadActivity = IntercomThreadActivity.instance
                if (threadActivity != null && threadActivity.isShown) {
                    ctx = threadActivity
                }
            }
            // When useLocationColorMode is true, the colorMode of the open location fragment
            // overrides the system setting. Without such a fragment, the night bits of the chosen
            // context's uiMode decide.
            val mode = if (SlitteActivity.instance != null) (SlitteActivity.instance?.navigationManager?.openChaynsLocationFragment?.colorMode) else null
            return if (useLocationColorMode && mode != null) {
                mode === ColorManager.MODE.DARK
            } else ctx.resources.configuration.uiMode and UI_MODE_NIGHT_MASK == UI_MODE_NIGHT_YES
        }

        fun isDeviceRotationEnabled(activity: Activity?): Boolean {
            if (activity == null) return false
            var sensorEnabled = false
            try {
                // The system auto-rotate setting is 1 when it is on; a missing setting counts as
                // off.
                sensorEnabled = Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 1
            } catch (e: Settings.SettingNotFoundException) {
            }
            return sensorEnabled
        }

        fun getNavigationBarOffset(activity: Activity): Int {
            // A navigation bar of 40dp or more counts as gesture navigation here. Example: 126px
            // at density 2.75 is 45dp, so the offset is 0. With no bar (0dp), a matching Pixel
            // gets 18dp, which is 49px.
            val isGestureNavigationActive = (getNavigationBarHeight(activity) / activity.resources.displayMetrics.density).toInt() >= 40
            // The offset applies only when the manufacturer string is exactly "Google" and the
            // model contains "Pixel" in any case; every other device gets 0.
            if (Build.MANUFACTURER == "Google" && Build.MODEL.contains("Pixel", ignoreCase = true)) {
                if (!isGestureNavigationActive) {
                    return (18 * activity.resources.displayMetrics.density).toInt()
                }
            }
            return 0
        }

        fun setActivityRotation(activity: Activity?) {
            if (activity == null) return
            if (isDeviceRotationEnabled(activity)) {
                // SENSOR follows the device sensor when auto-rotate is on; LOCKED keeps the
                // current orientation when it is off.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }
        }

        fun setSystemBarTexColorDependingOnColor(activity: Activity?, backgroundColor: Int) {
            val window = activity?.window ?: return
            val decorView = window.decorView ?: return
            // The Compose luminance of the ARGB int decides. A value of 0.6 or more, for example
            // white at 1.0, asks for dark system icons; darker colors, for example black at 0, ask
            // for light icons.
            val useDarkSystemIcons = androidx.compose.ui.graphics.Color(backgroundColor).luminance() >= 0.6f
            // From API 30 on, the insets controller sets the appearance of both bars; older
            // versions edit the deprecated systemUiVisibility flags below.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowCompat.getInsetsController(activity.window, decorView).isAppearanceLightNavigationBars = useDarkSystemIcons
                WindowCompat.getInsetsController(activity.window, decorView).isAppearanceLightStatusBars = useDarkSystemIcons
            } else {
                // When dark icons are used, these two flags are added to the existing visibility
                // flags. The light branch clears only these two bits.
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility = if (useDarkSystemIcons) {
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
                }
            }
        }

        /**
         * Check if Google Play Services are available
         *
         * @return true if Google Play Services is available or false
         */
        fun checkGooglePlayAvailability(): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // The warning is logged only during app start, that is while m_isAppStart is true,
            // between onCreate and the first ON_START.
            return if (googleApiAvailability.isGooglePlayServicesAvailable(appContext!!) == ConnectionResult.SUCCESS) {
                true
            } else {
                if (m_isAppStart) {
                    Log.w(TAG, "Missing Google Play Services")
                }
                false
            }
        }

        /**
         * True from onCreate until the first ON_START, which takes the start-only branch and
         * clears this flag.
         */
        private var m_isAppStart = false

        /**
         * Opens CustomTabs
         *
         * CustomTabs will open with the given URL and chrome as default browser
         */
        fun openCustomTabIntent(context: Context?, addBundle: Boolean, url: String?) {
            // A null context, an empty or null URL, or a missing appContext only logs an error and
            // opens nothing.
            if (context == null || TextUtils.isEmpty(url) || appContext == null) {
                Log.e(TAG, "openCustomTabIntent - missing params")
                return
            }

            val log = LogData()
            log.add("url", url)
            log.add("addBundle", addBundle)

            try {
                val tabIntent: CustomTabsIntent
                // The toolbar takes the current ColorManager toolbar color, and the custom
                // back-arrow bitmap replaces the default close icon.
                val toolbarColor = ColorManager.getINSTANCE().toolbar
                val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder(null)
                builder.setToolbarColor(toolbarColor)
                val closeButtonBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back)
                builder.setCloseButtonIcon(closeButtonBitmap)
                builder.setShowTitle(true)

                builder.setShareState(CustomTabsIntent.SHARE_STATE_ON)
                builder.setUrlBarHidingEnabled(true)
                tabIntent = builder.build()
                // The bearer header travels through Browser.EXTRA_HEADERS only when addBundle is
                // true and a token exists. Without a token the tab opens with no header and no
                // error.
                if (addBundle) {
                    val bundle = Bundle()
                    if (LoginManager.instance.getCurrentToken() != null) {
                        bundle.putString("Authorization", "Bearer " + LoginManager.instance.getCurrentToken())
                        tabIntent.intent.putExtra(Browser.EXTRA_HEADERS, bundle)
                    }
                }
                // Pins the intent to the package chosen by getDefaultBrowser. When that is null
                // the system chooses the handler.
                val browserName = getDefaultBrowser()
                if (browserName !== null) {
                    tabIntent.intent.setPackage(browserName)
                    tabIntent.launchUrl(context, Uri.parse(url))
                } else {
                    tabIntent.launchUrl(context, Uri.parse(url))
                }
                // Set only after launchUrl has returned without throwing.
                setCustomTabsOpened(true)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Log.w(TAG, e, "Failed openCustomTabIntent. ActivityNotFoundException", log)
                if (context is Activity) {
                    displayMissingBrowserDialog(context)
                } else {
                    val activeActivity = SlitteActivity.instance
                    if (activeActivity != null) {
                        displayMissingBrowserDialog(activeActivity)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Failed openCustomTabIntent", log)
            }
        }

        fun displayMissingBrowserDialog(currentActivity: Activity) {
            // Builds a dialog request as JSON text from localised strings. Gson parses it into a
            // generic object (maps and lists, with numbers as Double) for WebDialogWrapper, which
            // shows it with an empty callback.
            val missingBrowserDialogJsonString = "{" +
                    "\"callType\":178.0," +
                    "\"title\":\"" + TextStrings.ChaynsCalls.Call9.NoBrowserDialog.title + "\"," +
                    "\"message\":\"" + TextStrings.ChaynsCalls.Call9.NoBrowserDialog.message + "\"," +
                    "\"buttons\":[" +
                    "{" +
                    "\"text\": \"" + TextStrings.General.ok + "\", \"buttonType\": 1" +
                    "}" +
                    "]" +
                    "}"
            val gson = Gson()
            val o = gson.fromJson<Any>(missingBrowserDialogJsonString, Any::class.java)
            WebDialogWrapper.instance?.createWebDialog(currentActivity, { }, false, false, false, null, o, null, null)
        }


        fun resetTimeStamps() {
            val context = appContext
            // Called from onCreate after an environment change. It sets TabManager's timestamp and
            // each listed timestamp preference to the Int 0.
            TabManager.INSTANCE.timestamp = 0
            Preferences.setPreference(context, "background_picture_timestamp", 0)

            Preferences.setPreference(context, "PREF_ALBUMS_TIMESTAMP", 0)

            Preferences.setPreference(context, "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0)
            Preferences.setPreference(context, "app_background_timestamp", 0)
            Preferences.setPreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0)
            Preferences.setPreference(context, "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", 0)
            Preferences.setPreference(context, "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", 0)
            Preferences.setPreference(context, "splashscreen_picture_timestamp", 0)
            Preferences.setPreference(context, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS", 0)
            Preferences.setPreference(context, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS", 0)
        }


        suspend fun clearCacheFolder(dir: File): Int {
            // Runs on the IO dispatcher and deletes every regular file below dir, bottom-up; the
            // directories themselves remain. The sequence is lazy, so count() is what drives the
            // deletions, and the result counts files visited even when delete() returned false. A
            // non-directory argument returns 0 and is left untouched.
            return withContext(Dispatchers.IO) {
                var deletedCount = 0                              // initialize counter of deleted files
                if (dir.isDirectory) {
                    try {
                        return@withContext dir.walkBottomUp().filter { it.isFile }.map {
                            it.delete()
                            deletedCount++
                        }.count()
                    } catch (e: Exception) {
                        // On an exception partway through, deletedCount already counts the files
                        // handled before it, and that number is returned below.
                        Log.w("clearCacheFolder", e.localizedMessage)           // catch + log the error (if any)
                    }
                }
                deletedCount                    // return the total number of files that were deleted from cache folder
            }
        }

        // delete cached folders of the app
        fun clearCache(deleteAllData: Boolean = false) {
            // Fire-and-forget coroutine on Dispatchers.IO; the caller is not told when it
            // finishes. Each of the up to four passes has its own try, so a failure in one pass
            // does not stop the later ones, and failures are dropped without logging.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Pass 1 covers every entry of cacheDir. Plain files lying directly in
                    // cacheDir are skipped, because clearCacheFolder only handles directories.
                    var files = appContext!!.cacheDir.listFiles()
                    files?.forEach {
                        var deletedCount = clearCacheFolder(it)
                        Log.d("Cache CleanUp", "Folder: ${it.name} | $deletedCount")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                }
                try {
                    // Pass 2 covers entries named photos or thumbnails, or whose names contain
                    // "site". An entry is kept when its name exactly equals SITES_BASE_DIR plus
                    // the siteID of a page that TabManager knows.
                    var files = appContext!!.filesDir.listFiles()?.filter { file ->
                        // delete all folders containing sites which have never been called
                        !TabManager.INSTANCE.getPages().any { file.name == (Globals.Pages.SITES_BASE_DIR + it.siteID) }
                                && (file.name.equals("photos") || file.name.equals("thumbnails") || file.name.contains("site"))
                    }
                    files?.forEach {
                        var deletedCount = clearCacheFolder(it)
                        Log.d("Cache CleanUp", "Folder: ${it.name} | $deletedCount")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                }
                try {
                    // Pass 3 covers fixed folder names and name fragments in filesDir; only the
                    // files inside them are deleted.
                    var files = appContext!!.filesDir.listFiles()?.filter { file ->
                        // delete all folders of cached social media and request data
                        file.name.equals("t") || file.name.equals("tc") || file.name.contains("twitter")
                                || file.name.equals("v") || file.name.contains("vimeo")
                                || file.name.equals("y") || file.name.equals("yt") || file.name.contains("youtube")
                                || file.name.equals("volley")
                    }
                    files?.forEach {
                        var deletedCount = clearCacheFolder(it)
                        Log.d("Cache CleanUp", "Folder: ${it.name} | $deletedCount")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                }

                // Pass 4 runs only when deleteAllData is true. "picture_cache" is already matched
                // by contains("picture").
                if (deleteAllData) {
                    try {
                        var files = appContext!!.filesDir.listFiles()?.filter { file ->
                            file.name.equals("picture_cache")
                                    || file.name.contains("picture")
                        }
                        files?.forEach {
                            var deletedCount = clearCacheFolder(it)
                            Log.d("Cache CleanUp", "Folder: ${it.name} | $deletedCount")
                        }
                    } catch (e: Exception) {
                        e.localizedMessage
                    }
                }
            }
        }

        /**
         * Gives the same result as isDebug.
         */
        fun canWebViewDebugging() = isDebug()

        /**
         * Per-tapp strings keyed by tapp id. Both arrays are created on their first add, so gets
         * and removes before that do nothing and return null.
         */
        private var m_urlTappsCallbacks: SparseArray<String>? = null
        private var m_urlTappsParams: SparseArray<String>? = null

        fun getTappCallbacks(tappID: Int): String? {
            return m_urlTappsCallbacks?.get(tappID)
        }

        fun removeTappCallbacks(tappID: Int) {
            m_urlTappsCallbacks?.delete(tappID)
        }

        /**
         * Several callbacks for one tapp are joined with ';' in the order they were added, and
         * duplicates are kept. Example: adding "a" and then "b" stores "a;b".
         */
        fun addTappCallback(tappID: Int, callback: String) {
            if (m_urlTappsCallbacks == null) {
                m_urlTappsCallbacks = SparseArray()
            }
            val cbs = m_urlTappsCallbacks?.get(tappID)
            if (cbs == null) {
                m_urlTappsCallbacks?.put(tappID, callback)
            } else {
                m_urlTappsCallbacks?.put(tappID, "$cbs;$callback")
            }
        }

        fun getTappURLParam(_tappID: Int): String? {
            return m_urlTappsParams?.get(_tappID)
        }

        fun removeTappURLParam(_tappID: Int) {
            m_urlTappsParams?.delete(_tappID)
        }

        fun addTappURLParam(_tappID: Int, _param: String?) {
            val existingURLParams = getTappURLParam(_tappID)
            if (existingURLParams != null) {
                // The duplicate check removes '?' and '&' and compares as a substring. Example:
                // the existing "a=1&b=2" becomes "a=1b=2", so adding "?b=2" (stripped to "b=2") is
                // ignored.
                val rawURLParams = existingURLParams.replace("?", "").replace("&", "")
                val addedURLParams = _param?.replace("?", "")?.replace("&", "")
                if (addedURLParams != null && rawURLParams.contains(addedURLParams)) {
                    return
                }
            }

            if (m_urlTappsParams == null) {
                m_urlTappsParams = SparseArray()
            }

            // One leading '?' and then one leading '&' are stripped, so "?&c=3" becomes "c=3".
            var param: String? = _param
            if (param != null && param.isNotEmpty()) {
                if (param.startsWith("?")) {
                    param = param.substring(1)
                }

                if (param.startsWith("&")) {
                    param = param.substring(1)
                }
            }

            var prevParams = m_urlTappsParams?.get(_tappID)

            if (prevParams == null) {
                m_urlTappsParams?.put(_tappID, param)
            } else {
                // New params are appended with '&': "a=1" plus "c=3" gives "a=1&c=3".
                m_urlTappsParams?.put(_tappID, "$prevParams&$param")
            }
        }

        fun setCurrentScreenOrientation(activity: Activity?, orientation: Int) {
            // The value -2 reapplies the system rotation setting to the activity before it is
            // stored; any other value is only stored.
            if (activity != null && orientation == -2) {
                setActivityRotation(activity)
            }
            setCurrentScreenOrientation(orientation)
        }

        /**
         * Check if the device id is present in modelList
         *
         * @param modelList ids to check
         * @return id is known
         */
        private fun isKnownDeviceId(vararg modelList: String): Boolean {
            // nothing to compare against
            if (modelList.isEmpty()) {
                return false
            }

            val deviceId = DeviceIdentifier.getDeviceIdentifier(appContext)
            // no device id available
            if (deviceId == null || deviceId.isEmpty()) {
                return false
            }
            for (knownId in modelList) {
                // bypass empty entries
                if (knownId.isEmpty()) {
                    continue
                }
                // Identifiers are compared ignoring case.
                if (deviceId.equals(knownId, ignoreCase = true)) {
                    return true // found!
                }
            }
            return false // not found
        }

        fun getColorSchemeID(colorValue: Int): Int {
            // Drops alpha and formats the red, green and blue bytes as six upper-case hex digits.
            // Example: 0xFF37913C gives "#37913C", which maps to 5. The comparisons ignore case,
            // so "#ff811a" still matches "#FF811A". These are the colors that
            // getDefaultColorSchemeColor maps from ids 4 to 11; any other color, including its
            // grey fallback, gives 1.
            val colorCode = String.format("#%06X", 0xFFFFFF and colorValue)

            if (colorCode.equals("#0055A4", ignoreCase = true)) {
                return 4
            } else if (colorCode.equals("#37913C", ignoreCase = true)) {
                return 5
            } else if (colorCode.equals("#AC0000", ignoreCase = true)) {
                return 6
            } else if (colorCode.equals("#836849", ignoreCase = true)) {
                return 7
            } else if (colorCode.equals("#ff811a", ignoreCase = true)) {
                return 8
            } else if (colorCode.equals("#5E4883", ignoreCase = true)) {
                return 9
            } else if (colorCode.equals("#707FAF", ignoreCase = true)) {
                return 10
            } else if (colorCode.equals("#009EE0", ignoreCase = true)) {
                return 11
            }
            return 1
        }

        /**
         * Blocks the calling thread. An interruption ends the sleep early and is only printed.
         */
        fun sleep(milliseconds: Int) {
            try {
                Thread.sleep(milliseconds.toLong())
            } catch (ex: InterruptedException) {
                ex.printStackTrace()
            }
        }

        fun bleServiceUuid(): String? {
            // Example: the setup key "AB12cd" becomes "414231326364", which is appended to the
            // fixed prefix.
            return if (setupKey != null && (setupKey ?: "").length == 6) {
                SERVICE_UUID + toAscii(setupKey)
            } else null
        }

        /**
         * Each character becomes its char code in hex without padding, so six ASCII characters at
         * 0x10 or above give 12 digits, and a character below 0x10 gives a single digit.
         */
        private fun toAscii(str: String?) = StringBuilder().apply {
            str!!.toCharArray().forEach {
                append(Integer.toHexString(it.code))
            }
        }.toString()

        /**
         * Treats the gap between the real display height and the usable height as a navigation bar
         * only when that gap is larger than the status bar height. Example: real 2400, usable 2200
         * and status bar 80 give 200 > 80, so true.
         */
        fun hasNavigationBar(context: Context): Boolean {
            val statusBarHeight = getStatusBarHeight()
            val displayHelper = DisplayHelper(context)
            val realSize = displayHelper.realSize

            val size = displayHelper.size

            return realSize.y - size.y > statusBarHeight
        }

        fun getScreenWidth(): Int {
            val metrics = Resources.getSystem().displayMetrics
            return metrics.widthPixels
        }

        private var screenWidth = 0
        private var minItemWidth = 0
        private var restSpace = 0

        fun getMyChaynsBottomNavigationTapps(): ArrayList<Tab> {
            // Tabs hidden from the menu are removed before any counting.
            var tabs = ArrayList(PageManager.getInstance().navigationPageList.filter { !it.isHideFromMenu })
            // Needs SlitteActivity.instance; without one the !! throws, and myChaynsMoreViewTapps
            // catches that.
            screenWidth = getScreenWidth(SlitteActivity.instance!!)
            val metrics = Resources.getSystem().displayMetrics
            val px = (70 * metrics.density).toInt()
            minItemWidth = px

            restSpace = screenWidth - minItemWidth * tabs.size
            // The minimum item width is 70dp in pixels. Example: 1080px wide at density 2.625
            // gives 183px per item, and 1080/183 ≈ 5.9, so 5 items. maxNumberOfItems is updated as
            // a side effect.
            maxNumberOfItems = (screenWidth / minItemWidth.toFloat()).toInt()

            setChaynsBottomTabs(tabs)
            return tabs
        }

        private fun getScreenWidth(activity: Activity): Int {
            // From API 30 on, the width is the window bounds minus the left and right system-bar
            // insets. Older versions use the default display's metrics.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = activity.windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                    )
                windowMetrics.bounds.width() - insets.left - insets.right
            } else {
                val displayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                displayMetrics.widthPixels
            }
        }

        // get tabs after maxNumberOfItems => extraTabsList
        fun myChaynsMoreViewTapps(): ArrayList<Tab> {
            val filteredList: ArrayList<Tab> = ArrayList()
            try {
                // Calling this first also refreshes maxNumberOfItems and chaynsBottomTabs, which
                // the checks below depend on.
                val tabObjsList: ArrayList<Tab> = getMyChaynsBottomNavigationTapps()
                val numberOfTabs = tabObjsList.size
                // Fewer than five visible tabs never produce overflow tabs.
                if (numberOfTabs < 5) {
                    return filteredList
                }
                if (numberOfTabs > getMaxNumberOfItems()) {
                    // add the basic tab as first item
                    var basicTabObj = PageManager.getInstance().getNavigationItemById(-2)
                    if (basicTabObj == null) {
                        basicTabObj = PageManager.getInstance().getNavigationItemById(552789)
                    }
                    basicTabObj?.let { filteredList.add(it) }

                    // Starts one index before maxNumberOfItems, clamped to 0. Example: 8 tabs with
                    // a maximum of 5 take indices 4 to 7.
                    for (i in (getMaxNumberOfItems() - 1).coerceAtLeast(0) until tabObjsList.size) {
                        // A tab with either basic id is moved to the front; other tabs are
                        // appended unless they are hidden.
                        if (tabObjsList[i].getTappID() == -2 || tabObjsList[i].getTappID() == 552789) {
                            filteredList.add(0, tabObjsList[i])
                        } else if (!tabObjsList[i].isHideFromMenu) {
                            filteredList.add(tabObjsList[i])
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex, "Error while creating extraTabsList")
            } finally {
                // The list is stored even when an exception cut it short.
                setExtraTabsList(filteredList)
            }
            return filteredList
        }

        fun getUserAgent(): String {
            // Built from a fixed build number, the locationid integer resource and getSiteID. The
            // "internal" suffix depends on the same "release" literal as isDebug, so it is not
            // added.
            val userAgent: String = ("chayns/7214 (App; " + appContext!!.resources.getInteger(R.integer.locationid) + "; " + getSiteID() + ")")
            return if ("release".contains("hockeyapp") || "release".contains("debug")) {
                "$userAgent internal"
            } else userAgent
        }

        fun getAuthUserAgent(): String {
            // Adds the device model and Android release to the same fixed build numbers and site
            // id.
            val userAgent: String =
                "chayns/7.214 (App; " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; Build: 7214; " + getSiteID() + ")"

            return if ("release".contains("hockeyapp") || "release".contains("debug")) {
                "$userAgent internal"
            } else userAgent
        }

        fun getDavid3UserAgent(withInternal: Boolean): String {
            // Uses deviceName and the Android release. withInternal only matters together with the
            // same literal check as getUserAgent.
            val david3Ua: String = "david3smartclient/1073 (App; " + deviceName + "; Android " + Build.VERSION.RELEASE + "; Build 1073)"
            return if (withInternal && ("release".contains("hockeyapp") || "release".contains("debug"))) {
                "$david3Ua internal"
            } else david3Ua
        }

        fun faIconAsBitmap(_iconName: String, withShadow: Boolean, iconStyle: Iconify.FAIconStyle?): Bitmap? {
            val context = appContext
            var icon: Bitmap? = null
            try {
                val iconSize = context!!
                    .resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width)
                icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(icon)
                // The theme mode from SettingsManager is overridden when a PREF_DARK_MODE_TEST
                // preference exists: true means dark, false means light.
                var colorMode = SettingsManager.getINSTANCE(context).getThemeMode()
                if (Preferences.exists(context, "PREF_DARK_MODE_TEST")) {
                    colorMode = if (Preferences.getPreference(
                            context,
                            "PREF_DARK_MODE_TEST",
                            false
                        )
                    ) ColorManager.MODE.DARK else ColorManager.MODE.LIGHT
                }

                // With high text contrast on, dark mode gets black icons and light mode gets white
                // icons; otherwise both modes use ColorManager's bodyText color.
                val iconColor = if (colorMode === ColorManager.MODE.DARK) if (isHighTextContrastEnabled()) Color.BLACK else ColorManager.getINSTANCE().bodyText else if (isHighTextContrastEnabled()) Color.WHITE else ColorManager.getINSTANCE().bodyText
                val drawable = FAIconManager.getInstance(context).getIconDrawable(
                    context,
                    _iconName,
                    iconStyle,
                    context.resources.getDimension(R.dimen.bottom_navigation_icon_width).toInt(),
                    context.resources.getDimension(R.dimen.bottom_navigation_icon_height).toInt(),
                    iconColor,
                    withShadow,
                    0
                )

                // A null drawable makes !! throw, and the catch then returns the blank bitmap. An
                // exception before createBitmap, for example a missing context, returns null.
                drawable!!.draw(canvas)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return icon
        }

        /**
         * Upper-cases the first letter at the start and the first letter after each whitespace.
         * Non-letters in between are kept and do not reset the flag. Example: "foo 2bar" gives
         * "Foo 2Bar".
         */
        private fun capitalize(s: String): String {
            if (TextUtils.isEmpty(s)) {
                return s
            }
            val arr = s.toCharArray()
            var capitalizeNext = true
            val phrase = StringBuilder()
            for (c in arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c))
                    capitalizeNext = false
                    continue
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase.append(c)
            }
            return phrase.toString()
        }


        fun setDavidServers(_serversMap: Map<String, String>) {
            // Updates the in-memory map and saves it, so a later getDefaultDavidServerUrls finds
            // it after a restart.
            setServersMap(_serversMap)
            saveDavidServersPref()
        }

        fun getDefaultDavidServerUrls(_defaultServerSiteId: String?): String? {
            var serverList: Map<String, String>? = getServersMap()
            // A null saved map leaves serverList null, and the lookup below then yields null.
            if (serverList?.isEmpty() == true) {
                serverList = getDavidServersPref()
            }
            var finalServerUrlRaw = if (_defaultServerSiteId != null &&
                serverList != null &&
                serverList.isNotEmpty() &&
                serverList.containsKey(_defaultServerSiteId)
            ) {
                serverList[_defaultServerSiteId]
            } else {
                null
            }
            // A blank or missing entry only logs here; the value is nulled by the URL check below.
            if (finalServerUrlRaw.isNullOrBlank()) {
                val log = LogData()
                    .add("siteId", _defaultServerSiteId)
                if (serverList == null) {
                    log.add("serverList", "null")
                } else {
                    log.add("serverListSize", serverList.size)
                        .add("containsSiteId", serverList.containsKey(_defaultServerSiteId))
                }
                Log.w(TAG, "getDefaultDavidServerUrls is null or empty", log)
            }
            // isNetworkUrl is false for null and for text that is not http(s), so a missing entry
            // logs both warnings and returns null.
            if (!URLUtil.isNetworkUrl(finalServerUrlRaw)) {
                val log = LogData()
                    .add("siteId", _defaultServerSiteId)
                if (serverList == null) {
                    log.add("serverList", "null")
                } else {
                    log.add("serverListSize", serverList.size)
                        .add("containsSiteId", serverList.containsKey(_defaultServerSiteId))
                }
                Log.w(TAG, "getDefaultDavidServerUrls is not a valid network url", log)
                finalServerUrlRaw = null
            }
            return finalServerUrlRaw
        }

        fun updateAppLanguage() {
            val resources = appContext?.resources ?: return
            val configuration = Resources.getSystem().configuration
            val languages = ConfigurationCompat.getLocales(configuration)
            val displayMetrics = resources.displayMetrics
            // Only the language of the first system locale is kept, so a region such as en-GB
            // becomes en. With no system locale, setLocale receives null.
            resources.configuration.setLocale(
                languages.get(0)?.language?.let { language ->
                    Locale(language)
                }
            )
            // Applies the changed configuration to the app's own resources, using their current
            // display metrics.
            resources.updateConfiguration(resources.configuration, displayMetrics)
        }

        private fun saveDavidServersPref() {
            val gson = Gson()
            // The whole map is serialized as one JSON string under the configured key, replacing
            // the previous value.
            val json = gson.toJson(getServersMap())
            val sharedPrefs = appContext!!.getSharedPreferences(getDAVID_SERVERS(), Context.MODE_PRIVATE)
            sharedPrefs.edit().putString(getDAVID_SERVERS_LIST(), json).apply()
        }

        fun getDavidServersPref(): Map<String, String>? {
            val gson = Gson()
            val sharedPrefs = appContext?.getSharedPreferences(getDAVID_SERVERS(), Context.MODE_PRIVATE)
            val json = sharedPrefs?.getString(getDAVID_SERVERS_LIST(), null)
            val type: Type = object : TypeToken<HashMap<String?, String?>?>() {}.type
            // Returns null when nothing is stored, because Gson returns null for a null JSON
            // string.
            return gson.fromJson(json, type)
        }

        private fun getProcessName(context: Context?): String? {
            try {
                // Finds the running process whose pid matches this one. The result is null when
                // none matches, the service is missing, or a SecurityException is thrown.
                val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val runningApps = am?.runningAppProcesses
                return runningApps?.find {
                    it.pid == Process.myPid()
                }?.processName
            } catch (e: SecurityException) {
                Log.e(TAG, e, "Failed to get processName.", LogData().add("context", context != null))
            }
            return null
        }

        fun saveAppWidgetListPref() {
            val gson = Gson()
            // Serializes the current in-memory list, which may be null, and replaces the saved
            // copy asynchronously through apply.
            val json = gson.toJson(getAppWidgetArray())
            val sharedPrefs = appContext!!.getSharedPreferences(getAPP_WIDGETS(), Context.MODE_PRIVATE)
            sharedPrefs.edit().putString(getAPP_WIDGET_LIST(), json).apply()
        }

        fun getAppWidgetListPref(): ArrayList<AppWidgetDetails> {
            val gson = Gson()
            val sharedPrefs = appContext?.getSharedPreferences(getAPP_WIDGETS(), Context.MODE_PRIVATE)
            val json = sharedPrefs?.getString(getAPP_WIDGET_LIST(), null)
            val type: Type = object : TypeToken<ArrayList<AppWidgetDetails?>?>() {}.type
            // A missing saved value, or JSON "null", gives an empty list instead of null.
            return gson.fromJson(json, type) ?: ArrayList()
        }
    }


    override fun onConnected(bundle: Bundle?) {}

    override fun onConnectionSuspended(i: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
    override fun onCreate() {
        Log.v(TAG, "onCreate")
        super.onCreate()
        // Must happen first, since the companion helpers called below read appContext.
        appContext = applicationContext
        // The first ON_START checks this flag to take its start-only branch.
        m_isAppStart = true

        var webViewProvider: PackageInfo? = null
        var hasWebViewProvider = false

        // The provider is null when the device has no WebView package; the allowlist step below is
        // then skipped.
        webViewProvider = appContext?.let {
            WebViewCompat.getCurrentWebViewPackage(it)
        }
        hasWebViewProvider = webViewProvider != null

        // Registers this object for the process-wide ON_START and ON_STOP events handled by the
        // annotated methods below.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        checkGooglePlayAvailability()


        // The first call only checks for a change. After push data, cache and timestamps are
        // cleared, the second call stores the new version and language so that the next launch
        // sees no change. clearCache runs in the background and may still be running when onCreate
        // returns.
        if (hasEnvironmentChanged(false)) {
            MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas()
            clearCache()
            resetTimeStamps()
            hasEnvironmentChanged(true)
        }

        // Creates the BLE device id once per installation; later launches keep it.
        if (!Preferences.exists(applicationContext, PREF_BLE_SCAN_UNIQUE_DEVICE_ID)) {
            Preferences.setPreference(
                applicationContext,
                PREF_BLE_SCAN_UNIQUE_DEVICE_ID,
                UUID.randomUUID().toString()
            )
        }

        // The client is built here, but this class does not call connect on it.
        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()

        if (hasWebViewProvider) {
            try {
                // Needs a provider version strictly above the threshold and support for the
                // allowlist feature; any exception is logged and startup continues.
                if ((webViewProvider?.longVersionCode ?: -1L) > minWebViewVersionForSafeBrowsing
                    && WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ALLOWLIST)) {
                    WebViewCompat.setSafeBrowsingAllowlist(
                        mutableSetOf(
                            "static-cdn.example",
                            "app-platform.example",
                            "vendor.example",
                            "bootstrapcdn.com",
                            "image-cdn.example",
                            "image-cloud.example",
                            "stripe.com",
                            "stripe.network",
                            "mail-client.example"
                        ), null
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "setSafeBrowsingAllowlist exception")
            }
        }

        // Resets the camera preview's permanent mode on every process start.
        CameraPreview.resetPermanentMode(this)
        // The mail channels exist from the start, so they can be set before the first mail push.
        ChaynsFirebaseMessagingService.initAllNotificationChannel()

        isGooglePlayServicesAvailable()
        try {
            isGooglePlayServicesAvailable()
        } catch (ex1: Exception) {
            Log.d(TAG, ex1, "No ADM")
        } catch (ex2: NoClassDefFoundError) {
            Log.d(TAG, ex2, "No ADM")
        }

        // Logs the installer package name, which may be null, under "Source Name".
        Log.i(
            TAG,
            "Store Package Name",
            LogstashData()
                .add("Source Name", getStorePackageName())
        )

        // Restores the widget list saved by saveAppWidgetListPref.
        appWidgetArray = getAppWidgetListPref()
    }

    // true if the app version is new or the display language changed since the last stored state
    private fun hasEnvironmentChanged(update: Boolean): Boolean {
        // Uses the fixed version 7214; -1 means no version has been stored yet.
        val oldAppVersion = Preferences.getPreference(this, "PREF_OLD_APP_VERSION", -1)
        var environmentChanged = true
        val versionChanged = 7214 > oldAppVersion || oldAppVersion == -1
        val displayLanguage = Locale.getDefault().displayLanguage
        val oldAppLanguage = Preferences.getPreference(this, "PREF_OLD_APP_LANGUAGE", null as String?)
        // Only a stored language equal to the current one lets the version decide; a missing or
        // different language always counts as a change. Example: stored 7214 with the same
        // language gives false, while stored 7200 gives true.
        if (oldAppLanguage != null && oldAppLanguage == displayLanguage) {
            environmentChanged = versionChanged
        }
        // Writes the current version and language only when something changed and update is true.
        if (environmentChanged && update) {
            Preferences.setPreference(this, "PREF_OLD_APP_VERSION", 7214)
            Preferences.setPreference(this, "PREF_OLD_APP_LANGUAGE", displayLanguage)
        }
        return environmentChanged
    }

    /**
     * ON_STOP for the process arrives when the app's last visible activity stops. Logs are flushed
     * and token renewal stops while the app is in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        Log.d(TAG, "SlitteApp in background")

        isAppForeground = false
        setAppFromBackground(true)
        Log.flush()
        LoginManager.instance.stopRenewLoop()
    }

    /**
     * ON_START for the process arrives when the first activity becomes visible again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        lastTimeAppForegrounded = System.currentTimeMillis()

        // Every start after the first refreshes the state of the visible activity and of the
        // login.
        if (!m_isAppStart) {
            val activity = SlitteActivity.instance

            if (activity != null) {
                // The error header is shown exactly when no network is available.
                activity.showHideErrorHeader(!NetworkUtils.isNetworkAvailable())
                // Re-register push when the same-user state has changed
                if (!activity.isSamePerson() == Preferences.getPreference(activity, "PREF_INTERSOM_IS_SAME_USER", false)) {
                    // The push-registration request is started as a service from a background
                    // task.
                    TaskExecutor.executeAsynchronous { startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)) }
                }
                activity.restartBadgesSocket()
                activity.userManager?.fetchUser()
            }
            // Only logged-in users get the renew loop and the token checks.
            if (LoginManager.instance.isLoggedIn) {
                LoginManager.instance.startRenewLoop(true)
                LoginManager.instance.checkTokenRenew(true)
                LoginManager.instance.checkCurrentGuardedToken()
            }
        } else {
            // The first start only clears the start flag and checks token renewal.
            m_isAppStart = false

            LoginManager.instance.checkTokenRenew()
        }
        isAppForeground = true
        isAppFromBackground()
        // Clears the from-background flag and its preference copy once the foreground handling is
        // done.
        setAppFromBackground(false)
    }

    /**
     * Coil calls this factory for the app's default loader. It registers ByteArrayFetcher for
     * byte-array data and decoders for SVG and for the platform ImageDecoder.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(applicationContext)
        .componentRegistry {
            add(ByteArrayFetcher())
            add(SvgDecoder(applicationContext))
            add(ImageDecoderDecoder(applicationContext))
        }
        .build()

}

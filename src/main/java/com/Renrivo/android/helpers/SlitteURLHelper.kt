package com.Renrivo.android.helpers

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Patterns
import android.view.WindowManager
import android.webkit.URLUtil

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.extensions.addUrlParams
import com.Renrivo.android.extensions.fillPlaceholder
import com.Renrivo.android.extensions.fillUrlPlaceholder
import com.Renrivo.android.extensions.hasPlaceholder
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SlitteURLHelper {

    companion object {

        /**
         * Logging tag for every Log call here, taken from the fully qualified class name.
         */
        val TAG: String = SlitteURLHelper::class.java.name
        /**
         * The encoded domain is appended directly after "domain=", so this must stay the last
         * query parameter.
         */
        private const val chaynsCheckDomainUrl = "https://chaynssvc.renrivo.com/v0.5/domaininfo?select=siteid&domain="
        const val chaynsAppProtocolScheme = "chayns-6002108989://"
        private const val chaynsAppProtocolSelectTapp = "selectTapp"
        private const val chaynsAppProtocolSelectLocation = "selectLocation"

        /**
         * Skips all device, login and settings lookups when the URL has no placeholder and returns
         * it unchanged.
         */
        private fun replaceURLPlaceholder(url: String): String {
            if (!url.hasPlaceholder()) {
                return url
            }

            // Device Identifier
            var tid: String? = null
            // Without an app context the identifier stays null, and the ##udid## and ##tid##
            // tokens are left in the URL.
            if (SlitteApp.getAppContext() != null) {
                tid = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext())
            }

            // SiteId
            val siteID = "${SlitteApp.getAppContext()?.getString(R.string.site_id1)}-${SlitteApp.getAppContext()
                ?.getString(R.string.site_id2)}"

            // Appname
            var appName: String? = null
            try {
                // URL-encoded so that spaces or special characters in the location name can't
                // break the query string; if encoding fails, appName stays null and ##appname## is
                // kept.
                appName = URLEncoder.encode(SlitteApp.getAppContext()!!.getString(R.string.location_name), "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            // Lang
            val lang: String? = TobitTextLib.getAppLang()

            // Height
            var screenHeight: String? = null
            // On API 30 and later the size comes from the current window bounds in pixels; older
            // versions use DisplayHelper. Any exception leaves the value null, so the token
            // survives.
            try {
                val context = SlitteApp.getAppContext()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context != null) {
                    val windowMetrics = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    screenHeight = windowMetrics.currentWindowMetrics.bounds.height().toString()
                } else if (context != null) {
                    screenHeight = DisplayHelper(context).dimensions.height.toString()
                }
            } catch (e: Exception) {
            }

            // Width
            var screenWidth: String? = null
            try {
                val context = SlitteApp.getAppContext()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context != null) {
                    val windowMetrics = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    screenWidth = windowMetrics.currentWindowMetrics.bounds.width().toString()
                } else if (context != null) {
                    screenWidth = DisplayHelper(context).dimensions.width.toString()
                }
            } catch (e: Exception) {
            }


            // Where a value can't be found, most entries fall back to their own token, so the
            // placeholder stays visible instead of becoming empty. ##colorMode## and
            // ##deviceColorMode## always map to themselves. ##longitude## and ##latitude## fall
            // back to "-1.0". For ##color## the alpha byte is masked off, so 0xFF3366CC becomes
            // "3366CC". The username joins first and last name with a space when either is
            // non-empty: first "Ann" and last null give "Ann ".
            val replacers = arrayOf(
                Pair("##proflag##", "0"),
                Pair("##udid##", tid ?: "##udid##"),
                Pair("##tid##", tid ?: "##tid##"),
                Pair("##version##", "7214"),
                Pair("##appname##", appName ?: "##appname##"),
                Pair("##iosversion##", Build.VERSION.SDK_INT.toString()),
                Pair("##siteid##", siteID),
                Pair("##locationId##", SlitteApp.getAppContext()!!.resources.getInteger(R.integer.locationid).toString()),
                Pair("##facebookname##", LoginManager.instance.currentFirstName ?: ""),
                Pair("##FacebookUsername##", (if (TextUtils.isEmpty(LoginManager.instance.currentFirstName) &&
                                TextUtils.isEmpty(LoginManager.instance.currentLastName ?: "")
                            ) null else (LoginManager.instance.currentFirstName ?: "") + " " + (LoginManager.instance.currentLastName ?: ""))
                        ?: "##FacebookUsername##"),
                Pair("##fbtoken##", LoginManager.instance.FBAccessToken ?: "##fbtoken##"),
                Pair("##facebookid##", LoginManager.instance.FBID ?: "##facebookid##"),
                Pair("##fbPageId##", SettingsManager.getINSTANCE(SlitteApp.getAppContext()).facebookID
                        ?: "##fbPageId##"),
                Pair("##os##", "Android"),
                Pair("##colorscheme##", SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()).toString()),
                Pair("##personid##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null)
                        ?: "##personid##"),
                Pair("##displaysize##", (SlitteApp.getAppContext()?.let { StaticMethods.getDisplaySize(it).toString() })
                        ?: "##displaysize##"),
                Pair("##pro##", "0"),
                Pair("##longitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0")
                        ?: "-1.0"),
                Pair("##latitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0")
                        ?: "-1.0"),
                Pair("##tobituserid##", LoginManager.instance.currentTobitUserId.toString()),
                Pair("##color##", String.format("%06X", SlitteApp.getDefaultColorSchemeColor() and 0xFFFFFF)),
                Pair("##lang##", lang ?: "##lang##"),
                Pair("##fontid##", SettingsManager.getINSTANCE(SlitteApp.getAppContext()).font.toString()),
                Pair("##davidSiteId##", SlitteApp.getDefaultServer() ?: "##davidSiteId##"),
                Pair("##colorMode##", "##colorMode##"),
                Pair("##deviceColorMode##", "##deviceColorMode##"),
                Pair("##screenHeight##", screenHeight ?: "##screenHeight##"),
                Pair("##contentWidth##", screenWidth ?: "##contentWidth##")
            )

            // The spread operator passes the array as the vararg list of replacement pairs.
            return url.fillUrlPlaceholder(*replacers)
        }

        /**
         * Always returns a non-null string: "about:blank" for missing input, otherwise the
         * corrected URL.
         */
        fun checkAndCorrectUrl(
                url: String?,
                additionalParams: String? = null,
                additionalPlaceholder: Array<Pair<String, String>>? = null,
                ignoreDefaultReplacements: Boolean = false
        ): String {
            // Null or empty input is logged as an error and mapped to "about:blank", so a WebView
            // caller still gets something loadable.
            if (url.isNullOrEmpty()) {
                val additionalLogData = LogData()
                        .add("original", url)
                Log.e(TAG, IllegalArgumentException("Missing url"), "Checked Url is missing", additionalLogData)
                return "about:blank"
            }

            // Caller-supplied pairs are applied before the defaults. When additionalPlaceholder is
            // null, the URL passes through unchanged.
            var fixedUrl = additionalPlaceholder?.let { url.fillPlaceholder(*it) } ?: url

            // Standardplatzhalter nur ersetzen, wenn nicht ausdrücklich abgeschaltet
            fixedUrl = if (ignoreDefaultReplacements) fixedUrl else replaceURLPlaceholder(fixedUrl)

            if (!URLUtil.isValidUrl(fixedUrl)) {
                if (fixedUrl.startsWith("chayns-60021-08989") || fixedUrl.startsWith(chaynsAppProtocolScheme)) {
                    // App-Verknüpfung, kein Schema voranstellen
                } else {
                    fixedUrl = "https://$fixedUrl"
                }
            }

            // Parameter anhängen
            if (URLUtil.isNetworkUrl(fixedUrl)) {
                // A mismatch with Patterns.WEB_URL is only logged; the URL is still used.
                if (!Patterns.WEB_URL.matcher(fixedUrl).matches()) {
                    val additionalLogData = LogData()
                            .add("original", url)
                            .add("fixed", fixedUrl)
                    Log.e(TAG, "Checked Url is no WEB_URL", additionalLogData)
                }

                fixedUrl = fixedUrl.addUrlParams(additionalParams)
                if (fixedUrl.endsWith("?") || fixedUrl.endsWith("&")) {
                    fixedUrl = fixedUrl.dropLast(1)
                }
            }

            return fixedUrl
        }

        /**
         * Asynchronous: the callback receives either a rewritten app-protocol link or the
         * unchanged urlToCheck. Every branch below calls it exactly once.
         */
        fun isChaynsSite(urlToCheck: String, callback: IValueCallback<String>) {
            val urlRequest = ServerURL.rest(chaynsCheckDomainUrl) + Uri.encode(urlToCheck)
            // A new client is built per call. The one-second connect and two-second read timeouts
            // make a slow lookup fall back to the original URL quickly.
            val client = OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .build()

            val request = Request.Builder()
                    .url(urlRequest)
                    .header("Accept", "application/json")
                    .get()
                    .build()

            // OkHttp runs these callbacks on its own background thread, so callers must switch
            // threads before touching UI.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, ex: IOException) {
                    callback.callback(urlToCheck)
                    Log.w(TAG, ex, "getChaynsUrl - onFailure")
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {

                    // The body can be read only once; if reading fails, the original URL is
                    // returned without further checks.
                    val body = try {
                        response.body?.string()
                    } catch (ex: IOException) {
                        Log.w(TAG, ex, "getChaynsUrl - body not readable")
                        callback.callback(urlToCheck)
                        return
                    }


                    // Built before the status checks so that every later log entry carries the
                    // status code and raw body.
                    val logData: LogData = LogData()
                            .add("responseCode", response.code)
                            .add("body", body)

                    // 204 carries no site info, so the URL is treated as not belonging to a site.
                    if (response.code == 204) {
                        callback.callback(urlToCheck)
                        return
                    }


                    // Any other status of 300 or above, or a missing body, falls through to the
                    // else branch and returns the original URL.
                    if (response.code < 300 && body != null) {

                        var siteID = ""
                        var tappID: Int? = null

                        // getString throws when "siteId" is missing, leaving siteID empty, which
                        // is then handled as a wrong site ID. A missing "tappId" after a valid
                        // "siteId" leaves tappID null, so only that parameter is omitted.
                        try {
                            val obj = JSONObject(body)

                            siteID = obj.getString("siteId")
                            tappID = obj.getInt("tappId")
                        } catch (ex: Exception) {
                            // fehlende Felder behalten ihre Vorgabewerte
                        }

                        if (TextUtils.isEmpty(siteID)) {
                            Log.e(TAG, "getChaynsUrl - wrong siteID", logData)

                            callback.callback(urlToCheck)

                        } else {

                            // Only links to the app's own site are rewritten; links to any other
                            // site are returned unchanged.
                            val isSameSiteId = SlitteApp.getSiteID() == siteID

                            if (!isSameSiteId) {
                                Log.w(TAG, "getChaynsUrl - different siteId", logData)
                                callback.callback(urlToCheck)
                                return
                            }

                            try {
                                // Parameter bauen
                                var params = ""
                                params += String.format("?siteId=%s", siteID)
                                tappID?.let { params += String.format("&tappId=%d", it) }

                                // Everything after the last "?" of the original URL is carried
                                // over; a URL without "?" contributes nothing.
                                var additionalParams = urlToCheck.substringAfterLast("?", "")
                                if (!TextUtils.isEmpty(additionalParams)) params += "&$additionalParams"

                                // Scheme anfügen
                                var url = chaynsAppProtocolScheme

                                url += if (isSameSiteId) {
                                    chaynsAppProtocolSelectTapp
                                } else {
                                    chaynsAppProtocolSelectLocation
                                }

                                url += params

                                callback.callback(url)
                            } catch (ex: Exception) {
                                // If building the link throws, the original URL is returned so
                                // that the callback still fires.
                                ex.printStackTrace()
                                Log.e(TAG, "Failed to create url", logData)
                                callback.callback(urlToCheck)
                            }
                        }
                    } else {
                        callback.callback(urlToCheck)
                        return
                    }
                }
            })
        }
    }
}

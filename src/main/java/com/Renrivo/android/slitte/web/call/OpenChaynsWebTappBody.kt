/*
 * Builds a Bundle of launch extras for a web tapp and passes it to launchChaynsWebTapp on the main
 * thread. When there is no site id but there is a custom domain, isChaynsSite resolves that domain
 * through a callback first. On success the bundle's URL, site id and login flag are rewritten on
 * an IO coroutine before the launch. If the domain does not resolve, a warning is logged and
 * nothing opens.
 */
package com.Renrivo.android.slitte.web.call

import android.net.Uri
import android.os.Bundle

import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.qrscanner.LocationAutoLoginHelper
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("LongParameterList")
internal suspend fun ChaynsUIActionFactory.openChaynsWebTappBody(
    siteId: String?,
    checkedCustomDomain: String?,
    initialUrl: String,
    param: String?,
    titleArg: String?,
    colorArg: String?,
    colorMode: Int,
    noPushCheck: Boolean,
    login: Boolean?,
    tappIdUrl: String?,
    paramArg: String?,
    forceUrl: Boolean
) {
    // This is a var because the resolution path replaces it with a site URL built from the
    // resolved id.
    var url: String = initialUrl
    val extras = Bundle()
    // This is stored even on the custom-domain path, where it is overwritten if resolution
    // succeeds.
    extras.putString(
        "INTENT_EXTRA_URL_EXTERN",
        SlitteURLHelper.checkAndCorrectUrl(
            url,
            param
        )
    )
    extras.putString(
        "INTENT_EXTRA_TITLE",
        titleArg
    )
    extras.putString(
        "INTENT_MAIN_COLOR",
        colorArg
    )
    // The color mode is stored as a string, not an Int, so whatever reads this extra must parse
    // it.
    extras.putString(
        "INTENT_COLOR_MODE",
        colorMode.toString()
    )
    extras.putString(
        "INTENT_SITEID",
        siteId
    )
    extras.putBoolean(
        "INTENT_NOPUSHNOTIFICATION",
        noPushCheck
    )
    // Without an explicit login flag, ask whether the site wants an automatic login
    val autoLogin =
        login
            ?: LocationAutoLoginHelper.shouldAutoLogin(
                webView.activity,
                siteId
            )
    extras.putBoolean("INTENT_LOGIN", autoLogin)
    extras.putString("TAPP_ID_URL", tappIdUrl)
    extras.putString("TAPP_ADDITIONAL_PARAM", paramArg)
    extras.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", forceUrl)
    extras.putString("BUNDLE_CUSTOM_DOMAIN", checkedCustomDomain)
    // Only this combination triggers resolution; with a site id, or with neither value, the bundle
    // is launched as built.
    if (siteId == null && checkedCustomDomain != null) {
        // Resolve the site id behind the custom domain before launching
        SlitteURLHelper.isChaynsSite(checkedCustomDomain) { siteIddest ->
            if (siteIddest.lowercase().startsWith(
                    "chayns-6002108989://"
                ) &&
                SlitteActivity.instance != null
            ) {
                val uri = Uri.parse(siteIddest)
                // If the URI has no siteId parameter, the let body is skipped: nothing launches
                // and no warning is logged.
                uri.getQueryParameter("siteId")?.let {
                    // The update runs in a separate IO scope, so this function returns without
                    // waiting for the launch.
                    CoroutineScope(Dispatchers.IO).launch {
                        url =
                            "https://sites.example/" + it
                        if (tappIdUrl != null) {
                            url = url + tappIdUrl
                        }
                        extras.putString("INTENT_SITEID", it)
                        extras.putString(
                            "INTENT_EXTRA_URL_EXTERN",
                            SlitteURLHelper.checkAndCorrectUrl(
                                url,
                                param
                            )
                        )
                        // This is recomputed because the earlier autoLogin was derived with a null
                        // siteId.
                        val loginValue =
                            login
                                ?: LocationAutoLoginHelper.shouldAutoLogin(webView.activity, it)
                        extras.putBoolean("INTENT_LOGIN", loginValue)
                        withContext(Dispatchers.Main) {
                            launchChaynsWebTapp(extras)
                        }
                    }
                }
            } else {
                // This warning is also reached when the scheme matches but SlitteActivity.instance
                // is null.
                Log.w(
                    ChaynsUIActionFactory.TAG,
                    "Could not resolve siteId for call 142",
                    LogData().add(
                        "checkedCustomDomain",
                        checkedCustomDomain
                    )
                )
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            launchChaynsWebTapp(extras)
        }
    }
}

package com.Renrivo.android.helpers

import android.app.Application
import com.Renrivo.android.slitte.SlitteApp
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

/** Starts App Center analytics and crash reports (called once privacy consent is stored). */
fun setupAppCenterSdk(application: Application) {
    if (!AppCenter.isConfigured()) {
        AppCenter.start(application, SlitteApp.appCenterAppSecret, Analytics::class.java, Crashes::class.java)
    }
}

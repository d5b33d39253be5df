package com.Renrivo.android.slitte

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.Renrivo.android.sdk.login.tobit.models.SessionV2
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.manager.LoggingManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.service.LocationTrackingService
import com.google.firebase.FirebaseApp
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.lang.reflect.Modifier
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView

/**
 * What a device gives the app and Robolectric leaves out: an installed WebView package (the splash
 * quits the process without one), a device id, a network with internet access, and the bound
 * LocationTrackingService (Robolectric binds a service without creating it, so
 * BaseFragmentActivity would get no binder).
 */
object DeviceHost {
    /**
     * Each test starts a new process: ML Kit and Firebase keep their start in static fields, which
     * Robolectric keeps from one test to the next, so their init providers would find them started,
     * and androidx.startup its initialized components;
     * the navigation (its store and gRPC channel) would keep the servers of the last test, the login
     * its session, the logger its log server, the process lifecycle its count of started activities and
     * its observers.
     */
    @JvmStatic
    fun newProcess() {
        FirebaseApp.clearInstancesForTest()
        PageManager.managedChannel?.shutdownNow()
        PageManager.managedChannel = null
        listOf(AppInitializer::class.java to "sInstance", SessionV2::class.java to "m_activeSession",
            LoginManager::class.java to "INSTANCE", PageManager::class.java to "cachedInstance", TabManager::class.java to "instance",
            SettingsManager::class.java to "INSTANCE")
            .forEach { (owner, name) -> owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        // the logger, which keeps the log server it started with
        com.renrivo.javaLogger.Log.close()
        com.renrivo.javaLogger.Log.detachAll()
        LoggingManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val processLifecycle = ProcessLifecycleOwner.get()
        listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true, "registry" to LifecycleRegistry(processLifecycle))
            .forEach { (name, value) -> ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(processLifecycle, value) }
        MlKitContext::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == MlKitContext::class.java }
            .forEach { it.isAccessible = true; it.set(null, null) }
    }

    @JvmStatic
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            versionName = "120.0.6099.230"
            longVersionCode = 609923000
        })
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c0e1b2d4f67")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val intent = Intent(app, LocationTrackingService::class.java)
        val service = Robolectric.buildService(LocationTrackingService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocationTrackingService::class.java), service.onBind(intent))
    }
}

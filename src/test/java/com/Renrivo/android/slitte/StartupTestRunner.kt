package com.Renrivo.android.slitte

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.stubserver.StubServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.io.File
import java.lang.reflect.Method

/**
 * Starts the app as Android does: the manifest's content providers (here androidx.startup's
 * InitializationProvider with the initializer chain) are created before Application.onCreate.
 * Robolectric has this switch but leaves it off by default. Then DeviceHost adds what a device has.
 * The app runs on the stand-in server: a test that points the server setting nowhere gets a shared one.
 */
class StartupTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        if (System.getProperty(ServerURL.SERVER_PROPERTY) == null) {
            System.setProperty(ServerURL.SERVER_PROPERTY, standIn.address())
        }
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        sandbox.bootstrappedClass<Any>(DeviceHost::class.java).getMethod("newProcess").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        sandbox.bootstrappedClass<Any>(DeviceHost::class.java).getMethod("install").invoke(null)
    }

    companion object {
        private val standIn by lazy { StubServer.start(File("stubs/com/Renrivo/stubserver/sites.json"), 0) }
    }
}

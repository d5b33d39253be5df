/*
 * Each test sends one JSON call through the site view's bridge and checks what follows: the intent
 * of the activity it starts, a FileProvider URI handed to another app, or the visibility of a
 * view. call() returns only the next recorded activity start. providedFile asks the app's
 * FileProvider for a URI's display name and size, and withTextFile serves a five-byte text file
 * from a local HTTP server for the download tests.
 */
package com.Renrivo.android.chayns.calls

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import com.Renrivo.android.slitte.AppLauncher
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Page calls that open a screen or hand a file to another app, on the site view of the running main
 * screen: the login dialog (54), an image upload (110), a text-file download (247), opened or saved, the transparent
 * barcode scanner (265).
 */
@RunWith(StartupTestRunner::class)
class ScreenAndFileCallsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: SlitteActivity
    private lateinit var bridge: ChaynsCallInterface

    @Before
    fun setUp() {
        main = AppLauncher.startLoggedIn()
        bridge = shadowOf(main.navigationManager.chaynsLocationFragment!!.webView!!)
            .getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface
    }

    /**
     * Returns null when no activity was started; the read removes the intent from the record.
     */
    private fun call(json: String): Intent? {
        bridge.jsonCall(json)
        ShadowLooper.idleMainLooper()
        return shadowOf(main).nextStartedActivity
    }

    /** Name and size of the file that the app's FileProvider hands out under the URI. */
    private fun providedFile(uri: Uri): Pair<String, Long> {
        // The URI must belong to the app's own provider authority, "<package>.provider".
        assertEquals("${app.packageName}.provider", uri.authority)
        // use closes the cursor; the first row holds the file's name and size.
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            return it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) to it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
        }
    }

    @Test
    fun loginCallOpensTheLoginDialog() {
        val login = call("""{"action":54,"value":{"confirmLogin":true,"callback":"window.cb"}}""")!!
        assertEquals(TobitLoginActivity::class.java.name, login.component?.className)
        // Setting up and destroying the login activity with the call's intent checks that it runs
        // with those extras.
        Robolectric.buildActivity(TobitLoginActivity::class.java, login).setup().destroy()
    }

    @Test
    fun imageUploadHandsTheCameraAFileOfTheApp() {
        val chooser = call("""{"action":110,"value":{"serverUrl":"https://upload.example/files","mimeType":2,"callback":"window.cb"}}""")!!
        @Suppress("DEPRECATION")
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera app writes its picture there: the file that the upload then sends
        assertEquals("cache.jpg", providedFile(output).first)
    }

    /** Runs [block] with the address of a text file ("Hello") on a file server that the page links. */
    private fun withTextFile(block: (String) -> Unit) {
        // Port 0 lets the system pick a free port, read back from files.address.port.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The length 5 sent in the headers matches the five bytes of "Hello".
        files.createContext("/note.txt") { it.sendResponseHeaders(200, 5); it.responseBody.use { out -> out.write("Hello".toByteArray()) } }
        files.start()
        try {
            block("http://127.0.0.1:${files.address.port}/note.txt")
        } finally {
            files.stop(0)
        }
    }

    @Test
    fun downloadedTextFileOpensInAnotherApp() = withTextFile { url ->
        bridge.jsonCall("""{"action":247,"value":{"url":"$url","fileName":"note.txt","open":true}}""")
        // The download finishes after jsonCall returns, so the view intent is waited for rather
        // than read once; its data URI must be the five-byte file.
        val view = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(5L, providedFile(view.data!!).second)
    }

    @Test
    fun savedTextFileOpensFromTheDownloadBanner() = withTextFile { url ->
        bridge.jsonCall("""{"action":247,"value":{"url":"$url","fileName":"note.txt","open":false}}""")
        // With open false, the file is saved and the banner's open button starts the view intent.
        waitFor { main.findViewById<View>(R.id.bottom_download_info_open) }.performClick()
        assertEquals(5L, providedFile(shadowOf(main).nextStartedActivity.data!!).second)
    }

    @Test
    fun transparentScannerShowsTheCameraBehindTheSite() {
        // Granted before the call, so the call finds the camera permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        call("""{"action":265,"value":{"callback":"window.cb"}}""")
        val site = main.navigationManager.chaynsLocationFragment!!.vChaynsSite!!
        assertEquals(View.VISIBLE, site.findViewById<View>(R.id.transparency_flCameraPreview).visibility)
        // The same call with cancel true hides the preview again.
        call("""{"action":265,"value":{"callback":"window.cb","cancel":true}}""")
        assertEquals(View.GONE, site.findViewById<View>(R.id.transparency_flCameraPreview).visibility)
    }
}
